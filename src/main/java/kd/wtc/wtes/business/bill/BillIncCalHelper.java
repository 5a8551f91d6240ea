/*
 * Runs a quota calculation for a single bill, synchronously in the calling thread, by dispatching
 * one task. genReq turns the bill into a task request, newAndSaveCalResult stores a result record
 * under the task id, and runTaskForBill then shards and loads the task details and builds a
 * QuotaRequestStd through getQtTieRequestByTask and buildTaskSharding. It submits that request to
 * the quota engine and reloads the bill's detail to read its outcome. The task id created in
 * genReq ties the request, the stored record, the shards and the final state change together.
 */
package kd.wtc.wtes.business.bill;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.KDDateUtils;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.task.WTCTaskObjectFactory;
import kd.wtc.wtbs.business.task.base.BootTaskRes;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.base.biz.QTTieTaskStatusCallBack;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.quota.engine.QuotaEngineService;
import kd.wtc.wtes.business.quota.engine.QuotaEngineServiceImpl;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;

public class BillIncCalHelper {
    private static final Log log = LogFactory.getLog(BillIncCalHelper.class);

    /**
     * Spans all entries by taking the earliest start date and the latest end date. For entries 3–5
     * March and 1–4 March this gives 1–5 March. With no entries, both ends reach DateRange.range
     * as null.
     */
    private static DateRange getSelectedDateRange(BillApply bill) {
        Date start = null;
        Date end = null;
        for (BillApplyEntry entry : bill.getEntryEntities()) {
            if (start == null || entry.getStartDate().before(start)) {
                start = entry.getStartDate();
            }
            // When an end date is equal to or before the current end, it is skipped, so only a
            // strictly later end date replaces it.
            if (end != null && !entry.getEndDate().after(end)) {
                continue;
            }
            end = entry.getEndDate();
        }
        return DateRange.range(start, end);
    }

