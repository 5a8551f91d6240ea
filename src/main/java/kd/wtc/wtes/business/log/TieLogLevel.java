/*
 * Orders the TIE log levels by an integer weight in which a higher value means more severe. The
 * weights run from OFF at Integer.MAX_VALUE down to ALL at Integer.MIN_VALUE.
 */
package kd.wtc.wtes.business.log;

/**
 * TIE日志级别
 */
public enum TieLogLevel {
    /**
     * off
     */
    OFF(Integer.MAX_VALUE),

    /**
     * error
     */
    ERROR(40000),

    /**
     * warn
     */
    WARN(30000),

    /**
     * info
     */
    INFO(20000),

    /**
     * debug
     */
    DEBUG(10000),

    /**
     * trace
     */
    TRACE(5000),

    /**
     * 全量
     */
    ALL(Integer.MIN_VALUE)

    ;

    private final int levelInt;

    TieLogLevel(int leverInt) {
        this.levelInt = leverInt;
    }

    public int levelInt() {
        return levelInt;
    }


    /**
     * Matches the trimmed name against the constant names, ignoring case, so " debug " gives
     * DEBUG. A null or unknown name returns def.
     */
    public static TieLogLevel of(String logLevelStr, TieLogLevel def) {
        if (logLevelStr == null) return def;
        logLevelStr = logLevelStr.trim();
        for (TieLogLevel level : TieLogLevel.values()) {
            if (level.name().equalsIgnoreCase(logLevelStr)) return level;
        }
        return def;
    }

}
