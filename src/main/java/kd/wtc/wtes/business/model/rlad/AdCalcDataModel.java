/*
 * Loads supplementary-card applications for a set of attendance persons over a date range and
 * groups them into a map from person id to shift date to AdCalcData. initOriginalCard is the entry
 * point. It takes the widest time-scope range from AdEntityUtils and checks
 * AdEntityUtils.isCountByOriginalCard to choose a source. One path reads original sign cards,
 * whose date is shifted by point tag; the other reads effective once and multi cards filtered by
 * shift date. Both paths keep only cards of source SOURCE_1010_S and append to the same map, which
 * getAdCalcDataMap returns afterwards.
 */
package kd.wtc.wtes.business.model.rlad;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtp.enums.supple.SignCardSourceEnum;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.util.AdEntityUtils;

/**
 * @Description 获取异常单据申请数据
 */
public class AdCalcDataModel {

    private static final Log LOG = LogFactory.getLog(AdCalcDataModel.class);
    /**
     * Maps person id to shift-belonging date to card records. It is filled by initOriginalCard and
     * never cleared, so a second call appends to what the first call loaded.
     */
    private Map<Long, Map<LocalDate, List<AdCalcData>>> adCalcDataMap = new HashMap<>(16);
    private static final String SHIFTDATE = "shiftdate";
    private static final String SOURCE = "source";
    private static final String APPLYREASON = "applyreason";

    /**
     * 单次补卡查询字段
     */
    private static final String ONCECARD_QUERYFILED = "attperson attperson,shiftdate shiftdate,applyreason applyreason";

    /**
     * 标准工时取补卡明细
     */
    private static final String MULICARD_QUERYFIELD = "attperson attperson,shiftdate shiftdate,entryentity.applyreason applyreason";

    /**
     * 初始化数据
     *
     * @param initRequest 初始化参数
     */
    public void initOriginalCard(InitParam initRequest) {
        // A null range means there is nothing to query, and the map is left unchanged.
        Tuple<LocalDate, LocalDate> timeScopeRange = AdEntityUtils.getDefaultMaxTimeScopeRange(initRequest);
        if (timeScopeRange != null) {
            final LocalDate startDate = timeScopeRange.getKey();
            final LocalDate endDate = timeScopeRange.getValue();
            // Moves the start to midnight and the end to the last moment of its day, so both
            // boundary days are covered in full. Example: a range from the 1st to the 3rd queries
            // from 00:00 on the 1st to the end of the 3rd.
            final Date startDateZero = WTCDateUtils.getZeroDate(WTCDateUtils.toDate(startDate));
            final Date endDateZero = WTCDateUtils.getDayLastDate(WTCDateUtils.toDate(endDate));
            LOG.debug("AdCalcDataModel.initOriginalCard Max query date range :beginDate:{},endDate:{}", startDateZero, endDateZero);
            final List<Long> personIds = initRequest.getAttPersonIds();
            if (AdEntityUtils.isCountByOriginalCard()) {
                initOriginalCardData(personIds, startDateZero, endDateZero);
                LOG.debug("AdCalcDataModel.initOriginalCard initOriginalCardData");
            } else {
                initEffCardData(personIds, startDateZero, endDateZero);
                LOG.debug("AdCalcDataModel.initOriginalCard initEffCardData");
            }
        }
    }

    /**
     * Queries single cards from wtpm_oncecard and the entry rows of wtpm_multicard with the same
     * person and shift-date filter. It unions the two datasets so rows from both share one loop,
     * and appends one AdCalcData per row. All three datasets are closed in finally, even if a
     * query or a row read throws.
     */
    private void initEffCardData(List<Long> attFileBoids, Date startDate, Date endDate) {
        DataSet onceDataSet = null;
        DataSet mulDataSet = null;
        DataSet unionDataSet = null;
        try {
            //查询条件
            QFilter qFilter = getQFilter(attFileBoids, startDate, endDate);
            String algoKey = this.getClass().getName();
            /*
             * 简单工时排班
             */
            //按来源过滤补卡申请
            QFilter onceSourceFilter = new QFilter(SOURCE, "=", SignCardSourceEnum.SOURCE_1010_S.getId());
            // Both queries alias their columns to attperson, shiftdate and applyreason, so rows
            // from the union are read by the same names.
            onceDataSet = QueryServiceHelper.queryDataSet(algoKey, "wtpm_oncecard", ONCECARD_QUERYFILED, new QFilter[]{qFilter, onceSourceFilter}, null);

            /*
             * 标准工时排班
             */
            QFilter mulSourceFilter = new QFilter("entryentity." + SOURCE, "=", SignCardSourceEnum.SOURCE_1010_S.getId());
            mulDataSet = QueryServiceHelper.queryDataSet(algoKey, "wtpm_multicard", MULICARD_QUERYFIELD, new QFilter[]{qFilter, mulSourceFilter}, null);

            unionDataSet = onceDataSet.union(mulDataSet);
            Row next;
            while (unionDataSet.hasNext()) {
                next = unionDataSet.next();
                Long attPersonId = next.getLong("attperson");
                LocalDate signDate = WTCDateUtils.toLocalDate(next.getDate(SHIFTDATE));
                Long applyReasonId = next.getLong(APPLYREASON);
                Map<LocalDate, List<AdCalcData>> byDateMap = adCalcDataMap.computeIfAbsent(attPersonId, key -> new HashMap<>(16));
                List<AdCalcData> adCalcDataList = byDateMap.computeIfAbsent(signDate, key -> new ArrayList<>(16));
                AdCalcData adCalcData = new AdCalcData(attPersonId, signDate, applyReasonId);
                adCalcDataList.add(adCalcData);
            }
        } finally {
            if (onceDataSet != null) {
                onceDataSet.close();
            }
            if (mulDataSet != null) {
                mulDataSet.close();
            }
            if (unionDataSet != null) {
                unionDataSet.close();
            }
        }
    }


