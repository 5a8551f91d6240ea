/*
 * Clears calculated attendance data for attendance files flagged with an information exception,
 * starting from each file's exception start date, then resets the file's exception flag and
 * accounting-to date. cleanHisData reads the state records for the request's file boids and
 * refuses files whose results are locked on or after the exception start. For the rest it deletes
 * daily data through the configured store services, and period summaries with their details.
 * Failures are collected per file as localized messages instead of stopping the loop, and an
 * extension plugin runs afterwards with every queried state record.
 */
package kd.wtc.wtes.business.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttStateExt;
import kd.sdk.wtc.wtes.business.tie.persistent.clean.AfterCleanExDataEvent;
import kd.sdk.wtc.wtes.business.tie.persistent.clean.TieCleanExDataExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.init.TieRequestExtImpl;
import kd.wtc.wtes.business.ext.model.attstate.AttStateExtImpl;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 清理历史数据服务
 */
public class ClearAttHisDataService {

    private static final Log logger = LogFactory.getLog(ClearAttHisDataService.class);

    /**
     * Shared instance taken from the application context when the class loads; getInstance returns
     * it.
     */
    private static final ClearAttHisDataService instance = WTCAppContextHelper.getBean(ClearAttHisDataService.class);

    private static final HRBaseServiceHelper attPeriodSummaryService = WtesHRBaseTimeWatchUtil.create(ClearAttHisDataService.class.getName() + "." + "wtctd_atttotalbase", "wtctd_atttotalbase");

    private static final HRBaseServiceHelper attPeriodDetailSummaryService = WtesHRBaseTimeWatchUtil.create(ClearAttHisDataService.class.getName() + "." + "wtdtd_attrecorddetail", "wtctd_atttotaldetail");
    private static final String ISINFOEXC = "isinfoexc";
    /**
     * Store services are resolved lazily from project parameters on first use and cached in this
     * field.
     */
    private List<IDataPackageStoreService> serviceList;

    public static ClearAttHisDataService getInstance() {
        return instance;
    }


    /**
     * 为健壮性考虑，异常人员会跳过并打印日志
     */
    @SuppressWarnings({"all"})
    public Map<Long, String> cleanHisData(TieRequest tieRequest) {
        List<Long> attFileBoIds = tieRequest.getAttFileBoids();
        AttStateInfoService instance = AttStateInfoService.getInstance();
        List<AttStateInfoBO> attStateInfoBOS = instance.queryAttStateInfoByBoid(attFileBoIds);
        Map<Long, String> exBoIdMap = Maps.newHashMapWithExpectedSize(16);
        for (AttStateInfoBO attStateInfoBO : attStateInfoBOS) {
            // Only an explicit false skips a record; a null exception flag is treated as an
            // exception and processed.
            if (attStateInfoBO.getInfoExc() != null && !attStateInfoBO.getInfoExc()) {
                continue;
            }
            Date lockToDate = attStateInfoBO.getLockTo();
            Date exStartDate = attStateInfoBO.getExcStartDate();
            Date exEndDate = attStateInfoBO.getExcEndDate();
            Long fileBoid = attStateInfoBO.getFileBoid();
            // A lock on or after the exception start would mean deleting locked results, so the
            // file is reported and skipped. Example: an exception starting on the 10th with
            // results locked to the 12th is refused, while a lock to the 9th proceeds.
            if (lockToDate != null && (lockToDate.getTime() >= exStartDate.getTime())) {
                //如果异常开始日期之后存在锁定，则不允许计算
                exBoIdMap.put(fileBoid, ResManager.loadKDString("该考勤档案在{0}至{1}已停止考勤，需更新考勤结果，但考勤结果已锁定至{2}，请解锁或解封后重算更新。",
                        "ClearAttHisDataService_0", "wtc-wtes-business", WTCDateUtils.toLocalDate(exStartDate),
                        WTCDateUtils.toLocalDate(exEndDate), WTCDateUtils.toLocalDate(lockToDate)));
                continue;
            }

            // Clearing runs before the state update, so if deletion throws, the exception flag is
            // not reset for that file and the error message is recorded instead.
            try {
                doClearByAttFileBoId(fileBoid, exStartDate);
                updateWtteInfo(fileBoid, exStartDate);
            } catch (Exception ex) {
                exBoIdMap.put(fileBoid, ResManager.loadKDString("该考勤档案在{0}至{1}已停止考勤，需更新考勤结果，但未更新成功，请重算更新。",
                        "ClearAttHisDataService_1", "wtc-wtes-business", WTCDateUtils.toLocalDate(exStartDate),
                        WTCDateUtils.toLocalDate(exEndDate)));
                logger.warn("cleanHisData error", ex);
            }
        }
        // The plugin receives all queried state records, including those skipped or reported
        // above.
        afterCleanExData(tieRequest, attStateInfoBOS);
        return exBoIdMap;
    }

