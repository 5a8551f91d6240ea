/*
 * Holds one dated version of the attendance-status configuration and precomputes a map from
 * prefixed tags to attendance status codes. Each punch-card tag is keyed as PUNCHCARDTAG_ plus the
 * tag, and each attendance-bill tag as BILLTAG_ plus the tag, so the two kinds never collide even
 * when their text is equal. The builder fills the map when the entry list is set.
 * getRelationByParam then gathers the statuses for one punch-card tag and several bill tags,
 * falling back to the OTHER status code.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class AttStatusConfigEntity extends AbstractTimeSeqVersion implements IEntity {

    private static final String SPLIT_COMMA = ",";

    /**
     * Public, so code outside this class can build or inspect keys in the same format as the map.
     */
    public static final String PUNCHCARDTAG_KEY_PRE = "PUNCHCARDTAG_";

    public static final String BILLTAG_KEY_PRE = "BILLTAG_";

    private final String country;

    private final List<AttStatusEntryPackage> attStatusEntryPackageList;

    /**
     * Null unless the builder's entry-list setter was called.
     */
    private final Map<String, List<String>> attStatusRelationMap;

    protected AttStatusConfigEntity(Builder<?, ?> builder) {
        super(builder);
        this.country = builder.country;
        this.attStatusEntryPackageList = builder.attStatusEntryPackageList;
        this.attStatusRelationMap = builder.attStatusRelationMap;
    }

    public static Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(timeSeqInfo);
    }

    public static Builder<?, ?> withNonTimeSeq(long id, String number) {
        return new BuilderImpl(id, number);
    }

    public static Builder<?, ?> withNonTimeSeq() {
        return new BuilderImpl(0L, "");
    }

    public abstract static class Builder<E extends AttStatusConfigEntity, B extends Builder<E, B>>
            extends AbstractTimeSeqVersion.Builder<E, B> {

        private String country;

        private List<AttStatusEntryPackage> attStatusEntryPackageList;

        private Map<String, List<String>> attStatusRelationMap;

        protected Builder(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected Builder(long id, String number) {
            super(id, number);
        }

        /**
         * Copies the source's list and map as the same references, keeping the map consistent with
         * the list without rebuilding it.
         */
        protected Builder(E source) {
            super(source);
            this.country = source.getCountry();
            this.attStatusEntryPackageList = source.getAttStatusEntryPackageList();
            this.attStatusRelationMap = source.getAttStatusRelationMap();
        }

        public B country(String country) {
            this.country = country;
            return self();
        }

        /**
         * 出勤状态的分录
         */
        public B attStatusRelationEntryPackageList(List<AttStatusEntryPackage> attStatusEntryPackageList) {
            // Setting the list always recomputes the map, so the two cannot drift apart.
            this.attStatusEntryPackageList = attStatusEntryPackageList;
            this.attStatusRelationMap = transferListToMap(attStatusEntryPackageList);
            return self();
        }

        /**
         * A null list gives an empty map instead of null.
         */
        private Map<String, List<String>> transferListToMap(List<AttStatusEntryPackage> list) {
            Map<String, List<String>> relationMap = new HashMap<>(16);
            if (null != list) {
                for (AttStatusEntryPackage entryPackage : list) {
                    transferBillTagIntoMap(entryPackage, relationMap);
                }
            }
            return relationMap;
        }

        private void transferBillTagIntoMap(AttStatusEntryPackage entryPackage, Map<String, List<String>> relationMap) {
            // 考勤单据标签
            String billTag = entryPackage.getAttendanceBillTag();
            // 打卡标签
            String punchCardTag = entryPackage.getPunchCardTag();
            // 按逗号做拆分
            String[] pointArr = punchCardTag.split(SPLIT_COMMA);
            // Both tag strings must be non-null; an empty string splits to a single empty token,
            // which the checks below skip.
            String[] billArr = billTag.split(SPLIT_COMMA);
            // Example: status S with punch-card tags "P1,P2" and bill tag "B1" adds S under
            // PUNCHCARDTAG_P1, PUNCHCARDTAG_P2 and BILLTAG_B1.
            for (String str : pointArr) {
                if (!"".equals(str)) {
                    String key = PUNCHCARDTAG_KEY_PRE.concat(str);
                    List<String> curList = relationMap.get(key);
                    // Statuses append in entry order, and the same status from two entries is
                    // listed twice under the key.
                    if (null == curList) {
                        curList = new ArrayList<>();
                    }
                    curList.add(entryPackage.getAttStatus());
                    relationMap.put(key, curList);
                }
            }
            for (String str : billArr) {
                if (!"".equals(str)) {
                    String key = BILLTAG_KEY_PRE.concat(str);
                    List<String> curList = relationMap.get(key);
                    if (null == curList) {
                        curList = new ArrayList<>();
                    }
                    curList.add(entryPackage.getAttStatus());
                    relationMap.put(key, curList);
                }
            }
        }

        @Override
        protected void check() {
            // Adds no validation beyond the parent's.
            super.check();
        }
    }

    private final static class BuilderImpl extends Builder<AttStatusConfigEntity, BuilderImpl> {

        BuilderImpl(TimeSeqInfo timeSeqInfo) { super(timeSeqInfo);}

        BuilderImpl(long id, String number) {
            super(id, number);
        }

        @Override
        protected BuilderImpl self() {
            return this;
        }

        @Override
        public AttStatusConfigEntity building() {
            return new AttStatusConfigEntity(this);
        }
    }

    public String getCountry() {
        return country;
    }

    public List<AttStatusEntryPackage> getAttStatusEntryPackageList() {
        return attStatusEntryPackageList;
    }

    /**
     * Returns the internal map itself, so any change a caller makes affects later lookups.
     */
    public Map<String, List<String>> getAttStatusRelationMap() {
        return attStatusRelationMap;
    }

    /**
     * punchCardTag, attendanceBillTagList and the relation map must be non-null. Example: with
     * PUNCHCARDTAG_P1 mapped to [S1] and BILLTAG_B1 mapped to [S2], calling with P1 and [B1, B9]
     * gives [S1, S2]; B9 has no key and adds nothing.
     */
    public List<String> getRelationByParam(String punchCardTag, List<String> attendanceBillTagList) {
        List<String> reList = new ArrayList<>(10);
        // 根据参数拼接键
        List<String> checkPointList = attStatusRelationMap.get(PUNCHCARDTAG_KEY_PRE.concat(punchCardTag));
        // Bill-tag statuses are gathered apart so that punch-card statuses come first in the
        // result, followed by bill-tag statuses in list order; duplicates stay until
        // AttStatusConfigData removes them.
        List<String> billList = new ArrayList<>();
        for (String billTag : attendanceBillTagList) {
            List<String> billTagStatusList = attStatusRelationMap.get(BILLTAG_KEY_PRE.concat(billTag));
            if (null != billTagStatusList) {
                billList.addAll(billTagStatusList);
            }
        }
        if (null != checkPointList) {
            reList.addAll(checkPointList);
        }
        reList.addAll(billList);
        // Reached only when neither the punch-card tag nor any bill tag is configured, including
        // when attendanceBillTagList is empty.
        if (reList.isEmpty()) {
            reList.add(AttStatusEnum.OTHER.getCode());
        }
        return reList;
    }

}
