/*
 * Runs the quota calculation for one person across that person's attendance files. In deduct-chain
 * account mode it builds one chain executor per file; in other modes it builds one per quota type
 * and sub-cycle of each file. Each executed chain yields a data package, and the router receives
 * it one step late, so the package still held can be marked as a file's last or the line's last
 * before it goes out. The person range, the line variable map and the held package are state that
 * all chains of the run share. The runner calls init before doRun and afterRun after it; afterRun
 * discards the runtimes of files that did not succeed and commits the last held package along with
 * the bo ids of the successful files.
 */
package kd.wtc.wtes.business.quota.engine;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDException;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.engine.TieEngineKDStrings;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.quota.AbstractQuotaRunner;
import kd.wtc.wtes.business.quota.QuotaException;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.chain.QuotaChainExecutor;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouter;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaTerminable;
import kd.wtc.wtes.business.quota.std.QuotaChainExecutorStd;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.ErrorCodeUtils;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;

/**
 * description: 个人额度运行区间
 *
 */
public class QuotaLineDefault<T extends IQuotaDataNode<T>> extends AbstractQuotaRunner implements QuotaLine<T> {

    /**
     * Source of the account mode, the start and end dates and the version; init requires it.
     */
    private QuotaRequest tieRequest;

    /**
     * Engine-level variables handed to every chain that makeChain builds.
     */
    private Map<String, Object> engineVariable;

    private IQuotaLineExporter lineExporter;

    private QuotaDataPackageRouter<T> dataPackageRouter;

    /**
     * Variables shared by all chains of this line; init recreates it, and attFileRun puts the
     * current rest list into it before each quota type's sub-cycles run.
     */
    private Map<String, Object> lineVariable;

    /**
     * Shared parameters read by key: "QT_ATT_RECORD_DETAIL", "QT_RUN_TIME_CACHE" and
     * "ACCOUNT_PLAN".
     */
    private Map<String, Object> initParams;

    private QuotaDataNodeWrapper<T> dataNodeWrapper;

    private QuotaIdService idService;

    private QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory;

    /**
     * Initial capacity of lineVariable.
     */
    private static final int VARIABLE_SIZE = 32;

    private QuotaValidatorExecutor validatorExecutor;

    /**
     * The person being calculated; its start date and current file are overwritten before each
     * chain is built.
     */
    private AttPersonRange attSubject;

    /**
     * Bo ids of attendance files whose chains ran without an exception; afterRun reads it to
     * decide which runtimes to discard and sends it with the last package.
     */
    private Set<Long> successFileBo = WTCCollections.modifiableEmptySet();

    @Override
    public QuotaRequest getQuotaRequest() {
        return tieRequest;
    }

    @Override
    public String getExceptionStr() {
        return exceptionStr;
    }

    /**
     * Fails fast when any dependency that doRun needs is missing, then gives the run a fresh,
     * empty lineVariable.
     */
    @Override
    protected void init() {
        Assert.nonNull(tieRequest, "tieRequest");
        Assert.nonNull(engineVariable, "engineVariable");
        Assert.nonNull(lineExporter, "lineExporter");
        Assert.nonNull(dataPackageRouter, "dataPackageRouter");
        Assert.nonNull(idService, "idService");
        Assert.nonNull(stepExecutorUnitFactory, "stepExecutorUnitFactory");
        Assert.nonNull(initParams, "initParams");
        Assert.nonNull(attSubject, "attSubject");
        lineVariable = new HashMap<>(VARIABLE_SIZE);
    }

