/*
 * Drives a quota calculation run for a sharded request. The run starts by resolving the attendance
 * subjects through the range checker and loading shared parameters in groups over a padded date
 * window. Extension plugins are then called, and every collaborator is wired into one QuotaLine
 * per subject. Each line gets its own exporter and router but shares the engine variables, the id
 * service and a read-only view of the parameters. makeLine reads entries such as
 * QT_ATT_RECORD_DETAIL from initParams, so init must fill them first. State changes go to the
 * exporter, and termination is passed to the subclass's running lines and initializers.
 */
package kd.wtc.wtes.business.quota.engine;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.threads.ThreadPools;
import kd.sdk.wtc.wtes.business.qte.QteRequest;
import kd.sdk.wtc.wtes.business.qte.init.AfterQteAllParamInitEvent;
import kd.sdk.wtc.wtes.business.qte.init.QteParamInitExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.quota.AbstractQuotaRunner;
import kd.wtc.wtes.business.quota.QuotaException;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouter;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouterFactory;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.model.DeductEnv;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;
import kd.wtc.wtes.business.quota.service.IQuotaExporter;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaTerminable;
import kd.wtc.wtes.business.quota.storage.QuotaDataPackageStoreManager;
import kd.wtc.wtes.business.quota.storage.QuotaVersionDataPackageStore;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;
import kd.wtc.wtes.business.storage.DataPackageStoreResult;
import kd.wtc.wtes.business.storage.VersionDataPackageStore;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.LogUtils;

/**
 * description: 核算引擎 <br>
 */
public abstract class AbstractQuotaEngine<T extends IQuotaDataNode<T>> extends AbstractQuotaRunner implements QuotaEngine<T> {

    @Override
    protected void beforeRun() throws QuotaException, InterruptedException {
        super.beforeRun();
    }

    /**
     * After the parent's cleanup, reads this version and shard's store cost data into a trace
     * span, then clears that store instance; the clear must come last because the statistics are
     * read from the instance being cleared.
     */
    @Override
    protected void afterRun() {
        super.afterRun();
        DataPackageStoreManager instance = DataPackageStoreManager.getInstance();
        QuotaRequest request = this.getRequest();
        String version = request.getVersion();
        int shardingIndex = request.getShardingIndex();
        VersionDataPackageStore versionDataPackageStore = instance.getVersionDataPackageStore(version, shardingIndex);
        try (Span storeBatchSpan = TaskTracer.newSpan(CalcReportConstants.STORE_BATCH_TIME)) {
            Map<String, Object> costData = versionDataPackageStore.getCostData();
            // The cost data must hold "startTime" as epoch milliseconds in a Long; a missing entry
            // fails when the value is unboxed.
            Date startDate = new Date((Long) costData.get("startTime"));
            storeBatchSpan.startTime(WTCDateUtils.toLocalDateTime(startDate));
            // The duration runs from the recorded store start up to now, so it also covers any
            // time between the last batch and afterRun.
            storeBatchSpan.durationInMills(System.currentTimeMillis() - startDate.getTime());
            // The value is given as a supplier, so the map lookup runs only when the span asks for
            // it.
            storeBatchSpan.info(TieReportKDStrings.STORE_BATCH_NUM.loadKDString(), () -> String.valueOf(costData.get("storeBatchNum")));
            storeBatchSpan.info(TieReportKDStrings.STORE_TOTAL_COUNT.loadKDString(), () -> String.valueOf(costData.get("storeTotalCount")));
        }
        instance.clearVersionStoreInstance(version, shardingIndex);
    }

    /**
     * Order matters: parent init, then the null checks on every collaborator, then the range
     * check, exporter setup and parameter groups, then the plugin hook, and only then are the
     * finished params given to the exporter.
     */
    @Override
    protected void init() throws QuotaException, InterruptedException {
        super.init();
        checkArgs();
        try (Span initSpan = TaskTracer.newSpan(CalcReportConstants.PARAM_INIT)) {
            // The checker needs the request before check() can work out the subjects and the
            // excluded ones.
            rangeChecker.setQuotaRequest(request);
            rangeChecker.check();
            attSubjects = rangeChecker.getAttSubjects();
            initSpan.info(TieReportKDStrings.ATT_SUBJECTS_NUM.loadKDString(), () -> String.valueOf(attSubjects.size()));
            initSpan.info(TieReportKDStrings.EXCLUDE_ATT_SUBJECTS_NUM.loadKDString(), () -> String.valueOf(rangeChecker.getAttExcludeSubject().size()));
            // The exclude message may be null; it is reported as is.
            initSpan.info(CalcReportConstants.EXCLUDE_MESSAGE, () -> rangeChecker.getExcludeMessage());
            exporter.setQuotaRequest(request);
            exporter.setAttPersonRanges(attSubjects);
            exporter.setAttExcludeSubjects(rangeChecker.getAttExcludeSubject());
            // With no subject to calculate, an INFO alarm is raised and the run is cancelled
            // before any parameter is loaded. The exclude reason is appended after a colon when
            // the checker has one.
            if (CollectionUtils.isEmpty(attSubjects)) {
                alarm(QuotaMsgLevel.INFO, TieEngineErrorCodes.getNonPersonNeedToTie());
                String cancelMessage = TieEngineErrorCodes.getNonPersonNeedToTie().getMessage();
                if (null != rangeChecker.getExcludeMessage()) {
                    cancelMessage += ":" + rangeChecker.getExcludeMessage();
                }
                // CancellationException is unchecked, so it leaves init without being declared as
                // a QuotaException.
                throw new CancellationException(cancelMessage);
            }
            // Each inner list is one initializer group, loaded in list order. Later groups see
            // earlier results because loadInitParams passes initParams into their request. putAll
            // lets a later group overwrite a key already set by an earlier one.
            for (List<QuotaParamInitializer> list : initialises) {
                Map<String, Object> initParamsTemp = loadInitParams(list);
                initParams.putAll(initParamsTemp);
            }
            // Must run before exporter.setInitParams so the exporter also receives calculateBoIds
            // and any QT_EXT_PARAM.
            afterAllParamInit();
            exporter.setInitParams(initParams);
        }
    }

