/*
 * Finds, for each given person, the date ranges of confirmed entries in the wtabm_vaapply entity
 * that touch a requested window, and returns them merged per person. BillMaxEffectiveRangeQuery
 * builds the filters and runs the query. getBillEffectiveRangeMap turns each row into a range
 * widened by one day on both sides, closes the DataSet and groups the ranges by person id.
 * mergeTuples then sorts and merges each person's list in place, so the returned map holds sorted
 * ranges with no overlaps or gaps of zero days.
 */
package kd.wtc.wtes.business.bill;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 单据类考勤计算最大可生效范围帮助类
 */
public final class BillAccountingRangeHelper {

    private static final Log LOG = LogFactory.getLog(BillAccountingRangeHelper.class);

    private BillAccountingRangeHelper(){}

    /**
     * 考勤计算最大可生效范围查询
     */
    public static Map<Long, List<Tuple<Date,Date>>> BillMaxEffectiveRangeQuery(Date startDate, Date endDate, List<Long> personIdList){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        QFilter [] qFilters;
        // An entry is kept when its range reaches the requested window widened by one day at each
        // end. It must also belong to a listed person and have billstatus "C".
        QFilter startDateFilter = new QFilter("entryentity.entrystartdate", "<=",
                WTCDateUtils.addDays(endDate, 1));
        QFilter endDateFilter = new QFilter("entryentity.entryenddate", ">=",
                WTCDateUtils.addDays(startDate, -1));
        QFilter personidDateFilter = new QFilter("personid", "in", personIdList);
        QFilter billStatusDateFilter = new QFilter("billstatus", "=", "C");
        qFilters = new QFilter[]{startDateFilter, endDateFilter, personidDateFilter,billStatusDateFilter};
        if (LOG.isInfoEnabled()) {
            LOG.info("【定额核算】查询单据确认核算范围：qfilters：{}", qFilters);
        }
        DataSet dataSet = serviceHelper.queryDataSet("BillAccountingRangeHelper.BillMaxEffectiveRangeQuery",
                "personid,startdate,enddate,entryentity.entrystartdate,entryentity.entryenddate",
                qFilters);
        Map<Long, List<Tuple<Date, Date>>> map = getBillEffectiveRangeMap(dataSet);
        return map;

    }

    /**
     * 返回单据生效范围map，以人员id为key，以生效范围为value
     * @param dataSet 单据生效范围查询结果
     * @return 单据生效范围map，key为人员id，value为单据生效开始结束日期集合
     */
    private static Map<Long, List<Tuple<Date, Date>>> getBillEffectiveRangeMap(DataSet dataSet) {
        // Each row becomes one range for its person, widened by a day at each end. For example, an
        // entry from day 3 to day 5 is stored as day 2 to day 6.
        Iterator<Row> iterator = dataSet.iterator();
        Map<Long, List<Tuple<Date, Date>>> map = Maps.newHashMapWithExpectedSize(16);
        while (iterator.hasNext()){
            Row next = iterator.next();
            Long personId = next.getLong("personid");
            Date startdate = next.getDate("entryentity.entrystartdate");
            Date enddate = next.getDate("entryentity.entryenddate");
            //单据开始时间结束时间前后各加一天
            startdate = WTCDateUtils.addDays(startdate, -1);
            enddate = WTCDateUtils.addDays(enddate, 1);
            List<Tuple<Date, Date>> tuples = map.computeIfAbsent(personId, v -> new ArrayList<>(100));
            tuples.add(new Tuple<>(startdate, enddate));
        }
        // The DataSet is closed only after every row has been copied into the map.
        dataSet.close();
        //按照开始时间重新排序，合并有交集的范围
        map.forEach((k, v) -> mergeTuples(v));
        return map;
    }

    /**
     * 合并时间范围
     * @param tuples 时间范围
     */
    private static void mergeTuples(List<Tuple<Date, Date>> tuples) {
        // An empty list or a single range needs no merging and is left as it is.
        if (CollectionUtils.isEmpty(tuples) || tuples.size() < 2) {
            return;
        }
        // Sorting by start makes one forward pass enough, because any range that can merge with
        // prevTuple comes right after it.
        tuples.sort(Comparator.comparing(Tuple::getKey));
        Tuple<Date, Date> prevTuple = tuples.get(0);
        // index always points at the range after prevTuple. A removal shifts the next range into
        // that slot, so index moves on only when a gap is found.
        int index = 1;
        while (index < tuples.size()) {
            Tuple<Date, Date> tuple = tuples.get(index);
            Date preEnd = prevTuple.getValue();
            // 当前范围被前一范围包含，则删除当前范围
            if (preEnd.after(tuple.getValue()) || DateUtils.isSameDay(preEnd, tuple.getValue())) {
                tuples.remove(index);
            } else if (preEnd.after(tuple.getKey()) || DateUtils.isSameDay(preEnd, tuple.getKey()) ||
                    DateUtils.isSameDay(DateUtils.addDays(preEnd, 1), tuple.getKey())) {
                // 两范围有交集，则将前一范围的右值更新为当前范围的右值，并删除当前范围
                prevTuple = new Tuple<>(prevTuple.getKey(), tuple.getValue());
                tuples.set(index - 1, prevTuple);
                tuples.remove(index);
            } else {
                // 无交集，则移动到下一个范围
                prevTuple = tuple;
                index++;
            }
        }
    }
}
