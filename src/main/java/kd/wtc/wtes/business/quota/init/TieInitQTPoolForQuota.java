/*
 * Loads the quota pools (QTPool) for the request's attendance files and quota types, and returns
 * them in a QTPoolHolder. A deduct-chain account mode returns a holder of null at once. Otherwise,
 * pools whose generation period meets the span from the earliest cycle date to the request end
 * date are loaded first. Then, where one employee of a person has several attendance files, pools
 * of the earlier files are loaded and merged into that list. Finally the initializer removes
 * "AllEmployeeIDS" from the "ATT_PERINFO" data, queries date recorders for those employees and
 * sets them on that shared data, so a second run would find the attribute gone.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.init.DateRecorderInitializer;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.DateRange;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 初始化项：QT_POOL
 * 描述：初始化前置额度
 */
public class TieInitQTPoolForQuota implements QuotaParamInitializer {

    private static final Log log = LogFactory.getLog(TieInitQTPoolForQuota.class);

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        if (QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())){
            // 级联类型，前置额度不参与计算
            return QuotaInitParamResult.success(QTPoolHolder.of(null));
        }
        // 给个初始容量，避免扩容
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        // Dynamic quota type ids are appended after regular ones; a type id present in both lists
        // appears twice, which only repeats it in the query.
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        List<Long> qtTypes = Lists.newArrayListWithExpectedSize(16);
        if (WTCCollections.isNotEmpty(regQtTypeIds)){
            qtTypes.addAll(regQtTypeIds);
        }
        if(WTCCollections.isNotEmpty(dyQtTypeIds)){
            qtTypes.addAll(dyQtTypeIds);
        }
        AttRecordDetailHolder detailHolder = (AttRecordDetailHolder)initRequest.getInitParams().get("QT_ATT_RECORD_DETAIL");
        // Earliest cycle date from the attendance record details, which lets pools from an earlier
        // period take part.
        Date cycMinDate = detailHolder.getCycMinDate();

        // 无提前期间时取开始日期
        if (null == cycMinDate){
            cycMinDate = WTCDateUtils.toDate(initRequest.getStartDate());
        }
        // Pools whose genstartdate to genenddate span intersects the period from cycMinDate to the
        // request end date.
        QFilter filter = DateRange.range(cycMinDate, WTCDateUtils.toDate(initRequest.getEndDate())).getFilterIntersectionLCRC("genstartdate","genenddate");

        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        Set<Long> attFileBoIds = new HashSet<>();
        // All file bids across the request's subjects, de-duplicated by the set.
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }
        // Adds the condition initstatus = "2" to the main pool query.
        filter.and(new QFilter("initstatus", "=", "2"));
        List<QTPool> qtPools = QTLineDetailDBService.loadPoolBatch(attFileBoIds,qtTypes,filter);
        // 在职期间多人事、岗位变更

        AttFileCabinet attFileCabinet = (AttFileCabinet)initRequest.getInitParams().get("ATT_FILE");
        List<Long> personIdList = initRequest.getAttPersonIds();
        Date earliestDate = null;
        Set<Long> attFilleBids = new HashSet<>();
        for (Long personId : personIdList) {
            List<TimeSeqBo<AttFileModel>> timeSeqBoList = attFileCabinet.getByAttPersonId(personId);

            // Takes the first version of each file sequence, so every sequence must hold at least
            // one version or get(0) throws.
            List<AttFileModel> attFileModels = timeSeqBoList.stream().map(seqBo -> seqBo.getVersions().get(0)).collect(Collectors.toList());
            // Groups one person's files by employee id to find employees that have more than one
            // attendance file.
            Map<Long, List<AttFileModel>> map = attFileModels.stream().collect(Collectors.groupingBy(AttFileModel::getEmployeeId));
            for (Map.Entry<Long, List<AttFileModel>> entrys : map.entrySet()) {
                if (entrys.getValue().size() > 1) {
                    // Sorts this employee's files by end time ascending. Given files A, B and C
                    // ending on days 10, 20 and 30, day 10 becomes a candidate for earliestDate,
                    // and the bids of A and B are collected while the latest-ending C is left out.
                    entrys.getValue().sort(Comparator.comparing(AttFileModel::getEndDateTime));
                    Date endDate = entrys.getValue().get(0).getEndDateTime();
                    // Keeps the smaller of the running earliestDate and this employee's earliest
                    // file end, across all persons.
                    earliestDate = earliestDate != null && !endDate.before(earliestDate) ? earliestDate : endDate;
                    List<AttFileModel> attFileModelList = entrys.getValue().subList(0,entrys.getValue().size() - 1);
                    Set<Long> fileBids = attFileModelList.stream().map(TimeSeqVersion::getBid).collect(Collectors.toSet());
                    attFilleBids.addAll(fileBids);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(attFilleBids) && earliestDate != null){
            // Second query over the earlier files: pools whose genstartdate to useenddate span
            // meets the period from earliestDate to the request end date. The query also requires
            // busstatus "0" and initstatus "2".
            QFilter rangFilter = DateRange.range(earliestDate, WTCDateUtils.toDate(initRequest.getEndDate())).getFilterIntersectionLCRC("genstartdate","useenddate");
            rangFilter.and(new QFilter("busstatus", "=", "0"));
            rangFilter.and(new QFilter("initstatus", "=", "2"));
            // 不取来源为DT-008的额度
            rangFilter.and(new QFilter("source", "!=", "DT-008"));
            List<QTPool> preQtPools = QTLineDetailDBService.loadPoolBatch(attFilleBids,qtTypes,rangFilter);
            for (QTPool qtPool : preQtPools) {
                // Matches on both quota type id and file bo id. Only the first match receives the
                // extra lines.
                List<QTPool> filterPools = qtPools.stream().filter(qt -> qt.getQtTypeId() == qtPool.getQtTypeId() && qt.getAttFileBoId() == qtPool.getAttFileBoId()).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(filterPools)){
                    List<Long> qtLineBids = filterPools.get(0).getLineDetailList().stream().map(qtLineDetail -> qtLineDetail.getBid()).collect(Collectors.toList());
                    List<QTLineDetail> qtLineDetails = qtPool.getLineDetailList().stream().filter(qtLineDetail -> !qtLineBids.contains(qtLineDetail.getBid())).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(qtLineDetails)){
                        filterPools.get(0).getLineDetailList().addAll(qtLineDetails);
                    }
                } else {
                    // With no matching pool, the earlier file's pool is added as a new entry of
                    // the returned list.
                    qtPools.add(qtPool);
                }
            }
        }

        AttendPersonData attendPersonData = (AttendPersonData)initRequest.getInitParams().get("ATT_PERINFO");
        //取出所有考勤人员的员工ID
        Set<Long> empIdSet = (Set)attendPersonData.getExtAttributes().remove("AllEmployeeIDS");
        //查询相关坐标记录
        Map<Long, EmployeeDateRecorder> dateRecorderMap = new HashMap<>(16);
        if (empIdSet != null && !empIdSet.isEmpty()) {
            // Recorder query starts at cycMinDate after the start-date fallback, matching the pool
            // query period.
            dateRecorderMap = DateRecorderInitializer.queryEmployeeDateRecorder(empIdSet, WTCDateUtils.toLocalDate(cycMinDate), initRequest.getEndDate());
        }
        //填充考勤关联信息分类
        attendPersonData.setDateRecorderMap(dateRecorderMap);
        return QuotaInitParamResult.success(QTPoolHolder.of(qtPools));
    }

    @Override
    public String category() {
        return "QT_POOL";
    }
}