    // 构造请求并执行任务
    public static BootTaskRes runTaskForBill(BillApply bill) {
        // taskStatus stays null until the run either fails after a task exists or finishes; the
        // finally block changes the task state only when it is set.
        BootTaskRes res = new BootTaskRes();
        WTCTaskStatus taskStatus = null;
        long taskId = 0;
        try {
            // 构造请求（包含考勤人员、日期范围等）
            WTCTaskRequestStd taskRequest = genReq(bill);
            // The result record is saved before sharding, under the same id as the task.
            newAndSaveCalResult(taskRequest);
            res.setRequestTaskId(taskRequest.getTaskId());
            taskId = taskRequest.getTaskId();
            // 请求并执行任务
            List<WTCTaskDispatchRequest> subTaskDispatchRequestList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(taskRequest);
            // With no sub-task the bill cannot be calculated, so the task is marked ALL_ERROR and
            // nothing is sent to the engine.
            if (subTaskDispatchRequestList.isEmpty()) {
                res.markSysError("can not sharding");
                taskStatus = WTCTaskStatus.ALL_ERROR;
                return res;
            }
            // Only the first sub-task is used; the bill's single attendance file is expected to
            // fall into it.
            WTCTaskDispatchRequest subTaskReq = subTaskDispatchRequestList.get(0);
            WTCTaskObjectFactory objectFactory = WTCTaskInstanceHelper.getObjectFactory("wtte_qttie");
            WTCCalTaskRepository repository = (WTCCalTaskRepository) objectFactory.getRepository();
            List<WTCCalTaskDetailEntity> detailList = repository.batchLoadTaskDetailByTaskIdAndSubTaskId(taskId, subTaskReq.getShardingTask().getSubTaskId(), null);
            List<Object> shardingDetailList = detailList.stream().map(detail -> repository.getWTCCalTaskConverter().convert2ShardingDetail(detail)).collect(Collectors.toList());
            // Checks that the stored details contain the bill's attendance file before
            // calculating, so the engine is not run on shards without it.
            if (!detailList.stream().anyMatch(ele -> ele.getAttFileBoId() == bill.getAttFileBoId())) {
                res.markSysError("sharding detail store fail");
                taskStatus = WTCTaskStatus.ALL_ERROR;
                return res;
            }

            // 核算
            QuotaRequestStd tieRequestByTask = getQtTieRequestByTask(taskRequest, subTaskReq, shardingDetailList);
            QuotaEngineService tieEngineService = new QuotaEngineServiceImpl();
            tieEngineService.submitSyncQuotaRequest(tieRequestByTask);

            // This is set before the result is read back; each error branch below overwrites it
            // with ALL_ERROR.
            taskStatus = WTCTaskStatus.ALL_FINISHED;
            // 取计算结果
            detailList = repository.batchLoadTaskDetailByTaskIdAndSubTaskId(taskId, subTaskReq.getShardingTask().getSubTaskId(), null);
            WTCCalTaskDetailEntity detail = detailList.stream().filter(ele -> ele.getAttFileBoId() == bill.getAttFileBoId()).findFirst().orElse(null);
            if (detail == null) {
                res.markSysError("after cal, sharding detail lose");
                taskStatus = WTCTaskStatus.ALL_ERROR;
                return res;
            } else {
                // A detail left as NOT_ACCOUNT or FAIL counts as a business error, and the
                // detail's exception text is passed to the caller.
                if (WTCTaskDetailStatus.NOT_ACCOUNT == detail.getTaskDetailState() || WTCTaskDetailStatus.FAIL == detail.getTaskDetailState()) {
                    String exInfo = detail.getExInfo();
                    res.markBizError(exInfo);
                    taskStatus = WTCTaskStatus.ALL_ERROR;
                    return res;
                }
            }
        } catch (Exception exp) {
            log.warn("runTaskForBill fail:", exp);
            res.markSysError(exp.getMessage());
            // If genReq or newAndSaveCalResult throws, taskId is still 0 and no task state is
            // changed.
            if (taskId != 0) {
                taskStatus = WTCTaskStatus.ALL_ERROR;
            }
        } finally {
            if (taskStatus != null) {
                // 更新任务状态
                WTCTaskStateTransfer.transferToSpecialState(taskId, taskStatus, "wtte_qttie");
                QTTieTaskStatusCallBack callBack = new QTTieTaskStatusCallBack();
                callBack.statusChangeCallBack(QTAccountModeHelper.getDeductChainDao(), taskId, taskStatus, "wtte_qttie");
            }
        }
        return res;
    }

    private static void newAndSaveCalResult(WTCTaskRequestStd taskRequest) {
        // 生成核算结果记录并保存
        DynamicObject resultObject = genQtCalResultDy(taskRequest);
        QTAccountModeHelper.getDeductChainDao().saveOne(resultObject);
    }

    /**
     * Builds a non-trial request for category "wtte_qttie". The detail holds the authorisation
     * fields of the attendance-file version named on the bill, the date range spans the bill's
     * entries, and the bill number is used as both version and description.
     */
    public static WTCTaskRequestStd genReq(BillApply bill) {
        // 增对时间区间
        DateRange selectedDateRange = getSelectedDateRange(bill);

        // 获取考勤人员
        long attFileVId = bill.getAttFileVId();
        DynamicObject file = AttFileQueryServiceImpl.getInstance().queryOneAttFile(null, attFileVId);
        List<Map<String, Object>> personInfoList = WTCCollections.modifiableList(HRAuthUtil.getAuthFieldByAttFileDyn(file));

        // 请求考勤核算任务
        long taskId = DB.genGlobalLongId();
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setAppId("wtte");
        request.setTaskId(taskId);
        request.setTrial(false);
        request.setSource(WTCSource.SCHEDULE.getCode());
        request.setTaskId(taskId);
        request.setVersion(bill.getBillNo());
        request.setDesc(bill.getBillNo());
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setCategory("wtte_qttie");
        request.setStartDate(selectedDateRange.getBegin());
        request.setEndDate(selectedDateRange.getEnd());
        // 参数赋值
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(6);
        paramMap.put("number", taskId);
        paramMap.put("name", ResManager.loadKDString("定额核算","QTCalculateService_0","wtc-wtes-business", new Object[0]));
        paramMap.put("saveStep", Boolean.FALSE); // 不保留步骤
        // "tiePlanId" starts with the default plan and is replaced below only when the system
        // parameter gives a non-zero id.
        paramMap.put("planId", AccountPlanUtil.queryQuotaDefaultDeductPlanId());
        paramMap.put("tiePlanId", AccountPlanUtil.queryDefaultPlanId());

        long tiePlanId = SystemParamQueryUtil.getDefaultTiePlanId();
        if (0 != tiePlanId) {
            paramMap.put("tiePlanId", tiePlanId);
        }

        paramMap.put("accountmode", "B");
        // Both quota type lists start empty; genQtCalResultDy and getQtTieRequestByTask read them
        // back by these keys.
        paramMap.put("qttype", WTCCollections.modifiableEmptyList());
        paramMap.put("dyqttype", WTCCollections.modifiableEmptyList());
        paramMap.put("computingBillId",bill.getId());

        request.setParams(paramMap);

        request.setDetail(personInfoList);
        return request;
    }

