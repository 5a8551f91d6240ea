// Stand-in for the Cosmic platform's multi-language text (kd.bos.dataentity): a map language -> text.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class OrmLocaleValue extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_LANG = "zh_CN";

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String text) {
        setLocaleValue(text);
    }

    public OrmLocaleValue(Map<String, String> values) {
        if (values != null) {
            putAll(values);
        }
    }

    /** Text in the default language, else any text held. */
    public String getLocaleValue() {
        String v = get(DEFAULT_LANG);
        if (v == null) {
            for (String s : values()) {
                if (s != null) {
                    return s;
                }
            }
        }
        return v;
    }

    public void setLocaleValue(String value) {
        put(DEFAULT_LANG, value);
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    public String getLocaleValue_en() {
        return get("en_US");
    }

    /** Text in a language; falls back to the default language when that language holds none. */
    public String get(String lang) {
        String v = lang == null ? null : super.get(lang);
        return v != null ? v : getLocaleValue();
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