    /**
     * In deduct-chain mode each legal file runs once and the method returns before the try block,
     * so no record cleanup happens there. Otherwise every legal file with cycles runs through
     * attFileRun, and the person's attendance records are freed afterwards.
     */
    @Override
    protected void doRun() throws QuotaException, InterruptedException {
        log.debug("QuotaLineDefault_run");
        if (log.isDebugEnabled()) {
            log.debug("QuotaLineDefault_run {}", JSON.toJSONString(attSubject));
        }
        //执行周期新逻辑
        if (QTAccountModeHelper.isDeductChain(tieRequest.getAccountMode())){
            runLineForDeductChain();
            return;
        }
        // Request dates bound every sub-cycle run; the detail holder is optional, and without it
        // no record cleanup is done.
        Date startDate = WTCDateUtils.toDate(tieRequest.getStartDate());
        Date endDate = WTCDateUtils.toDate(tieRequest.getEndDate());
        AttRecordDetailHolder detailHolder = (AttRecordDetailHolder) initParams.get("QT_ATT_RECORD_DETAIL");
        AttRecordDetailTable attRecordDetailTable = detailHolder==null? null : detailHolder.getAttRecordDetailTable();
        try {
            // Built once over all legal files, so a sub-cycle can look up the end date of a linked
            // cycle in another file or quota type.
            Map<String,Date> map = getCircleRestEndDate();
            for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()){
                // Only legal files with at least one quota type cycle run; a file that fails
                // inside attFileRun is made illegal there.
                if (Boolean.TRUE.equals(attFileInfo.getLegal()) && null!=attFileInfo.getTypeCircleMap() && !attFileInfo.getTypeCircleMap().isEmpty()) {
                    if (attFileRun(attFileInfo, startDate, endDate,map)) {
                        // 考勤档案有走链时，则添加
                        successFileBo.add(attFileInfo.getAttFileBaseBoId());
                        // When a file ran, the held package is that file's last one, since each
                        // chain it ran produced a package; marking it flags the end of that file.
                        if (preDataPackage != null) {
                            // mark最后一个操作最后一个考勤档案的包
                            markBoEndAndCarryBoId(preDataPackage,attFileInfo.getAttFileBaseBoId());
                        }
                    }
                }
            }
        }finally {
            // Runs even when a commit throws, so the person's rows are removed from the shared
            // detail table.
            freeAttRecordForSubject(attRecordDetailTable);
        }
    }

    /**
     * 清除用过的的考勤档案
     */
    private void freeAttRecordForSubject(AttRecordDetailTable attRecordDetailTable) {
        // Removes the person's rows, then the rows of each of the person's files, legal or not.
        if(attRecordDetailTable != null){
            // 清除一个对象下所有考勤档案
            attRecordDetailTable.removeByPersonId(attSubject.getPersonId());
            for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()){
                freeAttRecordForFileBo(attRecordDetailTable,attFileInfo);
            }
        }
    }

    /**
     * 清除用过的的考勤档案
     */
    private void freeAttRecordForFileBo(AttRecordDetailTable attRecordDetailTable, AttFileInfo attFileInfo) {
        // A null table is ignored, so callers can pass the result of a missing holder.
        if(attRecordDetailTable != null){
            // 清除一个考勤档案
            attRecordDetailTable.removeByFileBoId(attFileInfo.getAttFileBaseBoId());
        }
    }

    /**
     * 按周期获取走链日期
     * 为防止各执行不同类型的周期假期规则边界交错，以此边界为止按照最小周期一一对应走链。如3号星期一，1-7工作周日统算，1-4周日历月统算。则先按工作周1-1号-1-4号，再按日历月1-4号-1-7号循环走进。
     *
     * @param attFileInfo  考勤档案
     * @param startChainDate  规则开始走链日期
     * @param endChainDate    规则结束走链日期
     */
   private boolean attFileRun(AttFileInfo attFileInfo, Date startChainDate, Date endChainDate,Map<String,Date> map) {
        // Stays false when isCanChain skips every sub-cycle or when any exception ends the file;
        // the caller then neither records the file as successful nor marks the held package.
        boolean hasRun = false;
        try {
            Map<Long,QuotaCycInfo> cycmap = attFileInfo.getTypeCircleMap();
            for (Map.Entry<Long,QuotaCycInfo> mapEntry : cycmap.entrySet()) {
                List<CircleRestVo> circleRestVoList = mapEntry.getValue().getRestVos();
                if(null != circleRestVoList && !circleRestVoList.isEmpty()) {
                    lineVariable.put("circleRestVoList", circleRestVoList);
                    for (CircleRestVo restVo : circleRestVoList) { // 子周期循环
                        // Clamps the window to the overlap of file and request: a file from day 10
                        // to day 50 and a request from day 1 to day 31 give start day 10 and end
                        // day 31.
                        Date startDate = attFileInfo.getStartDate().after(startChainDate) ? attFileInfo.getStartDate() : startChainDate;
                        Date endDay = attFileInfo.getEndDate().after(endChainDate) ? endChainDate : attFileInfo.getEndDate();
                        // Sub-cycles lying outside the clamped window are skipped without building
                        // a chain.
                        if(!isCanChain(restVo,map,startDate,endDay)){
                            continue;
                        }
                        hasRun = true;
                        // Must be set before makeChain, which reads the current file to pick the
                        // scheme and the initial chain date.
                        attSubject.setStartDate(startDate);
                        attSubject.setCurrentChainAttFileInfo(attFileInfo);
                        checkInterrupt();
                        QuotaChainExecutor<T> chain = makeChain(attSubject);
                        //设置结束执行日期。
                        Date endDate = attFileInfo.getEndDate().before(restVo.getEndDate())?attFileInfo.getEndDate():restVo.getEndDate();
                        chain.setChainDate(WTCDateUtils.toLocalDate(endDate));
                        chain.setCircleRestVo(restVo);
                        chain.setQoutaTypeId(mapEntry.getKey());
                        executeChain(chain);
                        // Three outcomes follow. Success commits a real package and finishes the
                        // chain. An error is reported to the exporter and then thrown, which ends
                        // this file through the catch below. Anything else commits an empty
                        // package and raises a warning.
                        if (chain.isSuccess()) {
                            QuotaDataPackage<T> dataPackage = makeDataPackage(chain);
                            commitDataPackageDelay(dataPackage);
                            finishOneChain(attSubject);
                        } else if (chain.isError()) {
                            errorOneChain(attSubject);
                            throw new QuotaException(TieEngineErrorCodes.getLineBreak(),
                                    WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate()));
                        } else {
                            QuotaDataPackage<T> emptyDataPackage = makeEmptyDataPackage(chain);
                            commitDataPackageDelay(emptyDataPackage);
                            // 不需要提交的error的chain标记成功，在后续的流程中跳过
                            if (chain.isExclusion()) {
                                finishOneChain(attSubject);
                            }
                            lineExporter.alarm(QuotaMsgLevel.WARNING, TieEngineKDStrings.NULL_DATA_PACKAGE.loadKDString(
                                    new Object[] { WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate())}));
                        }
                    }
                }
            }
        } catch (Exception ex) {

            // Any exception, including the QuotaException from an error chain, stops only this
            // file: its runtime is discarded, it is made illegal, its message is extended, and
            // doRun goes on with the next file. Packages already committed for this file stay
            // committed, and the held one stays held until the next commit.
            log.warn("QuotaEngine_error", ex);
            hasRun = false;
            QuotaRunTimeCache runTimeCache = (QuotaRunTimeCache) initParams.get("QT_RUN_TIME_CACHE");
            QTRuntime runtime = runTimeCache.getRunTimeByAttFileBoId(attFileInfo.getAttFileBaseBoId());
            if(runtime != null){
                runtime.discard();
            }
            attFileInfo.setLegal(Boolean.FALSE);
            String errorMsg = attFileInfo.getMessage();
            // Messages accumulate separated by CRLF, so an existing "A" plus a new "B" gives
            // "A\r\nB".
            errorMsg = (errorMsg == null) ? ex.getMessage() : errorMsg + "\r\n" + ex.getMessage();
            attFileInfo.setMessage(errorMsg);
        }
        return hasRun;
    }


    /**
     * @Description 账户模式运行区间
     */
    private void runLineForDeductChain() throws QuotaException, InterruptedException {
        // One chain per legal file, starting at the file's start date; the chain date stays at the
        // file end that makeChain set. Because each file yields exactly one package, that package
        // is marked as the file's last before it is held. An error chain makes the file illegal
        // and records the message, and the loop continues without throwing, unlike cycle mode;
        // exporter and router failures still propagate.
        for(AttFileInfo attFileInfo:attSubject.getAttFileInfoList()){
            if (!Boolean.TRUE.equals(attFileInfo.getLegal())) {
                continue;
            }
            attSubject.setStartDate(attFileInfo.getStartDate());
            attSubject.setCurrentChainAttFileInfo(attFileInfo);
            checkInterrupt();
            QuotaChainExecutor<T> chain = makeChain(attSubject);
            executeChain(chain);
            if (chain.isSuccess()) {
                QuotaDataPackage<T> dataPackage = makeDataPackage(chain);
                markBoEndAndCarryBoId(dataPackage,attFileInfo.getAttFileBaseBoId());
                commitDataPackageDelay(dataPackage);
                //标记成功的考勤档案
                successFileBo.add(attFileInfo.getAttFileBaseBoId());
                finishOneChain(attSubject);
            } else if (chain.isError()) { // 发生错误终止当前考勤档案，不终止整体
                errorOneChain(attSubject);
                String message =  ErrorCodeUtils.getMessage(TieEngineErrorCodes.getLineBreak(),
                        new Object[] { WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate())});
                // The file is not added to successFileBo, so afterRun discards its runtime.
                attFileInfo.setLegal(Boolean.FALSE);
                String errorMsg = attFileInfo.getMessage();
                errorMsg = (errorMsg == null) ? message : errorMsg + "\r\n" + message;
                attFileInfo.setMessage(errorMsg);
            } else {
                QuotaDataPackage<T> emptyDataPackage = makeEmptyDataPackage(chain);
                markBoEndAndCarryBoId(emptyDataPackage,attFileInfo.getAttFileBaseBoId());
                commitDataPackageDelay(emptyDataPackage);
                // A file with an empty result still counts as successful, as in cycle mode, where
                // every file that ran without an exception counts.
                successFileBo.add(attFileInfo.getAttFileBaseBoId());
                // 不需要提交的error的chain标记成功，在后续的流程中跳过
                if (chain.isExclusion()) {
                    finishOneChain(attSubject);
                }
                lineExporter.alarm(QuotaMsgLevel.WARNING, TieEngineKDStrings.NULL_DATA_PACKAGE.loadKDString(
                        new Object[] { WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate())}));
            }
        }
    }


    // 将额度运行时缓存随数据包一起提交
    private void carryQTRuntimeCache(QuotaDataPackage<T> dataPackage) {
        // Called on every commit, so each package the router receives carries the runtime cache.
        QuotaRunTimeCache runTimeCache = (QuotaRunTimeCache) initParams.get("QT_RUN_TIME_CACHE");
        dataPackage.setExtAttribute("ext_key_qt_runtime_cache", runTimeCache);
    }

    /**
     * 获取bo对应周个对应结束日期
     * @return map
     */
    Map<String,Date> getCircleRestEndDate() {
        // Keys are "cycSetId:index", so cycle set 7 with index 2 gives "7:2". When two rest
        // entries share a key across files or types, the later one overwrites the end date. The
        // same legality and non-empty filter as doRun applies.
        Map<String,Date> map = new HashMap<>();
        for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()){
            if (!Boolean.TRUE.equals(attFileInfo.getLegal()) || null == attFileInfo.getTypeCircleMap() || attFileInfo.getTypeCircleMap().isEmpty()){
                continue;
            }
            Map<Long,QuotaCycInfo> cycmap = attFileInfo.getTypeCircleMap();
            for (Map.Entry<Long,QuotaCycInfo> mapEntry : cycmap.entrySet()) {
                List<CircleRestVo> circleRestVoList = mapEntry.getValue().getRestVos();
                if(null == circleRestVoList || circleRestVoList.isEmpty()) {
                    continue;
                }else {
                    for (CircleRestVo restVo : circleRestVoList) { // 子周期循环
                        String key = restVo.getCycSetId() + ":" + restVo.getIndex();
                        map.put(key,restVo.getEndDate());
                    }
                }
            }
        }
        return map;
    }

    private QuotaDataPackage<T> makeEmptyDataPackage(QuotaChainExecutor<T> chain) throws QuotaException {
        // The chain builds it like a normal package and it is then flagged empty; it still takes
        // part in the delayed commit and the marking.
        QuotaDataPackage<T> dataPackage = makeDataPackage(chain);
        dataPackage.setEmptyDataPackage(true);
        return dataPackage;
    }


    /**
     * 判断当前周期是否可以走对应链。
     * 此周期范围不应为当前走链日期之外，否则按周期走链互相触发，会导致重复走某一个周期。
     * @return boolean
     */
    private boolean isCanChain(CircleRestVo restVo,Map<String,Date> map,Date startChainDate,Date endChainDate){
        // A sub-cycle that starts after the window end never runs.
        if(restVo.getStartDate().compareTo(endChainDate) > 0){ // 不能执行比当前周期下规则执行日期晚的日子
            return false;
        }
        // The effective end is the sub-cycle's own end, unless it links to a next cycle whose end
        // is known. For example, a work week ending day 4 that links to a calendar period ending
        // day 7 is treated as ending on day 7.
        Date endDay = restVo.getEndDate();
        if(restVo.getNextCycSetId() != null){// 有交错周期，可能在一个周期内。此周期内调用另一个周期时，走链周期应取调用周期结束日期或此周期中规则执行日期最晚一天。
            String key = restVo.getNextCycSetId() + ":" + restVo.getNextIndex();
            Date nextBoEndDate = map.get(key);
            if(nextBoEndDate != null){
                endDay = nextBoEndDate;
            }
        }
        // The sub-cycle is rejected when its effective end falls before the window start; with
        // start day 5, the week above still runs because its linked cycle ends on day 7.
        if(endDay.compareTo(startChainDate) < 0){ // 不能执行比当前周期执行日期更早的日期
            return false;
        }

        return true;
    }

    /**
     * A KDException passes through unchanged; any other exporter failure becomes a QuotaException
     * carrying the current file's bo id. The same pattern wraps the chain, exporter and router
     * calls below.
     */
    private void errorOneChain(AttPersonRange attSubjectEntry) throws QuotaException {
        try {
            this.lineExporter.errorOneChain(attSubjectEntry);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.getExporterLineErr(),
                    attSubjectEntry.getCurrentChainAttFileInfo().getAttFileBaseBoId());
        }
    }

    private QuotaDataPackage<T> makeDataPackage(QuotaChainExecutor<T> chain) throws QuotaException {
        try {
            // A failure here is wrapped with the chain-executor code and the formatted chain date.
            return chain.makeDataPackage();
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.getChainExecutorErr(),
                    WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate()));
        }
    }

    private void finishOneChain(AttPersonRange attSubjectEntry) throws QuotaException {
        try {
            // A failure here is wrapped with the exporter code and the current file's end date.
            this.lineExporter.finishOneChain(attSubjectEntry);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.getExporterErr(),
                    attSubjectEntry.getCurrentChainAttFileInfo().getEndDate());
        }
    }

    /**
     * The single package held back by the delayed commit; it is null before the first chain and
     * after commitLastDataPackage.
     */
    private QuotaDataPackage<T> preDataPackage = null;

    /**
     * 延迟提交：先提交上一个数据包，再暂存当前数据包
     *
     * @param dataPackage 当前数据包
     * @throws QuotaException 提交上一个数据包失败时
     */
    private void commitDataPackageDelay(QuotaDataPackage<T> dataPackage) throws QuotaException {
        // Holding one package back lets markBoEndAndCarryBoId and commitLastDataPackage tag the
        // final package before it is sent. If committing the previous package throws, the current
        // one is not held.
        if (preDataPackage != null) {
            commitDataPackage(preDataPackage);
        }
        preDataPackage = dataPackage;
    }

    /**
     * 标记最后考勤档案
     * @param dataPackage 数据包
     * @param boid 考勤档案bo id
     */
    private void markBoEndAndCarryBoId(QuotaDataPackage<T> dataPackage,Long boid) {
        if (dataPackage != null) {
            // Marker 1 with the file's bo id tags the last package of one file; a null package is
            // ignored.
            dataPackage.mark(1);
            dataPackage.setExtAttribute("ext_key_line_one_bo", boid);
            log.debug("QuotaLineDefault markBoEndAndCarryBoId:{}", boid);
        }
    }

    /**
     * commit上一个数据包
     * @throws QuotaException
     */
    private void commitLastDataPackage(Set<Long> runBo) throws QuotaException {
        if (preDataPackage != null) {
            // Marker 2 and the set of successful file bo ids go on the line's final package.
            // Clearing the field afterwards makes a second call do nothing.
            preDataPackage.mark(2);
            preDataPackage.setExtAttribute("ext_key_line_all_bo", runBo);
            log.debug("QuotaLineDefault commitLastDataPackage:{}", runBo);
            commitDataPackage(preDataPackage);
            preDataPackage = null;
        }
    }

    private void commitDataPackage(QuotaDataPackage<T> dataPackage) throws QuotaException {
        try {
            // The runtime cache is attached just before routing, so a package routed later carries
            // the cache as it is at that moment.
            carryQTRuntimeCache(dataPackage);
            this.dataPackageRouter.commit(dataPackage);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.getDrouterErr(),
                    WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(dataPackage.getChainDate()));
        }
    }

    private void executeChain(QuotaChainExecutor<T> chain) throws QuotaException {
        Span chainSpan;
        // In deduct mode the span is named by the file's bo id, because no sub-cycle is set on the
        // chain on that path; in other modes it is named by the sub-cycle's start and end dates.
        if (QTAccountModeHelper.isDeductChain(tieRequest.getAccountMode())){
            chainSpan = TaskTracer.newSpan(CalcReportConstants.CALCULATE_CHAIN+"["+ chain.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId()+"]");
        }else {
            chainSpan = TaskTracer.newSpan(CalcReportConstants.CALCULATE_CHAIN+"["+ WTCDateUtils.toLocalDate(chain.getCircleRestVo().getStartDate())+","+ WTCDateUtils.toLocalDate(chain.getCircleRestVo().getEndDate())+"]");
        }
        try {
            chain.execute();
            if(chain.getQuotaScheme()!=null){
                chainSpan.info(CalcReportConstants.CALCULATE_CHAIN_TIESCHEME, () -> chain.getQuotaScheme().getNumber());
            }
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.getChainExecutorErr(),
                    WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate()));
        }finally {
            // Runs even when execute throws, so a failed chain is still recorded as failed and its
            // span is closed.
            chainSpan.info(CalcReportConstants.CALCULATE_CHAIN_RESULT, () -> chain.isSuccess()? CalcReportConstants.RESULT_SUCCESS:CalcReportConstants.RESULT_FAILED);
            chainSpan.close();
        }
    }

    @Override
    public void stateChanged(QuotaState oldState, QuotaState newState) {
        // The exporter is told first. A terminating state stops the router only when the router
        // supports termination, and a done state closes it.
        this.lineExporter.stateChanged(oldState, newState);
        if (newState.isTerminating()) {
            if (dataPackageRouter instanceof QuotaTerminable) {
                ((QuotaTerminable) dataPackageRouter).terminate();
            }
        } else if (newState.isDone()) {
            this.dataPackageRouter.close();
        }
    }

    @Override
    public void setQuotaRequest(QuotaRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    protected QuotaChainExecutor<T> makeChain(AttPersonRange attSubjectEntry) {
        // The scheme comes from the account plan in initParams, selected by the current file's end
        // date, which is also the initial chain date that cycle mode later overrides. Each chain
        // receives this line's exporter, variables, services and initParams.
        AccountPlanData planData = (AccountPlanData) this.initParams.get("ACCOUNT_PLAN");
        // 通过方案数据获取方案
        TieScheme tieScheme =
            planData.getTieSchemeByDetailAndDate(WTCDateUtils.toLocalDate(attSubjectEntry.getCurrentChainAttFileInfo().getEndDate()));
        QuotaChainExecutor chainExecutor =
            (QuotaChainExecutor) WTCAppContextHelper.getBean(QuotaChainExecutorStd.class);
        chainExecutor.setChainDate(WTCDateUtils.toLocalDate(attSubjectEntry.getCurrentChainAttFileInfo().getEndDate()));
        chainExecutor.setEngineVariable(this.engineVariable);
        chainExecutor.setLineExporter(this.lineExporter);
        chainExecutor.setAttSubjectEntry(attSubjectEntry);
        chainExecutor.setLineVariable(this.lineVariable);
        chainExecutor.setQuotaRequest(this.tieRequest);
        chainExecutor.setQuotaScheme(tieScheme);
        chainExecutor.setDataNodeWrapper(this.dataNodeWrapper);
        chainExecutor.setIdService(this.idService);
        chainExecutor.setStepExecutorUnitFactory(this.stepExecutorUnitFactory);
        chainExecutor.setInitParams(this.initParams);
        return chainExecutor;
    }

    @Override
    public void setEngineVariable(Map<String, Object> engineVariable) {
        this.engineVariable = engineVariable;
    }

    /**
     * Ignores the service; makeChain takes the scheme from the account plan instead.
     */
    @Override
    public void setQuotaSchemeService(ITieSchemeService tieSchemeService) {}

    @Override
    public void setAttSubject(AttPersonRange attSubject) {
        this.attSubject = attSubject;
    }

    @Override
    public AttPersonRange getAttSubject() {
        return attSubject;
    }

    @Override
    public void setLineExporter(IQuotaLineExporter lineExporter) {
        this.lineExporter = lineExporter;
    }

    @Override
    public void setDataPackageRouter(QuotaDataPackageRouter<T> dataPackageRouter) {
        this.dataPackageRouter = dataPackageRouter;
    }

    @Override
    public void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper) {
        this.dataNodeWrapper = dataNodeWrapper;
    }

    @Override
    public void setIdService(QuotaIdService idService) {
        this.idService = idService;
    }

    @Override
    public void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory) {
        this.stepExecutorUnitFactory = stepExecutorUnitFactory;
    }

    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        this.lineExporter.alarm(msgLevel, msg);
    }

    @Override
    protected String getRunnerTag() {
        // Version "V2" and person 1001 give "V2.P.1001".
        return this.tieRequest.getVersion() + ".P." + attSubject.getPersonId();
    }

    @Override
    protected void doRunAfter() {}

    @Override
    protected void beforeDoRun() {}

    @Override
    protected void afterRun() {
        // If the line failed as a whole, the runtime of every file is discarded; otherwise only
        // files missing from successFileBo lose theirs. This happens before the last package is
        // committed with the cache attached.
        boolean lineNotSuccess = !isSuccess();
        QuotaRunTimeCache runTimeCache = (QuotaRunTimeCache) initParams.get("QT_RUN_TIME_CACHE");
        for(AttFileInfo attFileInfo : attSubject.getAttFileInfoList()){
            QTRuntime runtime = runTimeCache.getRunTimeByAttFileBoId(attFileInfo.getAttFileBaseBoId());
            //只要整体失败为失败，那也应该删除掉
            boolean curBoNotSuccess = lineNotSuccess || !successFileBo.contains(attFileInfo.getAttFileBaseBoId());
            if(runtime != null && curBoNotSuccess){
                runtime.discard();
            }
        }
        // A QuotaException is rethrown as WtesException because afterRun declares no checked
        // exceptions.
        try {
            commitLastDataPackage(successFileBo);
        } catch (QuotaException e) {
            throw new WtesException(e);
        }
    }

    @Override
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public QuotaValidatorExecutor getValidatorExecutor() {
        return validatorExecutor;
    }

    @Override
    public void setValidatorExecutor(QuotaValidatorExecutor validatorExecutor) {
        this.validatorExecutor = validatorExecutor;
    }

    @Override
    public QuotaDataPackageRouter<T> getDataPackageRouter() {
        return dataPackageRouter;
    }

    @Override
    protected void validate() throws WtesException {
        // The base checks run first, then line-level validation over this line's request,
        // variables, parameters and person.
        super.validate();
        this.validatorExecutor.validateLine(this.tieRequest, this.engineVariable, this.initParams, this.attSubject,
            this.lineVariable);
    }
}
