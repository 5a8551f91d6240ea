/*
 * Holds a time-sequenced punch-card tag configuration for one country and answers which tag code
 * applies to a given time-card relation, exception type and time-bucket type. Instances are made
 * only through the fluent builder: withTimeSeq or withNonTimeSeq returns a builder, and passing
 * the entry list to that builder also flattens every entry into a lookup map keyed as
 * relation|exceptionType|bucketType. The entity then keeps the country, the list and the map as
 * final fields. getRelationByParam reads the map and falls back to the OTHER tag code when no key
 * matches.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class PunchCardTagEntity extends AbstractTimeSeqVersion implements IEntity {
    /**
     * 常量 - 竖线分隔符
     */
    private static final String SPLIT_LINE     = "|";
    /**
     * 常量 - 逗号分隔符
     */
    private static final String SPLIT_COMMA = ",";

    /**
     * 国家
     */
    private final String                      country;
    /**
     * 对应关系分录
     */
    private final List<TimeCardRelationEntryPackage> timeCardRelationEntryPackageList;
    /**
     * 时段关系|异常类型|时段类型 与打卡标签的对应关系
     */
    private final Map<String, String>         timeCardRelationMap;


    /**
     * Takes the builder's fields as references, so the entity shares the builder's list and map
     * objects rather than holding copies.
     */
    protected PunchCardTagEntity(Builder<?, ?> builder) {
        super(builder);
        country = builder.country;
        timeCardRelationEntryPackageList = builder.timeCardRelationEntryPackageList;
        timeCardRelationMap = builder.timeCardRelationMap;
    }

    public static PunchCardTagEntity.Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
        return new PunchCardTagEntity.BuilderImpl(timeSeqInfo);
    }

    public static PunchCardTagEntity.Builder<?, ?> withNonTimeSeq(long id, String number) {
        return new PunchCardTagEntity.BuilderImpl(id, number);
    }

    public static PunchCardTagEntity.Builder<?, ?> withNonTimeSeq() {
        return new PunchCardTagEntity.BuilderImpl(0L, "");
    }


    /**
     * Self-typed builder: B is the concrete builder type, so every setter can return self() and
     * chain without casts, and BuilderImpl fixes both type parameters.
     */
    public abstract static class Builder<E extends PunchCardTagEntity, B extends Builder<E, B>>
            extends AbstractTimeSeqVersion.Builder<E, B> {
        private String                      country;
        private List<TimeCardRelationEntryPackage> timeCardRelationEntryPackageList;
        private Map<String, String>         timeCardRelationMap;

        protected Builder(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected Builder(long id, String number) {
            super(id, number);
        }

        /**
         * Seeds a builder from an existing entity; the list and map are reassigned, not rebuilt,
         * so the new builder shares them with the source entity.
         */
        protected Builder(E source) {
            super(source);
            country = source.getCountry();
            timeCardRelationEntryPackageList = source.getTimeCardRelationEntryPackageList();
            timeCardRelationMap = source.getTimeCardRelationMap();
        }


        public B country(String country) {
            this.country = country;
            return self();
        }

        public B timeCardRelationEntryPackageList(List<TimeCardRelationEntryPackage> timeCardRelationEntryPackageList) {
            this.timeCardRelationEntryPackageList = timeCardRelationEntryPackageList;
            // Rebuilds the map from the list on every call and replaces any earlier map. The map
            // is filled only here, so this setter must run before building for getRelationByParam
            // to find entries. A null list yields an empty map.
            this.timeCardRelationMap = transferListToMap(timeCardRelationEntryPackageList);
            return self();
        }

        /**
         * 将list转换成map方便取值
         */
        private Map<String, String> transferListToMap(List<TimeCardRelationEntryPackage> list) {
            Map<String, String> relationMap = new HashMap<>(16);
            if (null != list) {
                for (TimeCardRelationEntryPackage entryPackage : list) {
                    transferToMap(entryPackage, relationMap);
                }
            }
            return relationMap;
        }

        /**
         * Each entry's time-bucket property may list several bucket types separated by commas, and
         * each non-empty piece gets its own key with the same tag. For example, relation R,
         * exception E and property "P1,,P2" give keys R|E|P1 and R|E|P2. The property must be
         * non-null. When two entries produce the same key, the later entry in the list wins
         * because put overwrites.
         */
        private void transferToMap(TimeCardRelationEntryPackage entryPackage, Map<String, String> relationMap) {
            String shiftTimeBucketProperty = entryPackage.getShiftTimeBucketProperty();
            if (shiftTimeBucketProperty.contains(SPLIT_COMMA)) {
                String[] tempArr = shiftTimeBucketProperty.split(SPLIT_COMMA);
                for (String str:tempArr) {
                    // Skips empty pieces, such as the one between two adjacent commas or the one
                    // before a leading comma.
                    if (!"".equals(str)) {
                        /**
                         * 时段关系|异常类型|时段类型
                         */
                        relationMap.put(entryPackage.getTimeCardRelation() + SPLIT_LINE
                                + entryPackage.getPunchCardExceptionType() + SPLIT_LINE + str, entryPackage.getPunchCardTag());
                    }
                }
            } else {
                /**
                 * 时段关系|异常类型|时段类型
                 */
                relationMap.put(entryPackage.getTimeCardRelation() + SPLIT_LINE
                        + entryPackage.getPunchCardExceptionType() + SPLIT_LINE + shiftTimeBucketProperty, entryPackage.getPunchCardTag());
            }
        }

        @Override
        protected void check() {
            super.check();
        }
    }

    private static final class BuilderImpl extends Builder<PunchCardTagEntity, BuilderImpl> {
        BuilderImpl(TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        BuilderImpl(long id, String number) {
            super(id, number);
        }

        @Override
        protected BuilderImpl self() {
            return this;
        }

        @Override
        public PunchCardTagEntity building() {
            return new PunchCardTagEntity(this);
        }
    }

    public String getCountry() {
        return country;
    }

    public List<TimeCardRelationEntryPackage> getTimeCardRelationEntryPackageList() {
        return timeCardRelationEntryPackageList;
    }

    public Map<String, String> getTimeCardRelationMap() {
        return timeCardRelationMap;
    }

    /**
     * 按 时段关系|异常类型|时段类型 取打卡标签，未配置时返回“其他”
     */
    public String getRelationByParam(String timeCardRelation, String shiftTimeBucketProperty, String exceptionType) {
        // The parameter order differs from the key order: the key is built as
        // relation|exceptionType|bucketType so that it matches what transferToMap stored.
        String result = timeCardRelationMap.get(timeCardRelation.concat(SPLIT_LINE).concat(exceptionType).concat(SPLIT_LINE).concat(shiftTimeBucketProperty));
        if (null == result) {
            result = PunchCardTagEnum.OTHER.code;
        }
        return result;
    }
}