    /**
     * Collects the file BO ids of all subjects and publishes them as "calculateBoIds". It then
     * lets the QteParamInitExtPlugin replace-invoke afterAllParamInit and stores any non-null
     * extension data under "QT_EXT_PARAM". The request must actually be a QteRequest for the cast
     * to pass.
     */
    private void afterAllParamInit() {
        //初始化扩展插件
        AfterQteAllParamInitEvent qtInitExpParam =
            new AfterQteAllParamInitEvent((QteRequest) request, Collections.unmodifiableMap(initParams));
        List<AttPersonRange> attPersonRanges = this.getAttSubjects();
        // A set, so a file BO id shared by several subjects appears once.
        Set<Long> attFileBoIds = new HashSet<>();
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }
        initParams.put("calculateBoIds", attFileBoIds);
        // Relies on an earlier initializer group having stored the plugin holder under
        // QT_EXT_PLUGIN.
        QuotaExtPluginHolder extPluginHolder = (QuotaExtPluginHolder)initParams.get("QT_EXT_PLUGIN");
        WTCPluginProxy<QteParamInitExtPlugin> extPlugin = (WTCPluginProxy) extPluginHolder.getPlugin(QteParamInitExtPlugin.class.getName());
        extPlugin.invokeReplace(plugin -> plugin.afterAllParamInit(qtInitExpParam));
        Object initDataExt = qtInitExpParam.getInitDataExt();
        if (initDataExt !=null){
            initParams.put("QT_EXT_PARAM", initDataExt);
        }
    }

    /**
     * Runs one initializer group. An empty group logs a warning, raises a WARNING alarm and
     * contributes an empty map. Otherwise it works out the load window as the union of the request
     * dates and all subject file dates, padded by two days each side and possibly widened for the
     * deduct chain. It then hands the group to the subclass's loader.
     */
    protected Map<String, Object> loadInitParams(List<QuotaParamInitializer> initialises) throws QuotaException, InterruptedException {
        if (CollectionUtils.isEmpty(initialises)) {
            LogUtils.warning(log, TieEngineErrorCodes.getNonParamInitializer());
            alarm(QuotaMsgLevel.WARNING, TieEngineErrorCodes.getNonParamInitializer());
            return Collections.emptyMap();
        }
        QuotaRequest tieRequest = this.getRequest();
        LocalDate initStartDate = tieRequest.getStartDate();
        LocalDate initEndDate = tieRequest.getEndDate();
        List<AttPersonRange> attSubjects = rangeChecker.getAttSubjects();
        // In deduct-chain mode, the list returned by the range checker is pruned in place to the
        // files named in the request. A subject left with no file is dropped. For example, with
        // request ids {10, 11}, a subject with files 10 and 12 keeps only 10, and a subject with
        // only 13 is removed. Running this again for later groups removes nothing more.
        if (QTAccountModeHelper.isDeductChain(request.getAccountMode())) {
            Set<Long> requestFileBos = new HashSet<>(request.getAttFileBoids());
            Iterator<AttPersonRange> subjectIterator = attSubjects.iterator();
            List<Long> removeBoList = WTCCollections.modifiableEmptyList();
            while (subjectIterator.hasNext()){
                AttPersonRange subject = subjectIterator.next();
                Iterator<AttFileInfo> fileBoIterator = subject.getAttFileInfoList().iterator();
                while (fileBoIterator.hasNext()){
                    AttFileInfo fileBo = fileBoIterator.next();
                    if (!requestFileBos.contains(fileBo.getAttFileBaseBoId())) {
                        removeBoList.add(fileBo.getAttFileBaseBoId());
                        fileBoIterator.remove();
                    }
                }
                if (subject.getAttFileInfoList().isEmpty()) {
                    subjectIterator.remove();
                }
            }
            if (WTCCollections.isNotEmpty(removeBoList)) {
                log.info("deduct chain remove extra fileBo:{}", removeBoList);
            }
        }

        // Earliest start over every remaining file. If no file is left, findFirst is empty and
        // get() throws NoSuchElementException.
        Date minStartDate = attSubjects.stream().map(item -> item.getAttFileInfoList().stream()
                .map(AttFileInfo::getStartDate).collect(Collectors.toList()))
                .collect(Collectors.toList()).stream().flatMap(Collection::stream)
                .sorted(Comparator.comparing(Date::getTime)).findFirst().get();
        // Latest end over every remaining file, found by sorting in reverse and taking the first.
        Date maxEndDate = attSubjects.stream().map(item -> item.getAttFileInfoList().stream()
                .map(AttFileInfo::getEndDate).collect(Collectors.toList()))
                .collect(Collectors.toList()).stream().flatMap(Collection::stream)
                .sorted(Comparator.comparing(Date::getTime).reversed()).findFirst().get();
        // A null request bound is replaced by the file-derived one; otherwise the wider of the two
        // is kept. For example, a request starting on day 5 with the earliest file starting on day
        // 3 gives day 3.
        initStartDate = null == initStartDate ? WTCDateUtils.toLocalDate(minStartDate) : WTCDateUtils.toLocalDate(WTCDateUtils.getMinDate(WTCDateUtils.toDate(initStartDate), minStartDate));
        initEndDate = null == initEndDate ? WTCDateUtils.toLocalDate(maxEndDate) : WTCDateUtils.toLocalDate(WTCDateUtils.getMaxDate(WTCDateUtils.toDate(initEndDate),maxEndDate));
        WTCAssert.nonNull(initStartDate, "initStartDate");
        WTCAssert.nonNull(initEndDate, "initEndDate");
        // Pads two days on each side before any deduct-chain widening; a window of days 3 to 20
        // becomes days 1 to 22.
        Tuple<LocalDate, LocalDate> initDateRange = judgeInitRange(initStartDate.plusDays(-2), initEndDate.plusDays(2));
        initStartDate = initDateRange.getKey();
        initEndDate = initDateRange.getValue();
        // The request carries a reference to initParams, so initializers can read values produced
        // by earlier groups.
        QuotaInitParamRequest initRequest = new QuotaInitParamRequest(tieRequest.getAttPersonIds(), initStartDate, initEndDate, tieRequest, attSubjects);
        initRequest.putInitParams(initParams);
        // The tags take the form "category->class name" and are used only for the debug log.
        String initializerTags = initialises.stream().map(initializer -> initializer.category() + "->" + initializer.getClass().getName()).collect(Collectors.joining(","));
        log.debug("Trying to load params between [{},{}] with those initialises: {}", initStartDate, initEndDate, initializerTags);
        return loadInitParams(initialises, initRequest);
    }

    /**
     * Only widens, never narrows, and only in deduct-chain mode when QT_DEDUCT_CHAIN_EVN has
     * already been loaded. For example, a window of days 1 to 22 with chain lines spanning days 0
     * to 25 becomes days 0 to 25; chain lines within days 2 to 10 leave it unchanged. A null line
     * bound is ignored.
     */
    private Tuple<LocalDate, LocalDate> judgeInitRange(LocalDate initStartDate, LocalDate initEndDate) {
        if (!QTAccountModeHelper.isDeductChain(this.getRequest().getAccountMode())) {
            return new Tuple<>(initStartDate, initEndDate);
        }
        DeductEnv deductEnv = (DeductEnv)initParams.get("QT_DEDUCT_CHAIN_EVN");
        if (deductEnv == null) {
            return new Tuple<>(initStartDate, initEndDate);
        }
        LocalDate minLineStartDate = WTCDateUtils.toLocalDate(deductEnv.getMinLineStartDate());
        LocalDate maxLineEndDate = WTCDateUtils.toLocalDate(deductEnv.getMaxLineEndDate());
        if (minLineStartDate != null && minLineStartDate.isBefore(initStartDate)) {
            initStartDate = minLineStartDate;
        }
        if (maxLineEndDate != null && maxLineEndDate.isAfter(initEndDate)) {
            initEndDate = maxLineEndDate;
        }
        log.info("AbstractQuotaEngine expand initRange for QTDeductChain, initRange:[{}, {}]", initStartDate, initEndDate);
        return new Tuple<>(initStartDate, initEndDate);
    }

    /**
     * The subclass runs the given initializers against the prepared request; init merges the
     * returned map into initParams.
     */
    protected abstract Map<String, Object> loadInitParams(List<QuotaParamInitializer> initializers, QuotaInitParamRequest initRequest) throws InterruptedException, QuotaException;

    /**
     * Fails fast when a collaborator that should have been injected through the setters below is
     * still null.
     */
    protected void checkArgs() {
        Assert.nonNull(request, "tieRequest");
        Assert.nonNull(rangeChecker, "rangeChecker");
        Assert.nonNull(dataPackageRouterFactory, "dataPackageRouterFactory");
        Assert.nonNull(exporter, "tieExporter");
        Assert.nonNull(dataNodeWrapper, "dataNodeWrapper");
        Assert.nonNull(idService, "idService");
        Assert.nonNull(stepExecutorUnitFactory, "stepExecutorUnitFactory");
    }

    /**
     * Builds one line for one subject. The subject gets its own line exporter and a fresh router
     * fed with the shared params, request and subject. The engine variables, id service, step
     * factory, validator and scheme service are shared with every other line. The subject is given
     * its cycle data and file links before it is attached to the line.
     */
    protected QuotaLine<T> makeLine(AttPersonRange attSubject) {
        IQuotaLineExporter alarm = exporter.newLineExporter(attSubject);
        QuotaDataPackageRouter<T> dataPackageRouter = dataPackageRouterFactory.create();

        dataPackageRouter.setInitParams(initParams);
        dataPackageRouter.setQuotaRequest(request);
        dataPackageRouter.setAttSubject(attSubject);

        QuotaLine<T> line = WTCAppContextHelper.getBean(QuotaLineDefault.class);
        line.setDataPackageRouter(dataPackageRouter);
        line.setEngineVariable(engineVariable);
        line.setLineExporter(alarm);
        line.setQuotaRequest(request);
        line.setDataNodeWrapper(dataNodeWrapper);
        line.setIdService(idService);
        line.setStepExecutorUnitFactory(stepExecutorUnitFactory);
        // A read-only view: lines cannot alter the shared params, but they still see any later
        // change made by the engine.
        line.setInitParams(Collections.unmodifiableMap(initParams));
        line.setValidatorExecutor(validatorExecutor);
        line.setQuotaSchemeService(tieSchemeService);
        //为考勤档案挂载定额类型的周期信息
        dealAttSubjectNew(attSubject);
        line.setAttSubject(attSubject);
        line.setRequestContext(getRequestContext());
        return line;
    }

    /**
     * Builds a subject-level map of quota type to cycle info, keyed in the holder as
     * "personId_typeId"; for example, person 7 and type 3 look up "7_3". Dynamic type ids are
     * checked before regular ones. Nothing is set when the holder's map is null or empty.
     */
    protected void dealAttSubject(AttPersonRange attSubject) {
        AttRecordDetailHolder holder =
                (AttRecordDetailHolder) initParams.get("QT_ATT_RECORD_DETAIL");
        Map<String, QuotaCycInfo> holderMap = holder.getCycSetMap();
        if (holderMap != null && !holderMap.isEmpty()) {
            Map<Long, QuotaCycInfo> typeHolderMap = Maps.newHashMapWithExpectedSize(16);
            for (Long dyQuotaId : request.getDyQtTypeIds()) {
                if (null != holderMap.get(attSubject.getPersonId() + "_" + dyQuotaId)) {
                    typeHolderMap.put(dyQuotaId, holderMap.get(attSubject.getPersonId() + "_" + dyQuotaId));
                }
            }

            for (Long reqQTtypeId : request.getRegQtTypeIds()) {
                if (null != holderMap.get(attSubject.getPersonId() + "_" + reqQTtypeId)) {
                    typeHolderMap.put(reqQTtypeId, holderMap.get(attSubject.getPersonId() + "_" + reqQTtypeId));
                }
            }
            attSubject.setTypeCircleMap(typeHolderMap);
        }
    }

    /**
     * Attaches cycle info to every file of the subject, plus the neighbouring previous and next
     * files when present, keyed per file BO id. The pre/next linking runs even when the holder has
     * no cycle data; it then finds empty type maps and does nothing.
     */
    protected void dealAttSubjectNew(AttPersonRange attSubject) {
        AttRecordDetailHolder holder =
            (AttRecordDetailHolder)initParams.get("QT_ATT_RECORD_DETAIL");
        Map<String, QuotaCycInfo> holderMap = holder.getCycSetMap();
        if (holderMap == null || holderMap.isEmpty()) {
            // do nothing
        } else {
            for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()) {
                setTypeCircleMap(attFileInfo, holderMap);
            }
            if (attSubject.getPreAttFileInfo() != null) {
                setTypeCircleMap(attSubject.getPreAttFileInfo(), holderMap);
            }
            if (attSubject.getNextAttFileInfo() != null) {
                setTypeCircleMap(attSubject.getNextAttFileInfo(), holderMap);
            }
        }
        //关联前后档案的周期信息
        dealPreOrNextIndexForFileBo(attSubject);
    }

    /**
     * Looks up "fileBoId_typeId" for every dynamic and regular quota type in the request; file 100
     * with type 5 uses key "100_5". The file's map is always replaced, with an empty map when
     * nothing matches.
     */
    private void setTypeCircleMap(AttFileInfo attFileInfo, Map<String, QuotaCycInfo> holderMap) {
        Map<Long, QuotaCycInfo> typeHolderMap = Maps.newHashMapWithExpectedSize(16);
        for (Long dyQuotaId : request.getDyQtTypeIds()) {
            if (null != holderMap.get(attFileInfo.getAttFileBaseBoId() + "_" + dyQuotaId)) {
                typeHolderMap.put(dyQuotaId, holderMap.get(attFileInfo.getAttFileBaseBoId() + "_" + dyQuotaId));
            }
        }
        for (Long reqQTtypeId : request.getRegQtTypeIds()) {
            if (null != holderMap.get(attFileInfo.getAttFileBaseBoId() + "_" + reqQTtypeId)) {
                typeHolderMap.put(reqQTtypeId, holderMap.get(attFileInfo.getAttFileBaseBoId() + "_" + reqQTtypeId));
            }
        }
        attFileInfo.setTypeCircleMap(typeHolderMap);
    }

    /**
     * For each quota type on the file, keeps the rest periods whose dates intersect the file's
     * start and end. The first and last of them are stored as a tuple in map[typeId][fileBoId],
     * and the inner map is created on first use. Types with no periods, or no intersecting ones,
     * add nothing.
     */
    private void processCircleForFileBo(AttFileInfo attFileInfo, Map<Long, Map<Long, Tuple<CircleRestVo, CircleRestVo>>> map) {
        Map<Long, QuotaCycInfo> typeCircleMap = attFileInfo.getTypeCircleMap();
        if (CollectionUtils.isEmpty(typeCircleMap)) {
            return;
        }
        for (Map.Entry<Long, QuotaCycInfo> quotaCycInfoEntry : typeCircleMap.entrySet()) {
            Long quotaTypeId = quotaCycInfoEntry.getKey();
            QuotaCycInfo quotaCycInfo = quotaCycInfoEntry.getValue();
            List<CircleRestVo> restVos = quotaCycInfo.getRestVos();
            if (CollectionUtils.isEmpty(restVos)) {
                continue;
            } else {
                List<CircleRestVo> filteredRestVos = restVos.stream().filter(circleRestVo ->
                        WTCDateUtils.hasIntersectionLCRC(attFileInfo.getStartDate(), attFileInfo.getEndDate(), circleRestVo.getStartDate(), circleRestVo.getEndDate())).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(filteredRestVos)) {
                    continue;
                }
                // First and last are taken by position in the period list, not by comparing dates.
                CircleRestVo firstCircleRestVo = filteredRestVos.get(0);
                CircleRestVo lastCircleRestVo = filteredRestVos.get(filteredRestVos.size() - 1);
                Tuple<CircleRestVo, CircleRestVo> tuple = new Tuple<>(firstCircleRestVo, lastCircleRestVo);
                Map<Long, Tuple<CircleRestVo, CircleRestVo>> longTupleMap = map.get(quotaTypeId);
                if (longTupleMap == null) {
                    longTupleMap = new HashMap<>();
                }
                longTupleMap.put(attFileInfo.getAttFileBaseBoId(), tuple);
                map.put(quotaTypeId, longTupleMap);
            }

        }
    }

    /**
     * Links cycle boundaries across consecutive files of the same employee. First it orders the
     * previous file, the current files and the next file, and maps each file BO id to its
     * neighbours. Then it records the boundary periods of the current files and the previous file.
     * Finally each current file's last overlapping period gets the next file's first period and
     * index, and its first period gets the previous file's last period and index.
     */
    protected void dealPreOrNextIndexForFileBo(AttPersonRange attPersonRange) {
        List<AttFileInfo> attFileInfoList = attPersonRange.getAttFileInfoList();
        AttFileInfo preAttFileInfo = attPersonRange.getPreAttFileInfo();
        AttFileInfo nextAttFileInfo = attPersonRange.getNextAttFileInfo();

        Map<Long, Long> nextFileBoMap = Maps.newHashMapWithExpectedSize(16);//表示关联前后folo 同一个人的上一段file、下一段file
        List<AttFileInfo> attFileInfoListAll = new ArrayList<>();
        attFileInfoListAll.addAll(attFileInfoList);
        if (preAttFileInfo != null) {
            attFileInfoListAll.add(0, preAttFileInfo);
        }
        if (nextAttFileInfo != null) {
            attFileInfoListAll.add(nextAttFileInfo);
        }
        // groupingBy keeps encounter order inside each employee's list, so the previous file stays
        // first and the next file stays last.
        Map<Long, List<AttFileInfo>> empFileMap = attFileInfoListAll.stream().collect(Collectors.groupingBy(file -> file.getEmployeeId()));
        Map<Long, Long> preFileBoMap = Maps.newHashMapWithExpectedSize(16);//表示关联前后folo 同一个人的上一段file、下一段file
        setPreNextFileBo(nextFileBoMap, preFileBoMap, empFileMap);

        // 处理循环上下段
        Map<Long,Map<Long,Tuple<CircleRestVo,CircleRestVo>>> map = Maps.newLinkedHashMapWithExpectedSize(16);
        for (AttFileInfo attFileInfo : attFileInfoList) {
            processCircleForFileBo(attFileInfo, map);
        }
        // The next file's boundaries are never added to the map, so a next-period link is found
        // only when the neighbouring file is itself one of the current files.
        if (preAttFileInfo !=null ) {
            processCircleForFileBo(preAttFileInfo, map);
        }
        for (AttFileInfo attFileInfo : attFileInfoList) {
            Long attFileBaseBoId = attFileInfo.getAttFileBaseBoId();
            Long nextAttFileBoId = nextFileBoMap.get(attFileBaseBoId);
            Long preAttFileBoId = preFileBoMap.get(attFileBaseBoId);
            if(CollectionUtils.isEmpty(attFileInfo.getTypeCircleMap())) {
                continue;
            }
            for(Map.Entry<Long, QuotaCycInfo> entry : attFileInfo.getTypeCircleMap().entrySet()){
                Long quotaTypeId = entry.getKey();
                Map<Long, Tuple<CircleRestVo, CircleRestVo>> longTupleMap = map.get(quotaTypeId);
                if(longTupleMap == null || longTupleMap.size() == 0){
                    continue;
                }
                QuotaCycInfo quotaCycInfo = entry.getValue();
                List<CircleRestVo> restVos = quotaCycInfo.getRestVos();
                if (CollectionUtils.isEmpty(restVos)) {
                    continue;
                }else{
                    List<CircleRestVo> filteredRestVoList = restVos.stream().filter(vo -> WTCDateUtils.hasIntersectionLCRC(attFileInfo.getStartDate(),attFileInfo.getEndDate(),vo.getStartDate(),vo.getEndDate())).collect(Collectors.toList());
                    if(CollectionUtils.isEmpty(filteredRestVoList)){
                        continue;
                    }
                    //填充下一段配置信息
                    CircleRestVo lastCircleRestVo = filteredRestVoList.get(filteredRestVoList.size() - 1);
                    // A null or zero neighbour id means there is no next file. When the neighbour
                    // exists but has no boundary for this type, only its BO id is recorded.
                    if( nextAttFileBoId == null || nextAttFileBoId == 0L){
                        // do nothing
                    }else {
                        Tuple<CircleRestVo, CircleRestVo> nextTuple = longTupleMap.get(nextAttFileBoId);
                        if(nextTuple!=null ) {
                            // Uses the tuple key, which is the first overlapping period of the
                            // following file.
                            lastCircleRestVo.setNextCycSetId(nextTuple.getKey().getCycSetId());
                            lastCircleRestVo.setNextIndex(nextTuple.getKey().getIndex());
                        }
                        lastCircleRestVo.setNextAttFileBoId(nextAttFileBoId);
                    }

                    //填充上一段配置信息
                    CircleRestVo firstCircleRestVo = filteredRestVoList.get(0);
                    if (preAttFileBoId == null || preAttFileBoId == 0L) {
                        // do nothing
                    } else {
                        Tuple<CircleRestVo, CircleRestVo> preTuple = longTupleMap.get(preAttFileBoId);
                        if(preTuple != null) {
                            // Uses the tuple value, which is the last overlapping period of the
                            // preceding file.
                            firstCircleRestVo.setPreCycSetId(preTuple.getValue().getCycSetId());
                            firstCircleRestVo.setPreIndex(preTuple.getValue().getIndex());
                        }
                        firstCircleRestVo.setPreAttFileBoId(preAttFileBoId);
                    }
                }
            }
        }
    }

    /**
     * For each employee, distinct() keeps the first occurrence order of the BO ids, and adjacent
     * ids are linked. For example, ids [100, 101, 102] give next {100→101, 101→102, 102→null} and
     * pre {100→null, 101→100, 102→101}. The ends map to null, which the callers treat as no
     * neighbour.
     */
    private void setPreNextFileBo(Map<Long, Long> nextFileBoMap, Map<Long, Long> preFileBoMap, Map<Long, List<AttFileInfo>> empFileMap) {
        if (WTCCollections.isEmpty(empFileMap)) {
            return;
        }
        for (Map.Entry<Long, List<AttFileInfo>> entry : empFileMap.entrySet()) {
            List<AttFileInfo> fileInfos = entry.getValue();
            if (WTCCollections.isEmpty(fileInfos)) {
                continue;
            }
            List<Long> fileBoIdList = fileInfos.stream().map(AttFileInfo::getAttFileBaseBoId).distinct().collect(Collectors.toList());
            for (int i = 0; i < fileBoIdList.size(); i++) {
                nextFileBoMap.put(fileBoIdList.get(i), i >= fileBoIdList.size()-1 ? null : fileBoIdList.get(i + 1));
            }
            for (int i = fileBoIdList.size()-1; i >= 0; i--) {
                preFileBoMap.put(fileBoIdList.get(i), i <= 0 ? null : fileBoIdList.get(i - 1));
            }
        }
    }

    /**
     * The exporter always hears the change first. On a terminating state, the exporter is stopped
     * if it supports termination, then the running lines, then the initializers. On a done state,
     * the completion callback fires with a null first argument, but only if one was set.
     */
    @Override
    protected void stateChanged(QuotaState oldState, QuotaState newState) {
        exporter.stateChanged(oldState, newState);
        if (newState.isTerminating()) {
            if (exporter instanceof QuotaTerminable) {
                ((QuotaTerminable) exporter).terminate();
            }
            terminateRunningLines();
            terminateRunningInitializer();
        } else if (newState.isDone() && engineCompletedCallback != null) {
            engineCompletedCallback.completedCallback(new QuotaEngineCallbackEvent(null, this));
        }
    }

    protected abstract void terminateRunningLines();

    protected abstract void terminateRunningInitializer();

    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        exporter.alarm(msgLevel, msg);
    }

    @Override
    public void setRequest(QuotaRequest request) {
        this.request = request;
    }

    @Override
    public void setDataPackageRouterFactory(QuotaDataPackageRouterFactory<T> dataPackageRouterFactory) {
        this.dataPackageRouterFactory = dataPackageRouterFactory;
    }

    @Override
    public void setExporter(IQuotaExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public void setCompletedCallback(QuotaEngineCompletedCallback terminatedCallback) {
        this.engineCompletedCallback = terminatedCallback;
    }

    public QuotaRequest getRequest() {
        return request;
    }

    @Override
    public IQuotaExporter getExporter() {
        return exporter;
    }

    public Map<String, Object> getEngineVariable() {
        return engineVariable;
    }

    @Override
    public void setInitialises(List<List<QuotaParamInitializer>> initialises) {
        this.initialises = initialises;
    }

    @Override
    public void setRangeChecker(QuotaRangeChecker rangeChecker) {
        this.rangeChecker = rangeChecker;
    }

    /**
     * Builds a tag such as "v1.T.9" for version "v1" and task 9.
     */
    @Override
    protected String getRunnerTag() {
        return request.getVersion() + ".T." + request.getTaskId();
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
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public QuotaValidatorExecutor getValidatorExecutor() {
        return validatorExecutor;
    }

    @Override
    public void setValidatorExecutor(QuotaValidatorExecutor validatorExecutor) {
        this.validatorExecutor = validatorExecutor;
    }

    /**
     * After the parent checks, the validator inspects the request together with the engine
     * variables and the loaded params.
     */
    @Override
    protected void validate() throws WtesException {
        super.validate();
        validatorExecutor.validateParams(request, engineVariable, initParams);
    }

    @Override
    public QuotaRequest getQuotaRequest() {
        return request;
    }

    @Override
    public void setQuotaSchemeService(ITieSchemeService tieSchemeService) {
        this.tieSchemeService = tieSchemeService;
    }

    @Override
    public List<AttPersonRange> getAttSubjects() {
        return WTCCollections.unmodifiableList(attSubjects);
    }

    @Override
    public Map<Long, LocalDate> getLastQuotaDateMap() {
        return exporter.getLastQuotaDateMap();
    }
    @Override
    public Map<Long, LocalDate> getErrorDateMap() {
        return exporter.getErrorDateMap();
    }
    /**
     * 增加数据包路由信息节点
     * @param currentLine
     */
    protected void addDataPackageReportNode(QuotaLine<T> currentLine) {
        QuotaDataPackageRouter<T> dataPackageRouter = currentLine.getDataPackageRouter();
        if (null!= dataPackageRouter) {
            Map<String, Object> spanData = dataPackageRouter.getSpanData();
            try (Span dataPackageSpan = TaskTracer.newSpan((String)spanData.get("spanName"))) {
                dataPackageSpan.startTime(WTCDateUtils.toLocalDateTime(new Date((Long) spanData.get("startTime"))));
                dataPackageSpan.durationInMills((Long)spanData.get("duration"));
                dataPackageSpan.info(TieReportKDStrings.DATA_PACKAGE_COMMITTED.loadKDString(), () -> String.valueOf(spanData.get("committedNum")));
            }
        }
    }

    /**
     * 动态进度报告
     * @param total 任务总行数
     * @param finishedLine 完成行数
     */
    protected void reportProcess(int total,int finishedLine) {
        try {
            // Completion reports 100 directly; it may be reported again below when the total is a
            // multiple of the step.
            if(total == finishedLine) {
                WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(request.getSubTaskId(), 100);
            }
            int processLimit = total / 16;
            if(processLimit<5) {
                processLimit = 5;
            }
            if(finishedLine%processLimit == 0) {
                WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(request.getSubTaskId(), finishedLine * 100 / total);
            }
        } catch (Exception e) {
            log.warn("[QUOTA] reportProgress error,total={},finishedLine={}", total, finishedLine, e);
        }
    }

    /**
     * Blocks on every pending store future in order. Each failed result marks its persons with a
     * store error through the exporter and adds its message to a combined failure text. Any
     * failure, and any interruption or execution error from get(), ends in a KDBizException. The
     * failure thrown inside the try is caught by the outer catch and rethrown with "to store is
     * fail" and the original as its cause.
     */
    protected void waitStoreFinished() {
        QuotaRequest request = this.getRequest();
        String version = request.getVersion();
        int shardingIndex = request.getShardingIndex();
        QuotaDataPackageStoreManager instance = QuotaDataPackageStoreManager.getInstance();
        QuotaVersionDataPackageStore versionDataPackageStore = instance.getVersionDataPackageStore(version, shardingIndex);
        List<Future<DataPackageStoreResult>> storeResult = versionDataPackageStore.getStoreResult();
        // The key is built only for the debug log line.
        String key = RequestContext.get().getAccountId() + '_' + version + '_' + shardingIndex;
        log.debug("waitStoreFinished storeResult key {} num {}",key,storeResult.size());
        try {
            //等待所有落库信息返回
            int failSize = 0;
            StringBuilder failMsg = new StringBuilder();
            for (Future<DataPackageStoreResult> future : storeResult) {
                DataPackageStoreResult dataPackageStoreResult = future.get();
                if(!dataPackageStoreResult.isSuccess()){
                    exporter.updateSubErrorResult(dataPackageStoreResult.getAttPersonIds(), ResManager.loadKDString("核算转储节点异常。", "AbstractQuotaEngine_1", "wtc-wtes-business"));
                    failSize++;
                    failMsg.append(dataPackageStoreResult.getFailMsg());
                }
            }
            if(failSize != 0){
                //存在失败的自然将整个核算结果变为核算任务失败
                throw new KDBizException(new ErrorCode("500", failMsg.toString()));
            }
        } catch (Exception ex) {
            log.warn("store fail", ex);
            throw new KDBizException(ex, new ErrorCode("500", "to store is fail"));
        }
    }

    /**
     * Asks the store manager to store the request's version and shard immediately.
     */
    protected void storeLastDataPackage() {
        QuotaDataPackageStoreManager dataPackageStoreManager = QuotaDataPackageStoreManager.getInstance();
        QuotaRequest tieRequest = this.getQuotaRequest();
        dataPackageStoreManager.storeImmediately(tieRequest.getVersion(), tieRequest.getShardingIndex());
    }

    /**
     * The pool size and name come from project parameters, with these defaults when unset. The
     * executor is created once when the class loads and is shared by every engine instance.
     */
    static final int DEFAULT_INIT_POOL_SIZE = 2;
    static final int INIT_POOL_SIZE = WTCAppContextHelper.getProjectParams().getIntValue("quota.engine.pool.size", DEFAULT_INIT_POOL_SIZE);
    static final String DEFAULT_INIT_POOL_NAME = "WTC_WTES_Qouta_TieInitPool";
    static final String INIT_POOL_NAME = WTCAppContextHelper.getProjectParams().getString("quota.engine.pool.name", DEFAULT_INIT_POOL_NAME);
    protected static final ExecutorService INIT_EXECUTOR_SERVICE = ThreadPools.newExecutorService(INIT_POOL_NAME,INIT_POOL_SIZE);

    private QuotaRequest request;
    protected QuotaDataPackageRouterFactory<T> dataPackageRouterFactory;
    protected IQuotaExporter exporter;

    /**
     * Fired only when the state becomes done; it stays unused if never set.
     */
    private QuotaEngineCompletedCallback engineCompletedCallback;
    /**
     * 核算引擎的全局变量
     */
    private final Map<String, Object> engineVariable = new ConcurrentHashMap<>(8);
    /**
     * 核算引擎级的共享参数
     */
    private final Map<String,Object> initParams = new HashMap<>(16);

    /**
     * 人员范围
     */
    private List<AttPersonRange> attSubjects;
    /**
     * 参数加载器
     */
    private List<List<QuotaParamInitializer>> initialises;
    /**
     * 人员范围获取
     */
    private QuotaRangeChecker rangeChecker;

    /**
     * 核算数据节点的包装对象
     */
    private QuotaDataNodeWrapper<T> dataNodeWrapper;
    /**
     * 内部id的生成服务
     */
    private QuotaIdService idService;
    /**
     * 核算步骤单元工厂
     */
    private QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory;
    /**
     * 核算校验执行器
     */
    private QuotaValidatorExecutor validatorExecutor;

    /**
     * 核算方案服务
     */
    private ITieSchemeService tieSchemeService;
}
