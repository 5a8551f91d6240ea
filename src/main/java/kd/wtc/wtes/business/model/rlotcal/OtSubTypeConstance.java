/*
 * Defines the single-letter codes for the overtime-to-leave conversion types.
 */
package kd.wtc.wtes.business.model.rlotcal;

/**
 * 加班转调休类型
 * */
public interface OtSubTypeConstance {

    /**
     * 不可调休
     */
    String NOTSUB = "A";
    /**
     * 固定时长调休
     */
    String SUBFIXTIME = "B";
    /**
     * 其余时长调休
     */
    String SUBRESTTIME = "C";

    /**
     * 全部时长调休
     */
    String FULLSUB = "D";

    String SUBPERIOD = "E";
}
