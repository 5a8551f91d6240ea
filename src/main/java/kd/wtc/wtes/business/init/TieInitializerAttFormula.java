/*
 * Prepares the formula engine for a run when the formula feature is switched on. It gathers every
 * formula config id referenced by the attendance files' formula plans and builds the
 * data-retrieval dimensions the engine will query. It passes both, plus a fresh provider map, to
 * the FormulaService bean, which becomes the result. Dimensions come from two passes over the
 * attendance file map taken from "ATT_FILE": one per effective version per day of the request
 * range, and one per attendance period end whose file id matches a known version. Errors while
 * configuring the service become an error message instead of an exception.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.formula.provider.TieProviderConfig;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.util.FormulaEntityUtils;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.formula.adapt.FormulaService;
import kd.wtc.wtp.business.formula.adapt.provider.DataProvider;

/**
 * 考勤公式引擎对象初始化器
 */
public class TieInitializerAttFormula implements TieParamInitializer {

    private static final Log LOGGER = LogFactory.getLog(TieInitializerAttFormula.class);

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        // Returned as an exclusion rather than a failure, so no formula instance is produced and
        // only an INFO message is recorded.
        if (!WTCGrayscaleUtils.isFormulaOpen()) {
            return InitParamResult.exclusion(new TieMessageStd(TieMsgLevel.INFO, "Formula not enable"));
        }
        Map<String, Object> initParams = initRequest.getInitParams();
        // Every later step iterates this cabinet's time-sequence map, which is read without a null
        // check.
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");

        // 参数收集器
        Set<Long> formulaIdList = Sets.newHashSetWithExpectedSize(16);

