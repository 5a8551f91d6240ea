/*
 * Loads the quota detail-add records that quota calculation needs for the "QT_ADD" category. A
 * record qualifies when its status is "C", its entry's file bo belongs to one of the request's
 * attendance subjects, its quota type is a selected dynamic or registered vacation type, and its
 * generation start date falls within the request's start and end dates. The raw rows are wrapped
 * in QuotaDetailAddData. In deduct-chain account mode no query is made.
 */
package kd.wtc.wtes.business.quota.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.model.QuotaDetailAddData;
import kd.wtc.wtes.common.util.CollectionUtils;

public class TieInitDetailAddForQuota implements QuotaParamInitializer {

    private static final Log log = LogFactory.getLog(TieInitDetailAddForQuota.class);

    private static final String QUERY_PROP = "entryentity.quotatype.id,id,entryentity.attfilebase.id,entryentity.attfilebase.boid,entryentity.value,entryentity.genestartdate," +
            "entryentity.useenddate,entryentity.usestartdate,isdpconvert";
    private final HRBaseServiceHelper quotaDetailAddServiceHelper = new HRBaseServiceHelper("wtte_quotadetailadd");

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // No query is run in this mode. QuotaDetailAddData.of receives null in place of query
        // results.
        if (QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())){
            return QuotaInitParamResult.success(QuotaDetailAddData.of(null));
        }
        log.debug("TieInitDetailAddForQuota{}", initRequest.getRequest().getVersion());
        // This is the union of dynamic and registered types. It is passed to getQueryCondition as
        // its regQtTypeIds argument.
        List<Long> qtTypeIds = Lists.newArrayListWithExpectedSize(16);
        //获取动态假期
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        if (!CollectionUtils.isEmpty(dyQtTypeIds)) {
            qtTypeIds.addAll(dyQtTypeIds);
        }
        //获取登记假期
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        if (!CollectionUtils.isEmpty(regQtTypeIds)) {
            qtTypeIds.addAll(regQtTypeIds);
        }
        // 获得考勤主体
        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        // 获得档案id
        List<Long> attfileBoidList = new ArrayList<>();
        // Each subject can contribute several file bo ids, and all of them are matched.
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attfileBoidList.addAll(attPersonRange.getAllFileBoIdList());
        }
        // 获得起始时间
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        // 查询条件
        QFilter[] qFilters = getQueryCondition(startDate, endDate, attfileBoidList, qtTypeIds);
        // 查询入账数据
        DynamicObject[] dynamicObjects = quotaDetailAddServiceHelper.queryOriginalArray(QUERY_PROP, qFilters);
        return QuotaInitParamResult.success(QuotaDetailAddData.of(dynamicObjects));
    }

    /**
     * The returned filters are applied together, so a row must satisfy all of them. The date
     * bounds are inclusive on both ends: with a range from the 1st to the 31st, a generation start
     * on the 31st matches and one on the next day does not.
     */
    private static QFilter[] getQueryCondition(LocalDate fromDate, LocalDate toDate, List<Long> attFileBoidList, List<Long> regQtTypeIds) {
        // 假期事项匹配
        QFilter regQtTypeIdsFilter = new QFilter("entryentity.quotatype", "in", regQtTypeIds);
        // 人员产生条件
        QFilter attFileBoidListFilter = new QFilter("entryentity.attfilebase.boid", "in", attFileBoidList);
        // 生成开始日期在起止日期区间内
        QFilter fromDateFilter = new QFilter("entryentity.genestartdate", "<=", toDate);
        QFilter toDateDateFilter = new QFilter("entryentity.genestartdate", ">=", fromDate);
        QFilter statusFilter = new QFilter("status", "=", "C");
        return new QFilter[]{statusFilter, fromDateFilter, toDateDateFilter, attFileBoidListFilter, regQtTypeIdsFilter
        };
    }

    @Override
    public String category() {
        // This key identifies the result among the quota parameter initializers.
        return "QT_ADD";
    }
}
