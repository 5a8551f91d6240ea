/*
 * Carries one label-configuration entry row: an attendance status, comma-separated shift
 * time-bucket properties and date types, and the attendance item and pair label they map to, plus
 * two ID strings. The fields have no setters, so values arrive only through the nested builder.
 * The builder of AttItemLabelConfigEntity reads the getters to build its relation map, splitting
 * the time-bucket and date-type strings on commas.
 */
package kd.wtc.wtes.business.model.rlra;

public class AttItemLabelEntryPackage {

    // 班次时间段属性
    private String shiftTimeBucketProperty;

    // 日期类型
    private String dateType;

    // 考勤状态
    private String attStatus;

    // 考勤项目
    private String attItem;

    // 成对标签
    private String pairLabel;

    // 时间段ID的字符串
    private String timeBucketIdStr;

    // 存储考勤日期分类数据ID的字符串
    private String dateAttrIdStr;

    /**
     * Leaves every field null. The relation-map building in AttItemLabelConfigEntity splits
     * shiftTimeBucketProperty and dateType, so those two need non-null values, at least empty
     * strings.
     */
    public AttItemLabelEntryPackage() {
    }

    public String getTimeBucketIdStr() {
        return timeBucketIdStr;
    }

    public String getDateAttrIdStr() {
        return dateAttrIdStr;
    }

    public String getShiftTimeBucketProperty() {
        return shiftTimeBucketProperty;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public String getDateType() {
        return dateType;
    }

    public String getAttItem() {
        return attItem;
    }

    public String getPairLabel() {
        return pairLabel;
    }

    /**
     * Mutable builder. Each build() copies the current values into a new package, so one builder
     * can produce several packages, and later setter calls do not change packages already built.
     */
    public static final class AttItemLabelEntryPackageBuilder {
        private String shiftTimeBucketProperty;
        private String attStatus;
        private String dateType;
        private String attItem;
        private String pairLabel;
        private String timeBucketIdStr;
        private String dateAttrIdStr;

        private AttItemLabelEntryPackageBuilder() {
        }

        /**
         * The only way to obtain a builder, since its constructor is private.
         */
        public static AttItemLabelEntryPackageBuilder anExConfigEntryPackage() {
            return new AttItemLabelEntryPackageBuilder();
        }

        public AttItemLabelEntryPackageBuilder shiftTimeBucketProperty(String shiftTimeBucketProperty) {
            this.shiftTimeBucketProperty = shiftTimeBucketProperty;
            return this;
        }

        public AttItemLabelEntryPackageBuilder attStatus(String attStatus) {
            this.attStatus = attStatus;
            return this;
        }

        public AttItemLabelEntryPackageBuilder dateType(String dateType) {
            this.dateType = dateType;
            return this;
        }

        public AttItemLabelEntryPackageBuilder attItem(String attItem) {
            this.attItem = attItem;
            return this;
        }

        public AttItemLabelEntryPackageBuilder pairLabel(String pairLabel) {
            this.pairLabel = pairLabel;
            return this;
        }

        public AttItemLabelEntryPackageBuilder timeBucketIdStr(String timeBucketIdStr) {
            this.timeBucketIdStr = timeBucketIdStr;
            return this;
        }

        public AttItemLabelEntryPackageBuilder dateAttrIdStr(String dateAttrIdStr) {
            this.dateAttrIdStr = dateAttrIdStr;
            return this;
        }

        /**
         * Performs no validation, so any value that was never set stays null in the package.
         */
        public AttItemLabelEntryPackage build() {
            AttItemLabelEntryPackage exConfigEntryPackage = new AttItemLabelEntryPackage();
            exConfigEntryPackage.shiftTimeBucketProperty = this.shiftTimeBucketProperty;
            exConfigEntryPackage.attStatus = this.attStatus;
            exConfigEntryPackage.dateType = this.dateType;
            exConfigEntryPackage.attItem = this.attItem;
            exConfigEntryPackage.pairLabel = this.pairLabel;
            exConfigEntryPackage.timeBucketIdStr = this.timeBucketIdStr;
            exConfigEntryPackage.dateAttrIdStr = this.dateAttrIdStr;
            return exConfigEntryPackage;
        }
    }
}