    /**
     * Zeroes only the milliseconds, in the default time zone, so 23:59:59.999 becomes
     * 23:59:59.000.
     */
    private static Date eraseMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Fills an empty account-mode "B" record from the request's parameters and base fields. Its id
     * equals the task id, so each task can have only one such record.
     */
    private static DynamicObject genQtCalResultDy(WTCTaskRequestStd req) {
        String accountMode = "B";
        DynamicObject resultObject = QTAccountModeHelper.getEmptyDynByAccountMode(accountMode);
        resultObject.set("computingbillid", req.getParam("computingBillId"));
        // These raw lists are replaced further down by collections of base-data rows.
        resultObject.set("qttype", req.getParam("qttype"));
        resultObject.set("dyqttype", req.getParam("dyqttype"));
        resultObject.set("savestep", req.getParam("saveStep"));
        resultObject.set("org", RequestContext.get().getOrgId());
        resultObject.set("planid", req.getParam("planId"));
        resultObject.set("tieplanid", req.getParam("tiePlanId"));

        // 基础字段赋值
        resultObject.set("desc", req.getDesc());
        resultObject.set("creator", req.getCreatorId());
        resultObject.set("createtime", new Date());
        resultObject.set("taskid", req.getTaskId());
        resultObject.set("id", req.getTaskId());
        resultObject.set("begindate", req.getStartDate());
        resultObject.set("enddate", eraseMillis(req.getEndDate()));
        resultObject.set("version", req.getVersion());

        // The row type comes from the "qttype" multi-base-data property and is reused for the
        // "dyqttype" rows; each row holds one quota type id in "fbasedataid_id".
        DataEntityPropertyCollection propertyCollection = resultObject.getDataEntityType().getProperties();
        MulBasedataProp mulBasedataProp = (MulBasedataProp) propertyCollection.get("qttype");
        DynamicObjectType dynamicObjectType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection qtTypes = new DynamicObjectCollection();
        for (Long qtId : (List<Long>) req.getParam("qttype")) {
            DynamicObject dynamicObject = new DynamicObject(dynamicObjectType);
            dynamicObject.set("fbasedataid_id", qtId);
            qtTypes.add(dynamicObject);
        }
        resultObject.set("qttype", qtTypes);
        DynamicObjectCollection dyQtTypes = new DynamicObjectCollection();
        for (Long qtId : (List<Long>) req.getParam("dyqttype")) {
            DynamicObject dynamicObject = new DynamicObject(dynamicObjectType);
            dynamicObject.set("fbasedataid_id", qtId);
            dyQtTypes.add(dynamicObject);
        }
        resultObject.set("dyqttype", dyQtTypes);
        return resultObject;
    }

