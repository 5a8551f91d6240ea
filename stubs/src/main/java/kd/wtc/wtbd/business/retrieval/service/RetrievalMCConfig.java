// Stand-in for the WTC retrieval settings (kd.wtc.wtbd): the language retrieved texts are given in (project setting "wtc.retrieval.lang", default zh_CN).
package kd.wtc.wtbd.business.retrieval.service;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class RetrievalMCConfig {

    private final String retrievalLang;

    public RetrievalMCConfig(String retrievalLang) {
        this.retrievalLang = retrievalLang;
    }

    public static RetrievalMCConfig defaultConfig() {
        Object lang = WTCAppContextHelper.getProjectParams().get("wtc.retrieval.lang");
        return new RetrievalMCConfig(lang == null ? "zh_CN" : String.valueOf(lang));
    }

    public String getRetrievalLang() {
        return retrievalLang;
    }
}