    /**
     * 扩展点
     * afterCleanExData
     *
     * @see AfterCleanExDataEvent
     */
    public void afterCleanExData(TieRequest tieRequest, List<AttStateInfoBO> attStateInfoBos) {
        WTCPluginProxyFactory.create(TieCleanExDataExtPlugin.class, TieCleanExDataExtPlugin.class.getName())
                .invokeReplace(plugin -> {
                    TieCleanExDataExtPlugin extPlugin = (TieCleanExDataExtPlugin) plugin;
                    List<AttStateExt> attStateExtList = attStateInfoBos.stream()
                            .map(AttStateExtImpl::new)
                            .collect(Collectors.toList());
                    AfterCleanExDataEvent afterCleanExDataEvent
                            = new AfterCleanExDataEvent(attStateExtList, new TieRequestExtImpl(tieRequest));
                    extPlugin.afterCleanExData(afterCleanExDataEvent);
                });
    }

    /**
     * 通过{@link AttStateInfoService}同步更新考勤异常信息及核算截止日期
     */
    @SuppressWarnings("all")
    private void updateWtteInfo(Long attFileBoId, Date exStartDate) {
        Map<Long, Map<String, Object>> fileBoIdWtteDyMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        map.put(ISINFOEXC, Boolean.FALSE);
        // Accounting-to becomes the day before the exception start, the last day whose data was
        // kept; an exception starting on the 10th gives an accounting-to of the 9th.
        map.put("accountto", WTCDateUtils.addDays(exStartDate, -1));
        fileBoIdWtteDyMap.put(attFileBoId, map);
        AttStateInfoService.getInstance().updateExcInfoAndAccountTo(fileBoIdWtteDyMap, Collections.singletonList(attFileBoId));
    }

    /**
     * 根据人员删除异常日期以后的数据
     * 1. date data
     * 2. summary data
     */
    private void doClearByAttFileBoId(Long attFileBoId, Date startDate) {
        logger.debug("doClear attFileBoId->{},startDate->{}", attFileBoId, startDate);
        List<IDataPackageStoreService> storeServices = this.getStoreServices();
        for (IDataPackageStoreService service : storeServices) {
            service.deleteRecordByAttFileBoIdAfterErrorDate(attFileBoId, startDate);
        }
        // Period summaries whose period begins on or after the exception start are removed. Their
        // ids, read by the query before deletion, then select the detail rows that reference them
        // through attmain.
        QFilter qFilter1 = new QFilter("perperiodbegindate", ">=", startDate);
        QFilter qFilter2 = new QFilter("attfileid", "=", attFileBoId);
        DynamicObject[] periodTotal = attPeriodSummaryService.queryOriginalArray("id", new QFilter[]{qFilter1, qFilter2});
        attPeriodSummaryService.delete(periodTotal);
        List<Long> attMainIdList = Arrays.stream(periodTotal)
                .map(ob -> ob.getLong("id"))
                .collect(Collectors.toList());
        attPeriodDetailSummaryService.deleteByFilter(new QFilter[]{new QFilter("attmain", "in", attMainIdList)});
    }

    private List<IDataPackageStoreService> getStoreServices() {
        // The parameter value is treated as a list of bean names, each looked up as an
        // IDataPackageStoreService; when the parameter is absent, the field is returned as it
        // stands.
        if (CollectionUtils.isEmpty(serviceList)) {
            Object initialises = WTCAppContextHelper.getProjectParams().get("tie.init.dataPackageStoreList");
            if (initialises != null) {
                List<String> initializerList = (List<String>) initialises;
                this.serviceList = initializerList.stream()
                        .map(initializerBeanName -> WTCAppContextHelper.getBean(initializerBeanName, IDataPackageStoreService.class))
                        .collect(Collectors.toList());
                if (CollectionUtils.isEmpty(serviceList)) {
                    return Collections.EMPTY_LIST;
                }
            }
        }
        return this.serviceList;
    }
}
