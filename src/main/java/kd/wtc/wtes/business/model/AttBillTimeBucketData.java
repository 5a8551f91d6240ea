/*
 * Indexes a list of time buckets in two ways: by bucket id, and by attendance person and then
 * roster date. of builds both maps in a single pass over the list. The per-person getters return
 * empty lists rather than null when a person or date is unknown.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.common.lang.NotNull;

/**
 * 考勤单据时段桶数据
 */
public class AttBillTimeBucketData {
    /**
     * key: 时段桶编号, adjust_sign等于A/V时, 即业务单据分录行ID
     */
    private Map<Long, AttBillTimeBucket> btbId2Btb;

    /**
     * key1: 人员ID.
     * key2：日期
     * value：考勤单据时段桶信息
     */
    private Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> attPersonId2DailyBtb;

    private AttBillTimeBucketData() {}


    public static AttBillTimeBucketData of(List<AttBillTimeBucket> btbs) {
        AttBillTimeBucketData btbData = new AttBillTimeBucketData();
		// btbs must not be null, because its size is read here.
		Map<Long, AttBillTimeBucket> btbId2Btb = new HashMap<>(btbs.size());
        Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> attPersonId2DailyBtb = new HashMap<>(16);
        for (AttBillTimeBucket btb : btbs) {
            // If two buckets share an id, the later one replaces the earlier one in this map, but
            // both stay in the daily lists.
            btbId2Btb.put(btb.getId(), btb);

            Map<LocalDate, List<AttBillTimeBucket>> date2Btbs = attPersonId2DailyBtb.computeIfAbsent(btb.getAttPersonId(),
                key -> new HashMap<>(16));

            // A LinkedList keeps the input order within each date, and a null roster date becomes
            // a null HashMap key.
            List<AttBillTimeBucket> btbList = date2Btbs.computeIfAbsent(btb.getRosterDate(), key -> new LinkedList<>());
            btbList.add(btb);
        }
        btbData.btbId2Btb = btbId2Btb;
        btbData.attPersonId2DailyBtb = attPersonId2DailyBtb;
        return btbData;
    }

    /**
     * 获取员工当天考勤周期中的考勤单据时段桶信息
     * @param attPersonId 考勤人员ID
     * @param inDate      考勤日期
     * @return 考勤单据时段桶信息
     */
    @NotNull
    public List<AttBillTimeBucket> getBillTimeBuckets(long attPersonId, LocalDate inDate) {
        Map<LocalDate, List<AttBillTimeBucket>> date2Btbs = attPersonId2DailyBtb.get(attPersonId);
        if (date2Btbs == null) {
            return Collections.emptyList();
        }

        // Returns the stored list itself, so a caller's changes alter the index. An unknown date
        // gets the immutable empty list.
        return date2Btbs.getOrDefault(inDate, Collections.emptyList());
    }

    @NotNull
    public List<AttBillTimeBucket> getBillTimeBuckets(long attPersonId) {
        Map<LocalDate, List<AttBillTimeBucket>> date2Btbs = attPersonId2DailyBtb.get(attPersonId);
        if (date2Btbs == null) {
            return Collections.emptyList();
        }

        // Merges every date into a new list. Dates follow HashMap iteration order, not
        // chronological order.
        List<AttBillTimeBucket> btbs = new LinkedList<>();
        for (List<AttBillTimeBucket> btbList : date2Btbs.values()) {
            btbs.addAll(btbList);
        }
        return btbs;
    }

    public AttBillTimeBucket getBillTimeBucketById(long id) {
        return btbId2Btb.get(id);
    }

    /**
     * Returns 0L for an unknown id, which cannot be told apart from a bucket whose billType is 0.
     */
    public long getBillTypeById(long id) {
        AttBillTimeBucket btb = getBillTimeBucketById(id);
        if (btb == null) {
            return 0L;
        }
        return btb.getBillType();
    }

    public Map<Long, AttBillTimeBucket> getBtbId2Btb() {
        return btbId2Btb;
    }

    public Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> getAttPersonId2DailyBtb() {
        return attPersonId2DailyBtb;
    }
}