    /**
     * Copies task and sub-task identity, dates and parameters into the engine request. Plan ids
     * are parsed through toString, so either Long or String values work, and a missing plan id
     * becomes 0.
     */
    private static QuotaRequestStd getQtTieRequestByTask(WTCTaskRequestStd taskRequest, WTCTaskDispatchRequest subTaskReq, List<Object> shardingDetailList) {
        QuotaRequestStd quotaRequestStd = new QuotaRequestStd();
        quotaRequestStd.setTest(taskRequest.isTrial());
        quotaRequestStd.setSubTaskId(subTaskReq.getShardingTask().getSubTaskId());
        quotaRequestStd.setTaskId(taskRequest.getTaskId());
        quotaRequestStd.setShardingIndex(subTaskReq.getShardingTask().getIndex());
        quotaRequestStd.setVersion(taskRequest.getVersion());
        // Dates become LocalDate in the system time zone, so the time of day, including the end
        // date's milliseconds, is dropped.
        quotaRequestStd.setStartDate(taskRequest.getStartDate().toInstant().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate());
        quotaRequestStd.setEndDate(taskRequest.getEndDate().toInstant().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate());
        quotaRequestStd.setSaveEvaluationDetail((Boolean) taskRequest.getParam("saveStep"));
        quotaRequestStd.setPlanId(taskRequest.getParam("planId") == null ? 0L : Long.parseLong(taskRequest.getParam("planId").toString()));
        quotaRequestStd.setTiePlanId(taskRequest.getParam("tiePlanId") == null ? 0L : Long.parseLong(taskRequest.getParam("tiePlanId").toString()));
        quotaRequestStd.setCreateTime(LocalDateTime.now());
        quotaRequestStd.setCreateUserId(taskRequest.getCreatorId());
        quotaRequestStd.setRegQtTypeIds((List) taskRequest.getParam("qttype"));
        quotaRequestStd.setDyQtTypeIds((List) taskRequest.getParam("dyqttype"));
        quotaRequestStd.setAccountMode((String) taskRequest.getParam("accountmode"));
        Object computingBillId = taskRequest.getParam("computingBillId");
        if (computingBillId != null) {
            quotaRequestStd.setComputingBillId(Long.parseLong(computingBillId.toString()));
        }
        // genReq never sets "checkAuth", so for bills the request keeps its own default here.
        Object checkAuth = taskRequest.getParam("checkAuth");
        if (null != checkAuth) {
            quotaRequestStd.setCheckAuth((Boolean) checkAuth);
        }

        buildTaskSharding(quotaRequestStd, shardingDetailList);

        return quotaRequestStd;
    }

    /**
     * Person ids and file boids are each passed through a set to remove duplicates. One subject is
     * built per detail, so the subject list keeps the detail count.
     */
    private static void buildTaskSharding(QuotaRequestStd tieRequestStd, List taskShardingDetails) {
        List<WTCTaskCalShardingDetail> shareDetails = (List<WTCTaskCalShardingDetail>) taskShardingDetails;
        Set personIds = shareDetails.stream().map(WTCTaskCalShardingDetail::getAttPersonId).collect(Collectors.toSet());
        tieRequestStd.setAttPersonIds(new ArrayList(personIds));
        Set BoIds = shareDetails.stream().map(WTCTaskCalShardingDetail::getAttFileBoId).collect(Collectors.toSet());
        tieRequestStd.setAttFileBoIds(new ArrayList(BoIds));
        tieRequestStd.setAttPlainSubject(shareDetails.stream().map(BillIncCalHelper::buildAttSubject).collect(Collectors.toList()));
    }

    private static AttPlainSubject buildAttSubject(WTCTaskCalShardingDetail shardingDetail) {
        AttPlainSubject subject = new AttPlainSubject();
        subject.setAttPersonId(shardingDetail.getAttPersonId());
        subject.setAttFileBoid(shardingDetail.getAttFileBoId());
        return subject;
    }

    /**
     * Returns a comma-joined list of attendance-file fields to select, covering person, tag,
     * position, organisation, dependency and validity fields.
     */
    private static String getNeedQueryColumn() {
        return WTCStringUtils.joinOnComma(
            new String[] { "id", "boid", "attperson.id", "atttag.id", "empposorgrel.id", "empposorgrel.position.id",
                "empposorgrel.job.id", "cmpemp.managingscope.id", "empposorgrel.company.id", "empposorgrel.adminorg.id",
                "attperson.agreedlocation.id", "org.id", "affiliateadminorg.id", "empgroup.id", "dependency.id",
                "dependencytype.id", "workplace.id", "atttag.attendstatus", "bsed", "bsled" });
    }

}