        // 1.收集考勤档案各版本公式方案中的公式ID
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();
        // Walks every version of every time-sequence object, not only those effective in the
        // range, so formula ids from versions outside the dates are collected too; the set passes
        // each id once even if many versions share it.
        for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileTimeSeqBoMap.entrySet()) {
            List<TimeSeqBo<AttFileModel>> value = entry.getValue();
            for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : value) {
                List<AttFileModel> attFileModelList = attFileModelTimeSeqBo.getVersions();
                for (AttFileModel attFileModel : attFileModelList) {
                    List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> attFormulaPlanPackageList = attFileModel.getAttFormulaPlanPackageList();
                    List<Long> vidList = FormulaEntityUtils.getConfigIdListFromPlanSeqBoMap(attFormulaPlanPackageList);
                    formulaIdList.addAll(vidList);
                }
            }
        }

        // 2.按天构建公式取数维度
        List<RetrievalAttFileDateDimension> dimensions = new ArrayList<>();
        // startDate doubles as the loop cursor and both bounds are inclusive: a 3-day range with 2
        // time-sequence objects, each with a version effective throughout, yields 6 dimensions.
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        // startDate ==> endDate
        while (!startDate.isAfter(endDate)) {
            // 只是一个日期，不是时间
            Date date = WTCDateUtils.toDate(startDate);
            for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileTimeSeqBoMap.entrySet()) {
                List<TimeSeqBo<AttFileModel>> value = entry.getValue();
                if (WTCCollections.isEmpty(value)) {
                    continue;
                }
                for (TimeSeqBo<AttFileModel> tmModel : value) {
                    // The version is chosen per day, so a file whose version changes mid-range
                    // gets the matching version's ids on each day; days with no effective version
                    // add nothing.
                    AttFileModel version = tmModel.getVersionByDate(startDate);
                    if (version == null) {
                        continue;
                    }
                    RetrievalAttFileDateDimension dimension = new RetrievalAttFileDateDimension();
                    dimension.setAttFileBoId(version.getBid());
                    dimension.setAttFileId(version.getId());
                    dimension.setEmployeeBoId(version.getEmployeeId());
                    dimension.setDepempBoId(version.getDepempBoid());
                    dimension.setPersonBoId(version.getPersonBoid());
                    dimension.setAttPersonId(version.getAttPersonId());
                    // ownDate is the day converted to a Date, shared by every dimension built for
                    // that day.
                    dimension.setOwnDate(date);
                    dimensions.add(dimension);
                }
            }
            // 增加一天
            startDate = startDate.plusDays(1L);
        }


        // 3.按考勤期间结束日期补充维度
        AttPeriodTable attPeriodTable = (AttPeriodTable) initParams.get("ATT_PERIOD");
        // Second pass: each key's versions are indexed by id so that every attendance period can
        // be matched to the version it references.
        for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileTimeSeqBoMap.entrySet()) {
            List<TimeSeqBo<AttFileModel>> value = entry.getValue();
            if (WTCCollections.isEmpty(value)) {
                continue;
            }
            Map<Long, AttFileModel> attfileMap = new HashMap<>(value.size() * 2);
            for (TimeSeqBo<AttFileModel> tmModel : value) {
                List<AttFileModel> versions = tmModel.getVersions();
                if (versions == null) {
                    continue;
                }
                for (AttFileModel version : versions) {
                    attfileMap.put(version.getId(), version);
                }
            }
            // The period table is looked up with the same key as the file map; keys without
            // periods add nothing.
            List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriodList(entry.getKey());
            if (WTCCollections.isEmpty(perAttPeriodList)) {
                continue;
            }
            for (PerAttPeriod attPeriodModel : perAttPeriodList) {
                if (attPeriodModel == null) {
                    continue;
                }
                Long fileId = attPeriodModel.getFileId();
                if (fileId == null) {
                    continue;
                }
                // A period whose file id is not among this key's versions is skipped, even if that
                // version exists under another key.
                AttFileModel version = attfileMap.get(fileId);
                if (version == null) {
                    continue;
                }
                RetrievalAttFileDateDimension dimension = new RetrievalAttFileDateDimension();
                // Here the file bo id comes from the period, the person fields from the matched
                // version, and the date is the period end, which may fall outside the request
                // range or repeat a day already added by the daily pass.
                dimension.setAttFileBoId(attPeriodModel.getFileBoId());
                dimension.setAttFileId(fileId);
                dimension.setEmployeeBoId(version.getEmployeeId());
                dimension.setDepempBoId(version.getDepempBoid());
                dimension.setPersonBoId(version.getPersonBoid());
                dimension.setAttPersonId(version.getAttPersonId());
                dimension.setOwnDate(attPeriodModel.getPerAttEndDate());
                dimensions.add(dimension);
            }
        }

        // The bean is configured in order: dimensions, then data providers, then formula ids; the
        // id step is skipped when no file referenced a formula.
        FormulaService formulaService = WTCAppContextHelper.getBean(FormulaService.class);
        try {
            formulaService.addRetrievalDimension(dimensions);
            Map<String, DataProvider> dataProviderMap = new TieProviderConfig().initProvider();
            formulaService.setDataProviderMap(dataProviderMap);
            if (CollectionUtils.isNotEmpty(formulaIdList)) {
                formulaService.addFormulaIds(formulaIdList);
            }
        } catch (KDException e) {
            TieMessageStd msg = new TieMessageStd(TieMsgLevel.ERROR, e.getMessage());
            return InitParamResult.success(msg);
        } catch (Exception ex) {
            // Any other exception is logged at warn level and replaced by a fixed localized error
            // text, again passed to success instead of the service.
            LOGGER.warn(ex.getMessage(), ex);
            TieMessageStd msg = new TieMessageStd(TieMsgLevel.ERROR, ResManager.loadKDString("考勤核算公式初始化异常。", "TieInitializerAttFormula_0", "wtc-wtes-business", new Object[0]));
            return InitParamResult.success(msg);
        }

        // Reached only when every configuration step finished without an exception.
        return InitParamResult.success(formulaService);
    }


    @Override
    public String category() {
        return "ATT_FOUMULA_INSTANCE";
    }
}
