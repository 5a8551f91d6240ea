/*
 * Models one custom duration interval: a list of attendance item ids, each tagged add or subtract,
 * plus exclusion pairs that drop an item when another item has a positive value. getSeconds and
 * getTimes share one algorithm. They first collect excluded ids from the exclusion pairs, then
 * fold the remaining items into a signed BigDecimal total. filterAttItems picks out the data nodes
 * whose item bid appears in the interval. Instances come only from create() and its Builder, and
 * the Builder must set both lists before either total is computed.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * 自定义时长区间
 */
public class AttCustomDuration extends AbstractTimeSeqVersion {
    private TimeSeqInfo timeSeqInfo;

    private String attItemNumber;
    private Long attItemBid;

    /**
     * Each tuple pairs an attendance item id (item1) with its calculation method code (item2),
     * which is CALMETHOD_ADD or CALMETHOD_SUB.
     */
    private List<Tuple<Long,String>> durationEntryList;

    /**
     * Each tuple is (trigger item id, excluded item id). When the trigger has a positive value in
     * the input map, the excluded item is left out of the totals.
     */
    private List<Tuple<Long,Long>> condEntryList;


    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqInfo;
    }

    public String getAttItemNumber() {
        return attItemNumber;
    }

    public Long getAttItemBid() {
        return attItemBid;
    }

    public List<Tuple<Long,String>> getDurationEntryList() {
        return durationEntryList;
    }

    public List<Tuple<Long,Long>> getCondEntryList() {
        return condEntryList;
    }

    /**
     * Returns the signed sum of the mapped values for the interval's items, after exclusions. Ids
     * missing from dataMap and entries with an unknown method add nothing, and an empty interval
     * yields zero. Example: with dataMap {A=3600, B=1800, C=600}, entries (A,"0") and (B,"1"), and
     * exclusion (C,B), C is positive so B is excluded and the result is 3600; without the
     * exclusion it would be 3600-1800=1800. The result can be negative.
     */
    public BigDecimal getSeconds(Map<Long, BigDecimal> dataMap) {
        BigDecimal seconds = BigDecimal.ZERO;
        //根据排除规则条件，收集实际不参与累计的考勤项目
        Set<Long> excludeAttItemIdSet = Sets.newHashSetWithExpectedSize(
                condEntryList.size());
        // A zero, negative or absent trigger value excludes nothing, and an excluded id that
        // appears twice is stored once.
        for (Tuple<Long, Long> condTuple : condEntryList) {
            BigDecimal dataSeconds = dataMap.get(condTuple.item1);
            if(dataSeconds != null && dataSeconds.compareTo(BigDecimal.ZERO) > 0) {
                excludeAttItemIdSet.add(condTuple.item2);
            }
        }
        //根据自定义设置的区间考勤项 累计减累计
        for (Tuple<Long, String> durationTuple : durationEntryList) {
            if( excludeAttItemIdSet.contains(durationTuple.item1)){
                continue;
            }
            BigDecimal dataSeconds = dataMap.get(durationTuple.item1);
            if(dataSeconds != null){
                if(AttConfigConst.CALMETHOD_ADD.equals(durationTuple.item2)){
                    seconds = seconds.add(dataSeconds);
                }else if(AttConfigConst.CALMETHOD_SUB.equals(durationTuple.item2)){
                    seconds = seconds.subtract(dataSeconds);
                }
            }
        }
        return seconds;
    }

    /**
     * 获取次数
     */
    public BigDecimal getTimes(Map<Long, BigDecimal> timeDataMap) {
        BigDecimal result = BigDecimal.ZERO;
        //根据排除规则条件，收集实际不参与累计的考勤项目
        Set<Long> excludeAttItemIdSet = Sets.newHashSetWithExpectedSize(condEntryList.size());
        for (Tuple<Long, Long> condTuple : condEntryList) {
            BigDecimal times = timeDataMap.get(condTuple.item1);
            if (times != null && times.compareTo(BigDecimal.ZERO) > 0) {
                excludeAttItemIdSet.add(condTuple.item2);
            }
        }
        for (Tuple<Long, String> durationTuple : durationEntryList) {
            if(excludeAttItemIdSet.contains(durationTuple.item1)) {
                continue;
            }
            BigDecimal time = timeDataMap.get(durationTuple.item1);
            if (time != null) {
                if (AttConfigConst.CALMETHOD_ADD.equals(durationTuple.item2)) {
                    result = result.add(time);
                } else if (AttConfigConst.CALMETHOD_SUB.equals(durationTuple.item2)) {
                    result = result.subtract(time);
                }
            }
        }
        return result;
    }

    /**
     * Keeps, in input order, the nodes that carry an item of this interval, matching the item
     * spec's bid against the item1 ids of durationEntryList. A TimeBucketStd qualifies if any of
     * its instances match, an AttItemValueStd if its single instance matches, and any other node
     * type is dropped. Exclusion pairs are not applied here.
     */
    public List<TieDataNodeStd> filterAttItems(List<TieDataNodeStd> attItemNodes) {
        Set<Long> calAttItemIdSet = durationEntryList.stream().map(tuple -> tuple.item1).collect(Collectors.toSet());
        List<TieDataNodeStd> parentNodes = Lists.newLinkedList();
        for(TieDataNodeStd attItemNode: attItemNodes) {
            if(attItemNode instanceof TimeBucketStd) {
                TimeBucketStd itemNode = (TimeBucketStd) attItemNode;
                if(itemNode.getAttItemInstances() != null &&
                        itemNode.getAttItemInstances().stream().anyMatch(attIns -> calAttItemIdSet.contains(attIns.getAttItemSpec().getBid()))) {
                    parentNodes.add(attItemNode);
                }
            } else if(attItemNode instanceof AttItemValueStd) {
                AttItemValueStd itemNode = (AttItemValueStd) attItemNode;
                if(calAttItemIdSet.contains(itemNode.getAttItemInstance().getAttItemSpec().getBid())) {
                    parentNodes.add(itemNode);
                }
            }
        }
        return parentNodes;
    }

    /**
     * The constructor is private, so instances are built only through create().
     */
    private AttCustomDuration() {
    }

    public static Builder create() {
        return new Builder(new AttCustomDuration());
    }

    public static class Builder {
        private AttCustomDuration attCustomDuration;

        protected Builder(AttCustomDuration attCustomDuration) {
            this.attCustomDuration = attCustomDuration;
        }

        public Builder setTimeSeqInfo(TimeSeqInfo timeSeqInfo) {
            attCustomDuration.timeSeqInfo = timeSeqInfo;
            return this;
        }

        public Builder setDurationEntryList(List<Tuple<Long,String>> durationEntryList) {
            attCustomDuration.durationEntryList = durationEntryList;
            return this;
        }

        public Builder setCondEntryList(List<Tuple<Long,Long>> condEntryList) {
            attCustomDuration.condEntryList = condEntryList;
            return this;
        }

        public Builder setAttItemNumber(String attItemNumber) {
            attCustomDuration.attItemNumber = attItemNumber;
            return this;
        }

        public Builder setAttItemBid(Long attItemBid) {
            attCustomDuration.attItemBid = attItemBid;
            return this;
        }

        /**
         * Clears the builder's reference, so each builder yields one object and any setter called
         * after build() throws NullPointerException.
         */
        public AttCustomDuration build() {
            AttCustomDuration tmp = attCustomDuration;
            attCustomDuration = null;
            return tmp;
        }
    }
}