    /**
     * Reads wtpd_signcard records by signpoint instead of shift date. The query is limited to the
     * given persons, the time range, source SOURCE_1010_S and status "1". The resulting array is
     * passed to resolveData.
     */
    private void initOriginalCardData(List<Long> attFileBoids, Date startDate, Date endDate) {

        //查询条件
        QFilter qFilter = new QFilter("attperson", "in", attFileBoids);
        String signPoint = "signpoint";
        qFilter.and(signPoint, ">=", startDate);
        qFilter.and(signPoint, "<=", endDate);
        //按来源过滤补卡申请
        qFilter.and(SOURCE, "=", SignCardSourceEnum.SOURCE_1010_S.getId());
        //只取保存态的数据
        qFilter.and("status", "=", "1");
        String queryProp = "attperson,signpoint,source,applyreason,pointtag";
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtpd_signcard");
        DynamicObject[] originalCardArr = baseServiceHelper.queryOriginalArray(queryProp, qFilter.toArray());

        resolveData(originalCardArr);
    }

    /**
     * For each sign card, derives the shift-belonging date from signpoint and pointtag through
     * getShiftBelongDate. It then appends an AdCalcData under that person and date, so a card
     * tagged E is filed under the day before its sign time.
     */
    private void resolveData(DynamicObject[] originalCardArr) {
        for (DynamicObject originalCard : originalCardArr) {
            //人员
            Long attPersonId = originalCard.getLong("attperson");
            Date signPoint = originalCard.getDate("signpoint");
            String pointTag = originalCard.getString("pointtag");
            LocalDate signDate = WTCDateUtils.toLocalDate(getShiftBelongDate(signPoint, pointTag));
            //原因
            long applyReasonId = originalCard.getLong("applyreason");
            //区分人员、日期构造数据
            Map<LocalDate, List<AdCalcData>> byDateMap = adCalcDataMap.computeIfAbsent(attPersonId, key -> new HashMap<>(16));
            List<AdCalcData> adCalcDataList = byDateMap.computeIfAbsent(signDate, key -> new ArrayList<>(16));
            AdCalcData adCalcData = new AdCalcData(attPersonId, signDate, applyReasonId);
            adCalcDataList.add(adCalcData);
        }
    }

    /**
     * Builds the filter shared by both effective-card queries. A one-element list is matched with
     * "=" and any other list with "in". Identical begin and end instants match shiftdate exactly;
     * otherwise an inclusive range is used. The date and person parts are joined with and.
     */
    private QFilter getQFilter(List<Long> attPersonIds, Date checkBeginDate, Date checkEndDate) {
        QFilter attPersonQFilter;
        if (null != attPersonIds && attPersonIds.size() == 1) {
            attPersonQFilter = new QFilter("attperson", "=", attPersonIds.get(0));
        } else {
            attPersonQFilter = new QFilter("attperson", "in", attPersonIds);
        }

        QFilter shiftDateQFilter;
        if (checkBeginDate.compareTo(checkEndDate) == 0) {
            shiftDateQFilter = new QFilter(AdCalcDataModel.SHIFTDATE, "=", checkBeginDate);
        } else {
            shiftDateQFilter = new QFilter(AdCalcDataModel.SHIFTDATE, ">=", checkBeginDate)
                    .and(new QFilter(AdCalcDataModel.SHIFTDATE, "<=", checkEndDate));
        }


        return shiftDateQFilter.and(attPersonQFilter);
    }

    /**
     * 通过补卡时间和班次签卡标记获取班次归属日
     */
    public static Date getShiftBelongDate(Date signDate, String pointTag) {

        if (signDate == null) {
            return null;
        }

        if ("E".equals(pointTag)) {
            //归属前一日
            signDate = WTCDateUtils.getBeforeDate(signDate);
        } else if ("F".equals(pointTag)) {
            //归属后一日
            signDate = WTCDateUtils.getNextDate(signDate);
        }
        return signDate;
    }

    /**
     * Returns the map itself, so changes made by the caller affect later reads.
     */
    public Map<Long, Map<LocalDate, List<AdCalcData>>> getAdCalcDataMap() {
        return adCalcDataMap;
    }
}
