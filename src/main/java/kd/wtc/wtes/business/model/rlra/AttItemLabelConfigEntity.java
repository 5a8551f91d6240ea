/*
 * Holds one dated version of the attendance-item label configuration and precomputes a lookup from
 * "attStatus|timeBucketProperty|dateType" keys to "attItem|pairLabel" values. The builder turns
 * the entry list into that map as soon as attItemLabelRelationEntryPackageList is called. It
 * expands each entry's comma-separated time-bucket properties and date types into every
 * combination, and the built entity keeps both the list and the map. getRelationByParam reads the
 * map using the same key format and substitutes a default pair when nothing is configured for the
 * key.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;

public class AttItemLabelConfigEntity extends AbstractTimeSeqVersion implements IEntity {

    private static final String SPLIT_LINE = "|";
    private static final String SPLIT_COMMA = ",";

    /**
     * Same text as the fallback in AttItemLabelConfigData, so both levels return an identical
     * default.
     */
    private static final String DEFAULT_RELATION =
            OverworkAttendanceEnum.OTHER.getNumber() + SPLIT_LINE + TimeBucketLabelEnum.OTHER.getNumber();

    private final String country;

    private final List<AttItemLabelEntryPackage> attItemLabelEntryPackageList;

    /**
     * Derived only from the entry list, and null when the builder's entry-list setter was never
     * called.
     */
    private final Map<String, List<String>> attItemLabelRelationMap;

    protected AttItemLabelConfigEntity(Builder<?, ?> builder) {
        super(builder);
        this.country = builder.country;
        this.attItemLabelEntryPackageList = builder.attItemLabelEntryPackageList;
        this.attItemLabelRelationMap = builder.attItemLabelRelationMap;
    }

    public static Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(timeSeqInfo);
    }

    public static Builder<?, ?> withNonTimeSeq(long id, String number) {
        return new BuilderImpl(id, number);
    }

    /**
     * Non-time-sequenced builder with id 0 and an empty number.
     */
    public static Builder<?, ?> withNonTimeSeq() {
        return new BuilderImpl(0L, "");
    }

    public abstract static class Builder<E extends AttItemLabelConfigEntity, B extends Builder<E, B>>
            extends AbstractTimeSeqVersion.Builder<E, B> {

        private String country;

        private List<AttItemLabelEntryPackage> attItemLabelEntryPackageList;

        private Map<String, List<String>> attItemLabelRelationMap;

        protected Builder(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected Builder(long id, String number) {
            super(id, number);
        }

        /**
         * Carries over the source's list and its already computed map as the same references, so
         * the two stay consistent without rebuilding.
         */
        protected Builder(E source) {
            super(source);
            this.country = source.getCountry();
            this.attItemLabelEntryPackageList = source.getAttItemLabelEntryPackageList();
            this.attItemLabelRelationMap = source.getAttItemLabelRelationMap();
        }

        public B country(String country) {
            this.country = country;
            return self();
        }

        /**
         * 考勤项目标签的分录
         */
        public B attItemLabelRelationEntryPackageList(List<AttItemLabelEntryPackage> attItemLabelEntryPackageList) {
            // The list and the map are set together so the map always matches the list; calling
            // this again rebuilds the map from scratch.
            this.attItemLabelEntryPackageList = attItemLabelEntryPackageList;
            this.attItemLabelRelationMap = transferListToMap(attItemLabelEntryPackageList);
            return self();
        }

        /**
         * A null list yields an empty map rather than null, which keeps getRelationByParam usable.
         */
        private Map<String, List<String>> transferListToMap(List<AttItemLabelEntryPackage> list) {
            Map<String, List<String>> relationMap = new HashMap<>(16);
            if (null != list) {
                for (AttItemLabelEntryPackage entryPackage : list) {
                    transferToMap(entryPackage, relationMap);
                }
            }
            return relationMap;
        }

        private void transferToMap(AttItemLabelEntryPackage entryPackage, Map<String, List<String>> relationMap) {
            String shiftTimeBucketProperty = entryPackage.getShiftTimeBucketProperty();
            String dataType = entryPackage.getDateType();
            // Both strings must be non-null for split. Inner empty tokens survive the split, for
            // example the middle one in "A,,B", and the checks below skip them; trailing empty
            // tokens are dropped by split itself.
            String[] timeArr = shiftTimeBucketProperty.split(SPLIT_COMMA);
            String[] dateTypeArr = dataType.split(SPLIT_COMMA);
            for (String tbProp : timeArr) {
                if (!"".equals(tbProp)) {
                    for (String dateTypeProp : dateTypeArr) {
                        if (!"".equals(dateTypeProp)) {
                            // Example: attStatus S, property "A,B" and date type "X" give the keys
                            // "S|A|X" and "S|B|X", and each of them receives "item|label".
                            String key = entryPackage.getAttStatus() + SPLIT_LINE + tbProp + SPLIT_LINE + dateTypeProp;
                            List<String> curList = relationMap.get(key);
                            // Entries that share a key append to one list in entry order, and an
                            // identical pair from two entries is kept twice.
                            if (null == curList) {
                                curList = new ArrayList<>();
                            }
                            curList.add(entryPackage.getAttItem() + SPLIT_LINE + entryPackage.getPairLabel());
                            relationMap.put(key, curList);
                        }
                    }
                }
            }
        }

        @Override
        protected void check() {
            // Adds no validation beyond the parent's.
            super.check();
        }
    }

    /**
     * Fixes both generic parameters so that self() and building() return concrete types for the
     * static factories.
     */
    private final static class BuilderImpl extends Builder<AttItemLabelConfigEntity, BuilderImpl> {

        BuilderImpl(TimeSeqInfo timeSeqInfo) { super(timeSeqInfo);}

        BuilderImpl(long id, String number) {
            super(id, number);
        }

        @Override
        protected BuilderImpl self() {
            return this;
        }

        @Override
        public AttItemLabelConfigEntity building() {
            return new AttItemLabelConfigEntity(this);
        }
    }

    public String getCountry() {
        return country;
    }

    public List<AttItemLabelEntryPackage> getAttItemLabelEntryPackageList() {
        return attItemLabelEntryPackageList;
    }

    /**
     * Returns the internal map itself, so any change a caller makes affects later lookups.
     */
    public Map<String, List<String>> getAttItemLabelRelationMap() {
        return attItemLabelRelationMap;
    }

    /**
     * The key must match a built key exactly, since neither side trims or normalises case. The map
     * must be non-null; AttItemLabelConfigData checks this before calling. The returned list is
     * newly created on each call.
     */
    public List<String> getRelationByParam(String attStatus, String shiftTimeBucketProperty, String dateType) {
        List<String> reList = new ArrayList<>(10);
        // 根据参数拼接键
        StringBuilder key = new StringBuilder().append(attStatus).append(SPLIT_LINE).append(shiftTimeBucketProperty)
                .append(SPLIT_LINE).append(dateType);
        if (null != attItemLabelRelationMap.get(key.toString())) {
            reList.addAll(attItemLabelRelationMap.get(key.toString()));
        } else {
            // 默认其他-其他的配置取值
            reList.add(DEFAULT_RELATION);
        }
        return reList;
    }

}
