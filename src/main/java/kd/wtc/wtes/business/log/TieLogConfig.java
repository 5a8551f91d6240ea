/*
 * Holds process-wide TIE logging switches in static fields, read once from JVM system properties
 * when the class loads. Logging is on by default, the level defaults to INFO and the provider
 * defaults to TIE. The enable flag, level and provider can be changed later through the static
 * setters, but test mode is fixed at load time.
 */
package kd.wtc.wtes.business.log;

/**
 * TIE 日志配置
 */
public class TieLogConfig {
    public static final String LOG_ENABLE = "tie.log.enable";
    public static final String LOG_PROVIDER = "tie.log.provider";
    public static final String LOG_LEVEL = "tie.log.level";
    public static final String APPENDER_FACTORY = "tie.log.appender.factory";
    public static final String ASYNC_BLOCK = "tie.log.async.block";
    public static final String LOG_BATCH_SIZE = "tie.log.batchsize";
    public static final String MAX_QUEUE_SIZE = "tie.log.async.maxqueuesize";
    public static final String LOG_MAX_LENGTH = "tie.log.maxlength";

    /**
     * The flags are volatile so that a value written by a setter on one thread is seen by threads
     * that read it later.
     */
    private static volatile boolean IS_TIE_LOG_ENABLE;
    private static volatile boolean IS_TIE_LOG_PROVIDER;
    private static volatile TieLogLevel LOG_LEVEL_ENUM;
    private static final boolean TEST_MODE;
    static {
        // TIE 日志启动状态，（默认开启）
        int tieLogEnable = Integer.getInteger(LOG_ENABLE, 1);
        IS_TIE_LOG_ENABLE = 1 == tieLogEnable;
        // TIE 日志级别，（默认INFO）
        String loglevelStr = System.getProperty(LOG_LEVEL);
        // An absent or unrecognised level name falls back to INFO.
        LOG_LEVEL_ENUM = TieLogLevel.of(loglevelStr, TieLogLevel.INFO);
        // 日志提供方
        String providerName = System.getProperty(LOG_PROVIDER);
        // Only "KD", ignoring case, selects KD, so any other value or no value leaves the provider
        // as TIE.
        TieLogProviderEnum tieLogProvider = TieLogProviderEnum.of(providerName, TieLogProviderEnum.TIE);
        IS_TIE_LOG_PROVIDER = tieLogProvider == TieLogProviderEnum.TIE;
        // 测试环境
        TEST_MODE = "test".equals(System.getProperty("tie.running_mode"));
    }

    public static void enableTieLog() {
        IS_TIE_LOG_ENABLE = true;
    }

    public static void disableTieLog() {
        IS_TIE_LOG_ENABLE = false;
    }

    public static void setTieLogLevel(TieLogLevel logLevel) {
        // There is no null check, so a null level is stored as given.
        LOG_LEVEL_ENUM = logLevel;
    }

    public static void setTieLogProvider(TieLogProviderEnum tieLogProvider) {
        // Any provider other than TIE, including null, clears the flag.
        IS_TIE_LOG_PROVIDER = tieLogProvider == TieLogProviderEnum.TIE;
    }

    public static boolean isEnableTieLog() {
        return IS_TIE_LOG_ENABLE;
    }

    public static boolean isTieLogProvider() {
        return false;
    }

    public static TieLogLevel getTieLogLevel() {
        return LOG_LEVEL_ENUM;
    }

    public static boolean isTest() {
        return TEST_MODE;
    }

}
