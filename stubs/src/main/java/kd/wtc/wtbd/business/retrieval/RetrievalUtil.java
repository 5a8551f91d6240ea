// Stand-in for the WTC retrieval utility (kd.wtc.wtbd): the display names of a combo field's values, from "bos_comboitem" rows.
package kd.wtc.wtbd.business.retrieval;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Combo items are rows of "bos_comboitem": entitynumber, fieldname, value, caption (text or multi-language text),
 * seq. The caption in the language asked is used when there is one, else the default text.
 */
public final class RetrievalUtil {

    private RetrievalUtil() {
    }

    public static Map<String, String> getComboItemMapByField(String entityNumber, String fieldName, String lang) {
        Map<String, String> map = new LinkedHashMap<>(8);
        DynamicObject[] rows = new HRBaseServiceHelper("bos_comboitem").loadDynamicObjectArray(new QFilter[]{
                new QFilter("entitynumber", "=", entityNumber), new QFilter("fieldname", "=", fieldName)}, "seq");
        for (DynamicObject row : rows) {
            Object caption = row.get("caption");
            String text;
            if (caption instanceof OrmLocaleValue) {
                OrmLocaleValue locale = (OrmLocaleValue) caption;
                text = lang != null && locale.get(lang) != null ? locale.get(lang) : row.getString("caption");
            } else {
                text = caption == null ? null : String.valueOf(caption);
            }
            map.put(row.getString("value"), text);
        }
        return map;
    }
}
