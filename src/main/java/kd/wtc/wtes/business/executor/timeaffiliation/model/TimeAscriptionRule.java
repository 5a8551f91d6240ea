/*
 * One version of a time ascription rule, holding its time-sequence info, the non-holiday
 * ascription mode and a split-point time. As a TimeSeqVersion it can be picked by date from a
 * time-sequenced container. Two factories choose whether time-sequence info is attached:
 * withUnTimeSeq leaves it null. The remaining fields are set through a Builder that hands over its
 * instance once and then cannot be reused.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.model;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

/**
 * <h1>时间归属规则</h1>
 */
public class TimeAscriptionRule extends Entity implements TimeSeqVersion {

    private static final long serialVersionUID = 6316777033551797107L;

    /**
     * 时序信息
     */
    private TimeSeqInfoImpl timeSeqEntity;

    /**
     * 非节假日归属模式
     */
    private String noHolidayAscription;

    /**
     * 分界点时间
     */
    private int noHolidaySplitTime;

    /**
     * 需要调用Entity父类的构造函数
     *
     * @param id     id
     * @param number number
     */
    protected TimeAscriptionRule(long id, String number, TimeSeqInfoImpl timeSeqEntity) {
        super(id, number);
        // Time-sequence info is set only here at construction; the Builder has no setter for it.
        this.timeSeqEntity = timeSeqEntity;
    }

    /**
     * 创建当前类的Builder构造类，用于构造出当前类实例
     *
     * @param id     id
     * @param number number
     * @return Builder构造类
     */
    public static TimeAscriptionRule.Builder withTimeSeq(long id, String number, TimeSeqInfoImpl timeSeqEntity) {
        return new TimeAscriptionRule.Builder(new TimeAscriptionRule(id, number, timeSeqEntity));
    }

    /**
     * 不带时序规则的实例
     */
    public static TimeAscriptionRule.Builder withUnTimeSeq(long id, String number) {
        // Instances made this way return null from getTimeSeqInfo.
        return new TimeAscriptionRule.Builder(new TimeAscriptionRule(id, number, null));
    }

    /**
     * 利用外部类的私有成员变量构造外部类实例
     *
     */
    public static class Builder {

        TimeAscriptionRule timeAscription;

        public Builder(TimeAscriptionRule timeAscription) {
            this.timeAscription = timeAscription;
        }

        /**
         * 构造外部类
         *
         * @return 外部类
         */
        public TimeAscriptionRule build() {
            TimeAscriptionRule tmp = this.timeAscription;
            // Clearing the reference makes the builder single-use: any later setter call throws
            // NullPointerException.
            this.timeAscription = null;
            return tmp;
        }

        public Builder noHolidayAscription(String noHolidayAscription) {
            this.timeAscription.noHolidayAscription = noHolidayAscription;
            return this;
        }

        public Builder noHolidaySplitTime(int splitPointTime) {
            // Stored as given, with no range check.
            this.timeAscription.noHolidaySplitTime = splitPointTime;
            return this;
        }
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        // Null for rules created through withUnTimeSeq.
        return timeSeqEntity;
    }

    public String getNoHolidayAscription() {
        // Null if the builder never set it.
        return noHolidayAscription;
    }

    public int getNoHolidaySplitTime() {
        // Stays 0 when the builder never set it, which cannot be told apart from an explicit 0.
        return this.noHolidaySplitTime;
    }

}
