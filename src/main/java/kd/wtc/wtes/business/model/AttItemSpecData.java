/*
 * Indexes a set of time-sequenced attendance item definitions two ways, by bid and by number, so
 * callers can fetch an item's whole history or its version at a given date. The static of()
 * factory builds both maps from a list. Lookups that miss fall back to TimeSeqBo.empty() instead
 * of null. getPeriodAttitemList walks the bid index and gathers the versions of every item that is
 * not a detail item.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtbd.common.attitem.AttItemItemType;

/**
 * <h1>原型BO数据</h1>
 *
 */
public class AttItemSpecData {

    /**
     * 考勤项目原型 BO
     * Key: bid
     */
    private final Map<Long, TimeSeqBo<AttItemSpec>> bid2SpecBo;

    /**
     * 考勤项目原型 BO
     * Key: number
     */
    private final Map<String, TimeSeqBo<AttItemSpec>> number2SpecBo;

    /**
     * Keeps the given maps as they are, without copying them.
     */
    public AttItemSpecData(Map<Long, TimeSeqBo<AttItemSpec>> bid2SpecBo, Map<String, TimeSeqBo<AttItemSpec>> number2SpecBo) {
        this.bid2SpecBo = bid2SpecBo;
        this.number2SpecBo = number2SpecBo;
    }

    /**
     * 构造方法
     *
     * @param attItemSpecsBo 考勤项目原型
     * @return {@linkplain AttItemSpecData}
     */
    public static AttItemSpecData of(final List<TimeSeqBo<AttItemSpec>> attItemSpecsBo) {
        final Map<Long, TimeSeqBo<AttItemSpec>> bid2SpecBo = new HashMap<>(attItemSpecsBo.size());
        final Map<String, TimeSeqBo<AttItemSpec>> number2SpecBo = new HashMap<>(attItemSpecsBo.size());
        // When two entries share a bid or a number, the later one in the list replaces the earlier
        // in that map, so the two maps can then hold different numbers of entries.
        attItemSpecsBo.forEach(bo -> {
            bid2SpecBo.put(bo.getBid(), bo);
            number2SpecBo.put(bo.getNumber(), bo);
        });

        return new AttItemSpecData(bid2SpecBo, number2SpecBo);
    }

    /**
     * 根ID查询考勤项目原型Bo
     *
     * @param bid    根ID
     * @return TimeSeqBo
     */
    public TimeSeqBo<AttItemSpec> getByBid(final long bid) {
        // A missing bid yields TimeSeqBo.empty() instead of null, so getByBidAndDate can always
        // call getVersionByDate on the result; getByNumber does the same for numbers.
        return bid2SpecBo.getOrDefault(bid, TimeSeqBo.empty());
    }

    /**
     * 根ID查询考勤项目
     *
     * @param bid    根ID
     * @param inDate 时间点
     * @return AttItemSpec
     */
    public AttItemSpec getByBidAndDate(final long bid, final LocalDate inDate) {
        return getByBid(bid).getVersionByDate(inDate);
    }

    /**
     * 根编码查询考勤项目 Bo
     *
     * @param number 编码
     * @return TimeSeqBo
     */
    public TimeSeqBo<AttItemSpec> getByNumber(final String number) {
        return number2SpecBo.getOrDefault(number, TimeSeqBo.empty());
    }

    /**
     * 根编码查询考勤项目
     *
     * @param number 编码
     * @param inDate 时间点
     * @return AttItemSpec
     */
    public AttItemSpec getByNumberAndDate(final String number, final LocalDate inDate) {
        return getByNumber(number).getVersionByDate(inDate);
    }

    /**
     * Returns the live internal map, so changes made through it affect every lookup here.
     */
    public Map<Long, TimeSeqBo<AttItemSpec>> getBid2SpecBo() {
        return bid2SpecBo;
    }

    /**
     * 获取考勤期间考勤项目
     * 过滤了明细考勤项目
     */
    public List<AttItemSpec> getPeriodAttitemList() {
        List<AttItemSpec> attItemSpecList = Lists.newArrayListWithExpectedSize(16);
        bid2SpecBo.forEach((bid, entry) -> {
            List<AttItemSpec> attItemSpecs = entry.getVersions();
            if (WTCCollections.isEmpty(attItemSpecs)) {
                return;
            }
            // Only the first version's item type is checked, and the whole entry is kept or
            // skipped on that basis; an entry whose first version is a detail item is dropped with
            // all of its versions.
            String itemType = attItemSpecs.get(0).getItemType();
            if (HRStringUtils.equals(itemType, AttItemItemType.DETAIL_ITEM.type)) {
                return;
            }
            // Result order follows HashMap iteration over bids, not input order, and includes
            // every version of each kept item.
            attItemSpecList.addAll(attItemSpecs);
        });
        return attItemSpecList;
    }
}
