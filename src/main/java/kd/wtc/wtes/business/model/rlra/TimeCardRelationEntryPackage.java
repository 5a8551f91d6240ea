/*
 * Holds one detail row of a time-bucket and punch-card relation as five strings: the bucket's
 * on/off-duty order property, the relation, the card tag, the card exception type and the bucket
 * id. Packages are filled through the nested builder. The builder collects values through chained
 * calls and copies them into a fresh package in build. The class exposes only getters, so nothing
 * in it changes a package once it is built.
 */
package kd.wtc.wtes.business.model.rlra;

/**
 * 时段卡点关系明细数据包装类
 */
public class TimeCardRelationEntryPackage {

    //时段所属上下班次序
    private String shiftTimeBucketProperty;

    //时段卡点关系
    private String timeCardRelation;

    //卡点标签
    private String punchCardTag;

    //卡点异常类型
    private String punchCardExceptionType;

    //时段id
    private String timeBucketIdStr;

    public String getShiftTimeBucketProperty() {
        return shiftTimeBucketProperty;
    }

    public String getTimeCardRelation() {
        return timeCardRelation;
    }

    public String getPunchCardTag() {
        return punchCardTag;
    }

    public String getPunchCardExceptionType() {
        return punchCardExceptionType;
    }

    public String getTimeBucketIdStr() {
        return timeBucketIdStr;
    }

    /**
     * Leaves every field null; build relies on it and then assigns the private fields directly,
     * which the nested class is allowed to do.
     */
    public TimeCardRelationEntryPackage() {
    }

    /**
     * Mutable collector whose setter-style methods each store their argument and return this, so
     * calls can be chained in any order.
     */
    public static final class TimeCardRelationEntryPackageBuilder {
        private String shiftTimeBucketProperty;
        private String timeCardRelation;
        private String punchCardTag;
        private String punchCardExceptionType;
        private String timeBucketIdStr;

        private TimeCardRelationEntryPackageBuilder() {
        }

        /**
         * The only way to get a builder, since its constructor is private; every field starts out
         * null.
         */
        public static TimeCardRelationEntryPackageBuilder anExConfigEntryPackage() {
            return new TimeCardRelationEntryPackageBuilder();
        }

        public TimeCardRelationEntryPackageBuilder shiftTimeBucketProperty(String shiftTimeBucketProperty) {
            this.shiftTimeBucketProperty = shiftTimeBucketProperty;
            return this;
        }

        public TimeCardRelationEntryPackageBuilder timeCardRelation(String timeCardRelation) {
            this.timeCardRelation = timeCardRelation;
            return this;
        }

        public TimeCardRelationEntryPackageBuilder punchCardTag(String punchCardTag) {
            this.punchCardTag = punchCardTag;
            return this;
        }

        public TimeCardRelationEntryPackageBuilder punchCardExceptionType(String punchCardExceptionType) {
            this.punchCardExceptionType = punchCardExceptionType;
            return this;
        }

        public TimeCardRelationEntryPackageBuilder timeBucketIdStr(String timeBucketIdStr) {
            this.timeBucketIdStr = timeBucketIdStr;
            return this;
        }

        /**
         * Each call makes a new package from the builder's current values, so one builder can
         * yield several packages. Any field never set stays null: calling only
         * timeCardRelation("x") before build gives a package whose other four getters return null.
         */
        public TimeCardRelationEntryPackage build() {
            TimeCardRelationEntryPackage exConfigEntryPackage = new TimeCardRelationEntryPackage();
            exConfigEntryPackage.shiftTimeBucketProperty = this.shiftTimeBucketProperty;
            exConfigEntryPackage.timeCardRelation = this.timeCardRelation;
            exConfigEntryPackage.punchCardTag = this.punchCardTag;
            exConfigEntryPackage.punchCardExceptionType = this.punchCardExceptionType;
            exConfigEntryPackage.timeBucketIdStr = this.timeBucketIdStr;
            return exConfigEntryPackage;
        }
    }
}
