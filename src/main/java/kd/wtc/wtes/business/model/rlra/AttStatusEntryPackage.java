/*
 * Carries one attendance-status configuration entry row: a status, the comma-separated punch-card
 * tags and attendance-bill tags that map to it, and the ID strings for those tags. The fields have
 * no setters, so values come only from the nested builder. The builder of AttStatusConfigEntity
 * splits both tag strings on commas to build its map from tags to statuses.
 */
package kd.wtc.wtes.business.model.rlra;

public class AttStatusEntryPackage {

    // 考勤单据标签
    private String attendanceBillTag;
    // 考勤状态
    private String attStatus;
    // 打卡标签有多个
    private String punchCardTag;
    // 打卡标签的字符串ID String类型，多选基础资料用逗号分隔
    private String pcTagIdStr;
    // 考勤单据标签的字符串ID String类型，多选基础资料用逗号分隔
    private String attBillTagIdStr;

    /**
     * Leaves every field null. The entity builder splits punchCardTag and attendanceBillTag, so
     * both need values, at least empty strings.
     */
    public AttStatusEntryPackage() {
    }

    public String getPcTagIdStr() {
        return pcTagIdStr;
    }

    public String getAttBillTagIdStr() {
        return attBillTagIdStr;
    }

    public String getAttendanceBillTag() {
        return attendanceBillTag;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public String getPunchCardTag() {
        return punchCardTag;
    }

    /**
     * Mutable builder. Each build() copies the current values into a new package, so a builder can
     * be reused without changing packages it has already built.
     */
    public static final class AttStatusEntryPackageBuilder {
        private String attendanceBillTag;
        private String attStatus;
        private String punchCardTag;
        private String pcTagIdStr;
        private String attBillTagIdStr;

        private AttStatusEntryPackageBuilder() {
        }

        /**
         * The only way to obtain a builder, since its constructor is private.
         */
        public static AttStatusEntryPackageBuilder anExConfigEntryPackage() {
            return new AttStatusEntryPackageBuilder();
        }

        public AttStatusEntryPackageBuilder attendanceBillTag(String attendanceBillTag) {
            this.attendanceBillTag = attendanceBillTag;
            return this;
        }

        public AttStatusEntryPackageBuilder attStatus(String attStatus) {
            this.attStatus = attStatus;
            return this;
        }

        public AttStatusEntryPackageBuilder punchCardTag(String punchCardTag) {
            this.punchCardTag = punchCardTag;
            return this;
        }

        public AttStatusEntryPackageBuilder pcTagIdStr(String pcTagIdStr) {
            this.pcTagIdStr = pcTagIdStr;
            return this;
        }

        public AttStatusEntryPackageBuilder attBillTagIdStr(String attBillTagIdStr) {
            this.attBillTagIdStr = attBillTagIdStr;
            return this;
        }

        /**
         * Performs no validation, so any field that was never set stays null.
         */
        public AttStatusEntryPackage build() {
            AttStatusEntryPackage exConfigEntryPackage = new AttStatusEntryPackage();
            exConfigEntryPackage.attendanceBillTag = this.attendanceBillTag;
            exConfigEntryPackage.attStatus = this.attStatus;
            exConfigEntryPackage.punchCardTag = this.punchCardTag;
            exConfigEntryPackage.pcTagIdStr = this.pcTagIdStr;
            exConfigEntryPackage.attBillTagIdStr = this.attBillTagIdStr;
            return exConfigEntryPackage;
        }
    }
}
