/*
 * Names the log provider. of maps only "KD", ignoring case and surrounding spaces, to KD, and maps
 * any other name to def.
 */
package kd.wtc.wtes.business.log;

/**
 * 日志提供方
 */
public enum TieLogProviderEnum {
    TIE,
    KD
    ;

    public static TieLogProviderEnum of(String providerName, TieLogProviderEnum def) {
        if (providerName == null) return def;
        if (KD.name().equalsIgnoreCase(providerName.trim())) return KD;
        return def;
    }

}
