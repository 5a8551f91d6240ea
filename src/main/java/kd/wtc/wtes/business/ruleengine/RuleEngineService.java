/*
 * Builds rule-engine input parameters for one attendance person on one date, calls the remote
 * business-rule service through WTCServiceHelper, and reads rule ids or raw values back out of the
 * returned policy results. Three public call paths serve a chain context (TieContextStd), a quota
 * context (QuotaContextStd, which may be null) and a period recalculation context
 * (TieAttPeriodContext). Each path looks up the RuleEngineConf for the plan version and turns its
 * filter conditions into DynamicObjects through the static extractor tables. It then lets an
 * input-parameter extension plugin fill keys it could not resolve, and posts the request. The
 * chain and quota paths cache results per RuleParam in an engine-scoped context variable, so the
 * RuleParam must carry its input map and hash before the lookup. The static tables are filled once
 * in the static initializer and are only read after that.
 */
package kd.wtc.wtes.business.ruleengine;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCRuleEngineSceneEnum;
import kd.sdk.wtc.wtes.business.qte.QteContextExt;
import kd.sdk.wtc.wtp.business.ruleengine.OnGenRuleEngineInputParamEvent;
import kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.constants.ruleengine.RuleEngineConstants;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.ext.core.chain.QteContextExtImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.ext.utils.TiePeriodContextExtUtil;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

public class RuleEngineService {

    private static final Log logger = LogFactory.getLog(RuleEngineService.class);

    /**
     * Keys of the request map sent to the rule service: business app, scene number, business unit
     * number, the list of strategy ids to run, and the input parameter map.
     */
    private static final String BIZ_APP = "bizApp";

    private static final String SCENE_NUMBER = "sceneNumber";

    private static final String BU_NUMBER = "buNumber";

    private static final String EXECUTE_POLICY_IDS = "executePolicyIds";

    private static final String INPUT_PARAMS = "inputParams";

    /**
     * The only response code treated as success; any other code makes each call method throw with
     * the service's error message, even if policy results came back.
     */
    private static final String RESPONSE_CODE_SUCCESS = "200";

    /**
     * Name of the engine-scoped context variable that holds a Map from RuleParam to its policy
     * results; both cacheResult overloads and both cache readers use it.
     */
    private static final String RESULT_MAP = "RESULT_MAP";

    /**
     * These three entity names do three jobs: they are the second segment of a condition param,
     * the keys of map, and the cases getModelByName switches on.
     */
    private static final String WTP_ATTFILE = "wtp_attfilebase";

    private static final String WTP_ATTPERSON = "wtp_attendperson";

    private static final String WTP_DEPEMPJOB = "wtp_depempjob";

    /**
     * 存放实体名称对照关系
     */
    private static final Map<String, String> modelNameMap = Maps.newHashMapWithExpectedSize(10);

    /**
     * Maps an entity name to its field-extractor table. Each extractor takes what getModelByName
     * returns for that entity: an ArgumentWrapper for the file and job entities, a bare
     * AttendPersonModel for the person entity.
     */
    private static final Map<String, Map<String, Function<Object, Object>>> map = Maps
            .newHashMapWithExpectedSize(10);

    /**
     * 考勤档案
     */
    private static final Map<String, Function<Object, Object>> attfileMap = Maps.newHashMapWithExpectedSize(10);

    /**
     * 员工信息
     */
    private static final Map<String, Function<Object, Object>> attpersonMap = Maps.newHashMapWithExpectedSize(10);

    /**
     * 任职信息
     */
    private static final Map<String, Function<Object, Object>> empJobMap = Maps.newHashMapWithExpectedSize(10);

    static {
        // Each put pairs a field name with an extractor. Where the field is a reference,
        // modelNameMap records the entity used to wrap its id as an id-only DynamicObject.
        // modelNameMap is keyed by field name alone, so a name used by two entities shares one
        // entry. number has no entry at all, so it is always set as a raw value.
        attfileMap.put("number", ele -> ((ArgumentWrapper) ele).attFileModel.getNumber());
        // The attendance mode depends on the date, so it is read with the wrapper's localDate; the
        // other file fields ignore the date.
        attfileMap.put("mode", ele -> ((ArgumentWrapper) ele).attFileModel.getAttMode(((ArgumentWrapper) ele).localDate).getCode());
        attfileMap.put("adminorg", ele -> ((ArgumentWrapper) ele).attFileModel.getAdminOrgId());
        modelNameMap.put("adminorg", "haos_adminorghr");
        attfileMap.put("org", ele -> ((ArgumentWrapper) ele).attFileModel.getOrgId());
        modelNameMap.put("org", "bos_org");
        attfileMap.put("affiliateadminorg", ele -> ((ArgumentWrapper) ele).attFileModel.getAffiliateAdminOrgBid());
        modelNameMap.put("affiliateadminorg", "haos_adminorghr");
        attfileMap.put("ismanaged", ele -> ((ArgumentWrapper) ele).attFileModel.isManaged());
        attfileMap.put("dependency", ele -> ((ArgumentWrapper) ele).attFileModel.getDependencyId());
        modelNameMap.put("dependency", "bd_country");
        attfileMap.put("dependencytype", ele -> ((ArgumentWrapper) ele).attFileModel.getDependencyType());
        modelNameMap.put("dependencytype", "hbss_depcytype");
        attfileMap.put("empgroup", ele -> ((ArgumentWrapper) ele).attFileModel.getEmpGroup());
        modelNameMap.put("empgroup", "hbss_empgroup");
        attfileMap.put("atttag", ele -> ((ArgumentWrapper) ele).attFileModel.getAttTagId());
        modelNameMap.put("atttag", "wtbd_attendtag");
        attfileMap.put("workplace", ele -> ((ArgumentWrapper) ele).attFileModel.getWorkplace());
        modelNameMap.put("workplace", "hbss_workplace");
        // 员工信息
        attpersonMap.put("nationality", ele -> ((AttendPersonModel) ele).getPerNonTsProp() == null ? null : (((AttendPersonModel) ele).getPerNonTsProp().getNationality()));
        modelNameMap.put("nationality", "hbss_nationality");
        // Person extractors cast straight to AttendPersonModel and return null when the nested
        // property, employee or job-relation object is absent, so a missing part yields a null
        // value instead of an exception.
        attpersonMap.put("marriagestatus", ele -> ((AttendPersonModel) ele).getPerTsProp() == null ? null : (((AttendPersonModel) ele).getPerTsProp().getMarriageStatus()));
        modelNameMap.put("marriagestatus", "hbss_marriagestatus");
        attpersonMap.put("laborreltype", ele -> ((AttendPersonModel) ele).getEmployee() == null ? null : (((AttendPersonModel) ele).getEmployee().getLaborRelType()));
        modelNameMap.put("laborreltype", "hbss_laborreltype");
        attpersonMap.put("laborrelstatus", ele -> ((AttendPersonModel) ele).getEmployee() == null ? null : (((AttendPersonModel) ele).getEmployee().getLaborRelStatus()));
        modelNameMap.put("laborrelstatus", "hbss_laborrelstatus");
        attpersonMap.put("joblevel", ele -> ((AttendPersonModel) ele).getEmpJobRel() == null ? null : (((AttendPersonModel) ele).getEmpJobRel().getJobLevel()));
        modelNameMap.put("joblevel", "hbjm_joblevelhr");
        attpersonMap.put("jobgrade", ele -> ((AttendPersonModel) ele).getEmpJobRel() == null ? null : (((AttendPersonModel) ele).getEmpJobRel().getJobGrade()));
        modelNameMap.put("jobgrade", "hbjm_jobgradehr");
        attpersonMap.put("number", ele -> ((AttendPersonModel) ele).getEmployee() == null ? null : (((AttendPersonModel) ele).getEmployee().getEmpNumber()));
        attpersonMap.put("gender", ele -> ((AttendPersonModel) ele).getPerNonTsProp() == null ? null : (((AttendPersonModel) ele).getPerNonTsProp().getGender()));
        modelNameMap.put("gender", "hbss_sex");
        // 任职信息
        empJobMap.put("posstatus", ele -> getDepemp((ArgumentWrapper) ele) == null ? null : getDepemp((ArgumentWrapper) ele).getPosStatus());
        modelNameMap.put("posstatus", "hbss_poststate");
        // Position status, type and primary flag come from the person's position-org relation,
        // with getDepemp called twice per value. Position, company and job come from the wrapper's
        // file model instead and are null when that model is null.
        empJobMap.put("postype", ele -> getDepemp((ArgumentWrapper) ele) == null ? null : getDepemp((ArgumentWrapper) ele).getPosType());
        modelNameMap.put("postype", "hbss_postype");
        empJobMap.put("isprimary", ele -> getDepemp((ArgumentWrapper) ele) == null ? null : getDepemp((ArgumentWrapper) ele).getIsPrimary());
        empJobMap.put("position", ele -> ((ArgumentWrapper) ele).attFileModel == null ? null :(((ArgumentWrapper) ele).attFileModel.getPositionId()));
        modelNameMap.put("position", "hbpm_positionhr");
        empJobMap.put("company", ele -> ((ArgumentWrapper) ele).attFileModel == null ? null : (((ArgumentWrapper) ele).attFileModel.getCompanyId()));
        modelNameMap.put("company", "haos_adminorghr");
        empJobMap.put("job", ele -> ((ArgumentWrapper) ele).attFileModel == null ? null : (((ArgumentWrapper) ele).attFileModel.getJobId()));
        modelNameMap.put("job", "hbjm_jobhr");

        // Registering under the entity names is what lets getInputParaMap find a table from the
        // second segment of a condition param.
        map.put(WTP_ATTFILE, attfileMap);
        map.put(WTP_ATTPERSON, attpersonMap);
        map.put(WTP_DEPEMPJOB, empJobMap);
    }

    /**
     * Only static methods are offered; the class is never instantiated.
     */
    private RuleEngineService() {
    }

    /**
     * 获取任职经历信息
     *
     * @param ele ArgumentWrapper信息
     * @return EmpPosOrgRel 任职经历信息
     */
    private static EmpPosOrgRel getDepemp(ArgumentWrapper ele) {
        // Reads the wrapper's attendPersonModel directly, so the wrapper must have one set for the
        // job extractors that call this.
        return ele.attendPersonModel.getEmpPosOrgRel();
    }

    /**
     * 动态平台包装主档的一些固定字段
     *
     * @param id        主档信息
     * @param modelName 实体名称
     * @return DynamicObject 固定字段信息
     */
    private static DynamicObject getDynamicObject(Long id, String modelName) {
        // Reference values reach the rule engine as an empty DynamicObject of the field's entity
        // type carrying only its id. The id is set exactly as passed, so a null value from an
        // extractor becomes an object with a null id.
        DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(modelName));
        dynamicObject.set("id", id);
        return dynamicObject;
    }

    /**
     * 规则引擎调用，使用活动上下文
     *
     * @param ruleParam 规则引擎入参
     * @param context   上下文
     * @return 匹配结果
     */
    public static List<PolicyResult> callRuleEngine(RuleParam ruleParam, TieContextStd context) {
        // The config is resolved first, so a missing config fails before any input is built. The
        // error names the scene plan when one is set, otherwise the plan version id.
        logger.debug("callRuleEngine start");
        RuleEngineConf ruleEngineConf = getConfig(ruleParam, context);
        if (null == ruleEngineConf) {
            if (!HRStringUtils.isEmpty(ruleParam.getScenePlanName())) {
                throw new WtesException(ValiteKDStringUtil.noRuleEngine(ruleParam.getScenePlanName()));
            }
            throw new WtesException(ResManager.loadKDString("找不到方案版本id[{0}]对应的规则引擎配置。", "RuleEngineService_0", "wtc-wtes-business", ruleParam.getPlanVersionId()));
        }

        // The request carries the biz app, the scene number, the config's business unit number, a
        // one-element list with the config's strategy id, and the input map.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put(BIZ_APP, ruleParam.getBizApp());
        requestMap.put(SCENE_NUMBER, ruleParam.getSceneNumber());
        // Inputs are built before the cache lookup because the cache key is the RuleParam itself,
        // and this call stores the input map and its hash on it. As a result the inputs, and any
        // extension plugin, are built again on every call, even on a cache hit.
        ruleParam.setInputParaMap(getInputParaMap(ruleEngineConf, context, ruleParam));

        requestMap.put(BU_NUMBER, ruleEngineConf.getBuNumber());
        requestMap.put(EXECUTE_POLICY_IDS, Collections.singletonList(ruleEngineConf.getStrategyId()));
        requestMap.put(INPUT_PARAMS, ruleParam.getInputParaMap());

        // 优先使用缓存中的结果
        List<PolicyResult> resultList = getRuleIdFromCache(ruleParam, context);
        // Any non-null cached list, empty ones included, is returned without calling the service.
        if (resultList != null) {
            logger.debug("ruleParam = {}", requestMap);
            logger.debug("resultList = {}", resultList);
            return resultList;
        }
        logger.debug("ruleParam = {}", requestMap);
        SceneResult sceneResult;
        try {
            // The call goes to the brm app's rule service through the HRMP bridge. Any failure in
            // the call or in converting the response to a SceneResult is logged and rethrown
            // wrapped in WtesException.
            Map<String, Object> responseMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});
            sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        } catch (Exception ex) {
            logger.warn("callRuleEngine error ", ex);
            throw new WtesException(ex);
        }
        logger.debug("sceneResult = {}", sceneResult);
        // A response code other than 200 throws with the service's message.
        if (!RESPONSE_CODE_SUCCESS.equals(sceneResult.getResponseCode())) {
            throw new WtesException(sceneResult.getErrorMsg());
        }

        resultList = sceneResult.getPolicyResults();

        // Stores the list under this RuleParam for later calls in the same engine scope; with no
        // context nothing is kept.
        cacheResult(context, ruleParam, resultList);
        logger.debug("callRuleEngine end");
        return resultList;
    }

    /**
     * 规则引擎调用,用于额度管理
     *
     * @param ruleParam        规则引擎入参
     * @param context          上下文
     * @param chainDate        日期
     * @param fileBoId         档案BoId
     * @return 返回计算结果
     */
    public static List<PolicyResult> callQtRuleEngine(RuleParam ruleParam, QuotaContextStd context, LocalDate chainDate, Long fileBoId) {
        // Unlike the chain path, missing rule-engine metadata yields an empty list instead of an
        // error. A missing config for the plan version still throws.
        logger.debug("callRuleEngine start");

        RuleEngineMetaData ruleEngineMetaData = null;
        // With a context, the metadata comes from its RULE_ENGINE init param; without one, from
        // the RuleParam's own init params, if it has any.
        if (context != null) {
            ruleEngineMetaData = (RuleEngineMetaData) context.getInitParam("RULE_ENGINE");
        } else {
            Map<String, Object> initParams = ruleParam.getInitParams();
            if (initParams != null) {
                ruleEngineMetaData = (RuleEngineMetaData) initParams.get("RULE_ENGINE");
            }
        }

        if (ruleEngineMetaData == null) {
            logger.warn("ruleEngineMetaData is null");
            return Collections.emptyList();
        }

        // The config is chosen by the RuleParam's plan version id.
        RuleEngineConf ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());
        if (null == ruleEngineConf) {
            if (!HRStringUtils.isEmpty(ruleParam.getScenePlanName())) {
                throw new WtesException(ValiteKDStringUtil.noRuleEngine(ruleParam.getScenePlanName()));
            }
            throw new WTCBizException(ResManager.loadKDString("找不到方案版本id[{0}]对应的规则引擎配置。", "RuleEngineService_0",
                    "wtc-wtes-business", ruleParam.getPlanVersionId()));
        }

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put(BIZ_APP, ruleParam.getBizApp());
        requestMap.put(SCENE_NUMBER, ruleParam.getSceneNumber());
        // chainDate sets the date used to resolve models for the conditions. fileBoId is only
        // passed on to the extension event's context view.
        ruleParam.setInputParaMap(getInputParaMap(ruleEngineConf, context, ruleParam, chainDate, fileBoId));

        requestMap.put(BU_NUMBER, ruleEngineConf.getBuNumber());
        requestMap.put(EXECUTE_POLICY_IDS, Collections.singletonList(ruleEngineConf.getStrategyId()));
        requestMap.put(INPUT_PARAMS, ruleParam.getInputParaMap());

        // The cache is only read when a context exists; without one, every call reaches the
        // service and cacheResult keeps nothing.
        Map<RuleParam, List<PolicyResult>> cacheMap = null;
        if (context != null) {
            cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable(RESULT_MAP, VScope.ENGINE);
        }

        // 优先使用缓存中的结果
        List<PolicyResult> resultList = new ArrayList<>(16);
        // The empty list set just above is replaced by the cache lookup here, and later by the
        // service result.
        if (cacheMap != null) {
            resultList = cacheMap.get(ruleParam);
            if (resultList != null) {
                logger.debug("ruleParam = {}", requestMap);
                logger.debug("resultList = {}", resultList);
                return resultList;
            }
        }
        logger.debug("ruleParam = {}", requestMap);
        SceneResult sceneResult;
        try {
            Map<String, Object> responseMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});
            sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        } catch (Exception ex) {
            logger.warn("callRuleEngine error ", ex);
            throw new WtesException(ex);
        }

        logger.debug("sceneResult = {}", sceneResult);
        if (!RESPONSE_CODE_SUCCESS.equals(sceneResult.getResponseCode())) {
            throw new WtesException(sceneResult.getErrorMsg());
        }

        resultList = sceneResult.getPolicyResults();

        // Calls the quota overload of cacheResult, which, like the chain one, skips a null
        // context.
        cacheResult(context, ruleParam, resultList);
        logger.debug("callRuleEngine end");
        return resultList;
    }

    /**
     * 获取规则引擎配置
     *
     * @param ruleParam 规则引擎入参
     * @param context   上下文
     * @return 规则引擎配置
     */
    private static RuleEngineConf getConfig(RuleParam ruleParam, TieContextStd context) {
        // A chain context supplies the metadata through ContextUtil. Without a context, the
        // RuleParam's init params must hold it under RULE_ENGINE. The method returns null when
        // neither source yields a config, and callRuleEngine turns that into an exception.
        RuleEngineConf ruleEngineConf = null;
        if (context != null) {
            //策略匹配链环境
            RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
            ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());
        } else {
            Map<String, Object> initParams = ruleParam.getInitParams();
            if (initParams != null) {
                //活动交互环境
                RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) initParams.get("RULE_ENGINE");
                ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());
            } else {
                // With neither a context nor init params there is nothing to look up, so null is
                // returned.
                logger.warn("initParams is null");
            }
        }
        return ruleEngineConf;
    }

    /**
     * 补算匹配时使用此接口
     *
     * @param ruleParam            规则入参
     * @param tieAttPeriodContext  补算上下文
     * @param perAttPeriod         填充补算参数的数据
     * @return 匹配结果
     */
    public static List<PolicyResult> callRuleEngine(RuleParam ruleParam, TieAttPeriodContext tieAttPeriodContext, PerAttPeriod perAttPeriod) {
        // Period recalculation takes its metadata straight from the period context and never
        // caches, so every call reaches the service.
        logger.debug("callRuleEngine start");
        RuleEngineMetaData ruleEngineMetaData = tieAttPeriodContext.getRuleEngineMetaData();
        RuleEngineConf ruleEngineConf = ruleEngineMetaData.getRuleEngineConfByPlanId(ruleParam.getPlanVersionId());
        if (null == ruleEngineConf) {
            throw new WTCBizException(ResManager.loadKDString("找不到方案版本id[{0}]对应的规则引擎配置。", "RuleEngineService_0",
                    "wtc-wtes-business", ruleParam.getPlanVersionId()));
        }

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put(BIZ_APP, ruleParam.getBizApp());
        requestMap.put(SCENE_NUMBER, ruleParam.getSceneNumber());
        // Inputs are built from the period context and the period unit instead of a chain context.
        ruleParam.setInputParaMap(getInputParaMap(ruleEngineConf, ruleParam, tieAttPeriodContext, perAttPeriod));

        requestMap.put(BU_NUMBER, ruleEngineConf.getBuNumber());
        requestMap.put(EXECUTE_POLICY_IDS, Collections.singletonList(ruleEngineConf.getStrategyId()));
        requestMap.put(INPUT_PARAMS, ruleParam.getInputParaMap());

        logger.debug("ruleParam = {}", requestMap);
        SceneResult sceneResult;
        try {
            Map<String, Object> responseMap = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});
            sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        } catch (Exception ex) {
            logger.warn("callRuleEngine error ", ex);
            throw new WtesException(ex);
        }
        logger.debug("sceneResult = {}", sceneResult);
        if (!RESPONSE_CODE_SUCCESS.equals(sceneResult.getResponseCode())) {
            throw new WtesException(sceneResult.getErrorMsg());
        }

        List<PolicyResult> resultList = sceneResult.getPolicyResults();
        logger.debug("callRuleEngine end");

        return resultList;
    }

    /**
     * 计算入参
     *
     * @param ruleEngineConf             规则引擎配置
     * @param context                    执行上下文
     * @param ruleParam                  入参
     * @return  结果
     */
    private static Map<String, Object> getInputParaMap(RuleEngineConf ruleEngineConf, TieContextStd context, RuleParam ruleParam) {
        // Walks every condition of every filter group. Each param is split on dots into
        // identifier, entity name and field name. Resolved fields are set on one DynamicObject per
        // identifier, which goes into inputParaMap under that identifier; unresolved params become
        // extension keys for the plugin. hashCodeMap maps identifier plus field to the string form
        // of each value, and its hashCode is stored on the RuleParam.
        Map<String, Object> inputParaMap = new HashMap<>(16);
        List<AccessDto> filterConditionDtoList = ruleEngineConf.getFilterConditionDtoList();

        // Holds one DynamicObject per identifier; the first condition seen for an identifier fixes
        // that object's entity type.
        Map<String, DynamicObject> dynamicObjectMap = Maps.newHashMapWithExpectedSize(16);
        // Example: for identifier a, field org and value 100L, the entry stored is key "aorg" with
        // value "100".
        Map<String, String> hashCodeMap = Maps.newHashMapWithExpectedSize(16);

        Set<String> extendKeys = new HashSet<>(4);
        boolean extendFlag = false;
        for (AccessDto filterCondition : filterConditionDtoList) {
            List<ConditionDto> conditionList = filterCondition.getConditionList();
            // A null or empty condition list in any group aborts the whole build with an
            // exception.
            checkConditionList(ruleParam, conditionList);
            for (ConditionDto conditionDto : conditionList) {
                String param = conditionDto.getParam();
                String paramType = conditionDto.getParamType();
                // Example: "a.b.c" gives identifier a, entity b and field c; a two-part param such
                // as "a.b" has no field segment.
                String[] split = param.split("\\.");
                // Two-part params are only allowed in scenes listed in WTCRuleEngineSceneEnum; in
                // any other scene they are rejected as malformed.
                if (split.length < 3 && null == WTCRuleEngineSceneEnum.getPlanEnumByNumber(ruleParam.getSceneNumber())) {
                    throw new WtesBizException(ResManager.loadKDString("条件表达式格式错误。", "RuleEngineService_2", "wtc-wtes-business"));
                }
                // In those scenes the first segment alone becomes the extension key, so "p.q"
                // yields the key p.
                if (split.length < 3 && null != WTCRuleEngineSceneEnum.getPlanEnumByNumber(ruleParam.getSceneNumber())) {
                    // 支持扩展的场景下，作为扩展key处理
                    extendFlag = true;
                    extendKeys.add(split[0]);
                    continue;
                }
                String identify = split[0];
                // An identifier outside INPUT_PARAM_IDENTIFY_SET is left to the plugin. By this
                // point the param has at least three parts, so the key is the first and third
                // segments joined by a dot: "p.q.r" gives "p.r".
                if (!RuleEngineConstants.INPUT_PARAM_IDENTIFY_SET.contains(identify)) {
                    extendFlag = true;
                    // 不在标识集合中的作为扩展key
                    extendKeys.add(split.length < 3 ? split[0] : split[0] + "." + split[2]);
                    continue;
                }

                String modelName = split[1];
                String fieldName = split[2];
                // The second segment must be one of the three registered entity names; for any
                // other name map.get returns null and the later lookup on it fails.
                Map<String, Function<Object, Object>> functionMap = map.get(modelName);
                DynamicObject mainDynamicObject = dynamicObjectMap.get(identify);
                // The object is created and remembered before the field check, but it only reaches
                // inputParaMap once some field of this identifier has been set.
                if (null == mainDynamicObject) {
                    mainDynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(modelName));
                    dynamicObjectMap.put(identify, mainDynamicObject);
                }
                Object field = functionMap.get(fieldName);
                // A field with no extractor in the entity's table is also passed to the plugin,
                // keyed identifier.field.
                if (HRObjectUtils.isEmpty(field)) {
                    extendFlag = true;
                    extendKeys.add(split[0] + "." + split[2]);
                    continue;
                }
                // The model is fetched again for every condition. Its person, date and data
                // sources come from the context when present, otherwise from the RuleParam.
                Object value = functionMap.get(fieldName).apply(getModelByName(context, modelName, ruleParam));

                // For a dynamicObject param the extractor must return a Long id or null; it is
                // wrapped as an object of the entity that modelNameMap gives for the field name.
                // Other param types are set exactly as returned.
                if ("dynamicObject".equals(paramType)) {
                    mainDynamicObject.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
                } else {
                    mainDynamicObject.set(fieldName, value);
                }
                // String.valueOf turns a null value into "null", so absent values still take part
                // in the hash.
                hashCodeMap.put(identify + fieldName, String.valueOf(value));
                inputParaMap.put(identify, mainDynamicObject);
            }
        }

        // The plugin step runs only if at least one extension key was found, and it may add
        // entries to hashCodeMap.
        if (extendFlag) {
            genInputParamExtend(inputParaMap, hashCodeMap, ruleParam, context, extendKeys);
        }
        // The hash is taken after the extension step, so values supplied by the plugin are part of
        // it.
        ruleParam.setInputParaMapHashCode(hashCodeMap.hashCode());
        return inputParaMap;
    }

    /**
     * 校验条件列表
     *
     * @param ruleParam     入参
     * @param conditionList 条件列表
     */
    private static void checkConditionList(RuleParam ruleParam, List<ConditionDto> conditionList) {
        // Null and empty lists are treated the same. The message names the scene plan when one is
        // set, otherwise the plan version id.
        if (conditionList == null || conditionList.isEmpty()) {
            if (!HRStringUtils.isEmpty(ruleParam.getScenePlanName())) {
                throw new WtesException(ResManager.loadKDString("该考勤档案下规则引擎为“{0}”中的规则缺失或不完善，请联系管理员处理。",
                        "RuleEngineService_5", "wtc-wtes-business", ruleParam.getScenePlanName()));
            }
            throw new WtesException(ResManager.loadKDString("该考勤档案下规则方案版本ID为“{0}”的规则引擎下的规则缺失或不完善，请联系管理员处理。",
                    "RuleEngineService_4", "wtc-wtes-business", ruleParam.getPlanVersionId()));
        }
    }

    /**
     * 生成扩展入参，活动上下文使用
     *
     * @param inputParaMap  返回的inputParam
     * @param hashCodeMap   入参的hashcode
     * @param ruleParam     入参
     * @param context       活动上下文
     * @param extendKeys    扩展key集合
     */
    private static void genInputParamExtend(Map<String, Object> inputParaMap, Map<String, String> hashCodeMap,
                                            RuleParam ruleParam, TieContextStd context, Set<String> extendKeys)  {
        // Without a chain context there is no plugin to ask, so the extension keys stay unfilled.
        if (null == context) {
            // 无上下文时不处理
            return;
        }
        // Only scenes in WTCRuleEngineSceneEnum accept extension input; for any other scene the
        // collected keys are ignored.
        if (null == WTCRuleEngineSceneEnum.getPlanEnumByNumber(ruleParam.getSceneNumber())) {
            // 场景不支持扩展时不处理
            return;
        }
        // The plugin is looked up on the context by the plugin interface's fully qualified class
        // name.
        WTCPluginProxy<RuleEngineInputParamExtPlugin> inputParamExtPlugin =
                (WTCPluginProxy<RuleEngineInputParamExtPlugin>) ContextExtUtil.getExtPlugin(context, "kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin");
        // Both a null proxy and a proxy with no plugin behind it lead to the warning branch.
        if (inputParamExtPlugin != null && inputParamExtPlugin.hasPlugin()) {
            //固定属性使用动态平台包装传入
            genInputParamFullProperties(inputParaMap, context, ruleParam);
            // Each extension key starts out mapped to null in the map handed to the plugin.
            Map<String, Object> extendMap = new HashMap<>(extendKeys.size());
            for (String extendKey : extendKeys) {
                extendMap.put(extendKey, null);
            }

            // The event carries the chain date as a Date, the scene number, the plan version, the
            // live input map, the allowed keys, the extend map and the context's extension view.
            OnGenRuleEngineInputParamEvent param = new OnGenRuleEngineInputParamEvent(WTCDateUtils.toDate(context.getChainDate()), ruleParam.getSceneNumber()
                    , ruleParam.getPlanVersionId(), inputParaMap, extendKeys, extendMap, ContextExtUtil.getTieContextExt(context));
            // Debug logging names each plugin class before its onGenInputParam runs on the same
            // event object.
            inputParamExtPlugin.invokeReplace(extPlugin -> {
                if (logger.isDebugEnabled()) {
                    logger.debug("RuleEngineInputParamExtPlugin,调用扩展类：{}", extPlugin.getClass().getName());
                }
                extPlugin.onGenInputParam(param);
            });
            //处理扩展字段
            for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
                // Every key left in the event's extend map must be one of the collected extension
                // keys, and the first one outside that set throws. This check runs in full before
                // the next loop, so a rejected key leaves hashCodeMap unchanged.
                if (!extendKeys.contains(entry.getKey())) {
                    throw new KDBizException(ResManager.loadKDString("扩展入参字段“{0}”超出规则引擎扩展字段限制。", "RuleEngineService_1", "wtc-wtes-business", entry.getKey()));
                }
            }
            for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
                // Extension values enter the hash as strings, with a null value becoming "null".
                hashCodeMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }

        } else {
            // With no plugin, only a warning is logged and the extension keys stay unresolved.
            if (logger.isWarnEnabled()) {
                logger.warn("RuleEngineInputParamExtPlugin,未实现扩展类。");
            }
        }
    }

    /**
     * 计算入参
     * 动态平台包装主档的一些固定字段
     *
     * @param inputParaMap 入参
     * @param context      上下文
     * @param ruleParam    计算参数
     */
    private static void genInputParamFullProperties(Map<String, Object> inputParaMap, TieContextStd context, RuleParam ruleParam) {
        // 考勤档案
        DynamicObject attFileDy = (DynamicObject) inputParaMap.get(WTP_ATTFILE);
        // The lookup uses the entity name as its key, so an object that the condition loop built
        // under an identifier equal to this name is reused and filled further.
        if (null == attFileDy) {
            attFileDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(WTP_ATTFILE));
            inputParaMap.put(WTP_ATTFILE, attFileDy);
        }
        // The model for the file entity is an ArgumentWrapper holding the file model and the chain
        // date.
        ArgumentWrapper attFileWrapper = (ArgumentWrapper) getModelByName(context, WTP_ATTFILE, ruleParam);
        Map<String, Function<Object, Object>> attFileFunctionMap = map.get(WTP_ATTFILE);
        // Every name in INPUT_PARAM_ATTFILE_SET needs an extractor in the file table, or get
        // returns null and apply fails. Fields with an entity in modelNameMap are wrapped as
        // id-only objects, so their value must be a Long; the rest are set raw.
        for (String fieldName : RuleEngineConstants.INPUT_PARAM_ATTFILE_SET) {
            Object value = attFileFunctionMap.get(fieldName).apply(attFileWrapper);
            if (HRObjectUtils.isEmpty(modelNameMap.get(fieldName))) {
                attFileDy.set(fieldName, value);
            } else {
                attFileDy.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
            }
        }

        // 员工信息
        DynamicObject attPersonDy = (DynamicObject) inputParaMap.get(WTP_ATTPERSON);
        if (null == attPersonDy) {
            attPersonDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(WTP_ATTPERSON));
            inputParaMap.put(WTP_ATTPERSON, attPersonDy);
        }
        // The person entity's model is a bare AttendPersonModel, matching the casts in
        // attpersonMap.
        AttendPersonModel personModel = (AttendPersonModel) getModelByName(context, WTP_ATTPERSON, ruleParam);
        Map<String, Function<Object, Object>> personFunctionMap = map.get(WTP_ATTPERSON);
        // The same wrapping rule applies: each name in INPUT_PARAM_ATTERSON_SET needs an extractor
        // in the person table.
        for (String fieldName : RuleEngineConstants.INPUT_PARAM_ATTERSON_SET) {
            Object value = personFunctionMap.get(fieldName).apply(personModel);
            if (HRObjectUtils.isEmpty(modelNameMap.get(fieldName))) {
                attPersonDy.set(fieldName, value);
            } else {
                attPersonDy.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
            }
        }

        // 任职信息
        DynamicObject depEmpDy = (DynamicObject) inputParaMap.get(WTP_DEPEMPJOB);
        if (null == depEmpDy) {
            depEmpDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(WTP_DEPEMPJOB));
            inputParaMap.put(WTP_DEPEMPJOB, depEmpDy);
        }
        // The job entity's wrapper carries the file model, the person model and the date, because
        // its extractors read from both models.
        ArgumentWrapper depEmpWrapper = (ArgumentWrapper) getModelByName(context, WTP_DEPEMPJOB, ruleParam);
        Map<String, Function<Object, Object>> depEmpFunctionMap = map.get(WTP_DEPEMPJOB);
        for (String fieldName : RuleEngineConstants.INPUT_PARAM_EMPJOB_SET) {
            Object value = depEmpFunctionMap.get(fieldName).apply(depEmpWrapper);
            if (HRObjectUtils.isEmpty(modelNameMap.get(fieldName))) {
                depEmpDy.set(fieldName, value);
            } else {
                depEmpDy.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
            }
        }
    }

    /**
     * 计算入参
     * 动态平台包装主档的一些固定字段 (补算入参)
     *
     * @param inputParaMap 入参
     * @param periodContext      补算上下文
     * @param perAttPeriod       补算单元数据
     */
    private static void genInputParamFullProperties(Map<String, Object> inputParaMap, TieAttPeriodContext periodContext, PerAttPeriod perAttPeriod) {
        // 考勤档案
        DynamicObject attFileDy = (DynamicObject) inputParaMap.get(WTP_ATTFILE);
        // Does the same filling as the chain version, but takes its models from the period context
        // for the given period unit.
        if (null == attFileDy) {
            attFileDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(WTP_ATTFILE));
            inputParaMap.put(WTP_ATTFILE, attFileDy);
        }
        // The date used here is the one the period context derives from the period unit and its
        // file model.
        ArgumentWrapper attFileWrapper = (ArgumentWrapper) getModelByName(periodContext, WTP_ATTFILE, perAttPeriod);
        Map<String, Function<Object, Object>> attFileFunctionMap = map.get(WTP_ATTFILE);
        for (String fieldName : RuleEngineConstants.INPUT_PARAM_ATTFILE_SET) {
            Object value = attFileFunctionMap.get(fieldName).apply(attFileWrapper);
            if (HRObjectUtils.isEmpty(modelNameMap.get(fieldName))) {
                attFileDy.set(fieldName, value);
            } else {
                attFileDy.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
            }
        }

        // 员工信息
        DynamicObject attPersonDy = (DynamicObject) inputParaMap.get(WTP_ATTPERSON);
        if (null == attPersonDy) {
            attPersonDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(WTP_ATTPERSON));
            inputParaMap.put(WTP_ATTPERSON, attPersonDy);
        }
        AttendPersonModel personModel = (AttendPersonModel) getModelByName(periodContext, WTP_ATTPERSON, perAttPeriod);
        Map<String, Function<Object, Object>> personFunctionMap = map.get(WTP_ATTPERSON);
        for (String fieldName : RuleEngineConstants.INPUT_PARAM_ATTERSON_SET) {
            Object value = personFunctionMap.get(fieldName).apply(personModel);
            if (HRObjectUtils.isEmpty(modelNameMap.get(fieldName))) {
                attPersonDy.set(fieldName, value);
            } else {
                attPersonDy.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
            }
        }

        // 任职信息
        DynamicObject depEmpDy = (DynamicObject) inputParaMap.get(WTP_DEPEMPJOB);
        if (null == depEmpDy) {
            depEmpDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(WTP_DEPEMPJOB));
            inputParaMap.put(WTP_DEPEMPJOB, depEmpDy);
        }
        ArgumentWrapper depEmpWrapper = (ArgumentWrapper) getModelByName(periodContext, WTP_DEPEMPJOB, perAttPeriod);
        Map<String, Function<Object, Object>> depEmpFunctionMap = map.get(WTP_DEPEMPJOB);
        for (String fieldName : RuleEngineConstants.INPUT_PARAM_EMPJOB_SET) {
            Object value = depEmpFunctionMap.get(fieldName).apply(depEmpWrapper);
            if (HRObjectUtils.isEmpty(modelNameMap.get(fieldName))) {
                depEmpDy.set(fieldName, value);
            } else {
                depEmpDy.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
            }
        }
    }

    /**
     * 生成扩展入参，额度管理使用
     *
     * @param inputParaMap  入参
     * @param hashCodeMap   入参hashcode
     * @param ruleParam     计算入参
     * @param context       额度上下文
     * @param extendKeys    扩展key集合
     * @param fileBoId      档案BoId
     */
    private static void genInputParamExtend(Map<String, Object> inputParaMap, Map<String, String> hashCodeMap,
                                            RuleParam ruleParam, QuotaContextStd context, Set<String> extendKeys, Long fileBoId) {
        // Only the quota scene number takes extension input; any other scene returns with the keys
        // unfilled.
        if (!RuleEngineEnum.qt.getSceneNumber().equals(ruleParam.getSceneNumber())) {
            // 目前只支持额度场景
            return;
        }
        QuotaExtPluginHolder extPluginMap;
        // The plugin holder comes from the context's QT_EXT_PLUGIN init param, or from the
        // RuleParam's init params when there is no context.
        if (context == null) {
            extPluginMap = (QuotaExtPluginHolder) ruleParam.getInitParams().get("QT_EXT_PLUGIN");
        } else {
            extPluginMap = (QuotaExtPluginHolder) context.getInitParam("QT_EXT_PLUGIN");
        }
        WTCPluginProxy<RuleEngineInputParamExtPlugin> inputParamExtPlugin =
                (WTCPluginProxy<RuleEngineInputParamExtPlugin>) extPluginMap.getPlugin("kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin");
        // As in the chain path, a null proxy or one with no plugin only logs a warning.
        if (inputParamExtPlugin != null && inputParamExtPlugin.hasPlugin()) {
            //固定属性使用动态平台包装传入
            genInputParamFullProperties(inputParaMap, context, ruleParam);
            Map<String, Object> extendMap = new HashMap<>(extendKeys.size());
            for (String extendKey : extendKeys) {
                extendMap.put(extendKey, null);
            }
            // The event's context view is built from the quota context (which may be null), the
            // RuleParam and the file BoId.
            QteContextExt quotaContextStd = new QteContextExtImpl(context, ruleParam, fileBoId);
            // The event date comes from the context when present, otherwise from the RuleParam.
            LocalDate chainDate = context != null ? context.getChainDate() : ruleParam.getChainDate();
            OnGenRuleEngineInputParamEvent param = new OnGenRuleEngineInputParamEvent(WTCDateUtils.toDate(chainDate), ruleParam.getSceneNumber()
                    , ruleParam.getPlanVersionId(), inputParaMap, extendKeys, extendMap, quotaContextStd);
            inputParamExtPlugin.invokeReplace(extPlugin -> {
                if (logger.isDebugEnabled()) {
                    logger.debug("RuleEngineInputParamExtPlugin,调用扩展类：{}", extPlugin.getClass().getName());
                }
                extPlugin.onGenInputParam(param);
            });
            //处理扩展字段
            for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
                if (!extendKeys.contains(entry.getKey())) {
                    throw new KDBizException(ResManager.loadKDString("扩展入参字段“{0}”超出规则引擎扩展字段限制。", "RuleEngineService_1", "wtc-wtes-business", entry.getKey()));
                }
            }
            for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
                hashCodeMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }

        } else {
            if (logger.isWarnEnabled()) {
                logger.warn("RuleEngineInputParamExtPlugin,未实现扩展类。");
            }
        }
    }

    /**
     * 计算入参
     * 动态平台包装主档的一些固定字段
     *
     * @param inputParaMap 入参
     * @param context      上下文
     * @param ruleParam    计算参数
     */
    private static void genInputParamFullProperties(Map<String, Object> inputParaMap, QuotaContextStd context, RuleParam ruleParam) {
        // 考勤档案
        DynamicObject attFileDy = (DynamicObject) inputParaMap.get(WTP_ATTFILE);
        if (null == attFileDy) {
            attFileDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(WTP_ATTFILE));
            inputParaMap.put(WTP_ATTFILE, attFileDy);
        }
        // The date comes from the context first, then from the RuleParam; the caller's chainDate
        // is not used here.
        LocalDate chainDate = context != null ? context.getChainDate() : ruleParam.getChainDate();
        Object attFileObj = getModelByName(context, WTP_ATTFILE, chainDate, ruleParam);
        // A null model leaves the entity object empty instead of failing.
        if (attFileObj != null) {
            ArgumentWrapper attFileWrapper = (ArgumentWrapper) attFileObj;
            Map<String, Function<Object, Object>> attFileFunctionMap = map.get(WTP_ATTFILE);
            for (String fieldName : RuleEngineConstants.INPUT_PARAM_ATTFILE_SET) {
                Object value = null;
                // A failing extractor is logged with the file number and leaves the value null, so
                // one bad field does not stop the rest.
                try {
                    value = attFileFunctionMap.get(fieldName).apply(attFileWrapper);
                } catch (Exception ex) {
                    // 取值失败时仅记录日志
                    logger.warn("genInputParamFullProperties get attFileBase={}  filed={} value error ",
                            attFileWrapper.attFileModel.getNumber(), fieldName, ex);
                }
                // With a null value, a reference field still gets an id-only object whose id is
                // null.
                if (HRObjectUtils.isEmpty(modelNameMap.get(fieldName))) {
                    attFileDy.set(fieldName, value);
                } else {
                    attFileDy.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
                }
            }
        }


        // 员工信息
        DynamicObject attPersonDy = (DynamicObject) inputParaMap.get(WTP_ATTPERSON);
        if (null == attPersonDy) {
            attPersonDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(WTP_ATTPERSON));
            inputParaMap.put(WTP_ATTPERSON, attPersonDy);
        }
        // The person object is filled only when a person model was found for the file model and
        // date.
        Object attPersonObj = getModelByName(context, WTP_ATTPERSON, chainDate, ruleParam);
        if (attPersonObj != null) {
            AttendPersonModel personModel = (AttendPersonModel) attPersonObj;
            Map<String, Function<Object, Object>> personFunctionMap = map.get(WTP_ATTPERSON);
            for (String fieldName : RuleEngineConstants.INPUT_PARAM_ATTERSON_SET) {
                Object value = null;
                try {
                    value = personFunctionMap.get(fieldName).apply(personModel);
                } catch (Exception ex) {
                    logger.warn("genInputParamFullProperties get peronModel={} filed={} value error ",
                            personModel.getPerson().getNumber(), fieldName, ex);
                }
                if (HRObjectUtils.isEmpty(modelNameMap.get(fieldName))) {
                    attPersonDy.set(fieldName, value);
                } else {
                    attPersonDy.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
                }
            }
        }

        // 任职信息
        DynamicObject depEmpDy = (DynamicObject) inputParaMap.get(WTP_DEPEMPJOB);
        if (null == depEmpDy) {
            depEmpDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(WTP_DEPEMPJOB));
            inputParaMap.put(WTP_DEPEMPJOB, depEmpDy);
        }
        // The job object follows the same null-model and per-field failure handling as the two
        // entities above.
        Object attJobObj = getModelByName(context, WTP_DEPEMPJOB, chainDate, ruleParam);
        if (attJobObj != null) {
            ArgumentWrapper depEmpWrapper = (ArgumentWrapper) attJobObj;
            Map<String, Function<Object, Object>> depEmpFunctionMap = map.get(WTP_DEPEMPJOB);
            for (String fieldName : RuleEngineConstants.INPUT_PARAM_EMPJOB_SET) {
                Object value = null;
                try {
                    value = depEmpFunctionMap.get(fieldName).apply(depEmpWrapper);
                } catch (Exception ex) {
                    logger.warn("genInputParamFullProperties depEmp filed={} value error ", fieldName, ex);
                }
                if (HRObjectUtils.isEmpty(modelNameMap.get(fieldName))) {
                    depEmpDy.set(fieldName, value);
                } else {
                    depEmpDy.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
                }
            }
        }
    }

    /**
     * 计算额度管理的入参
     *
     * @param ruleEngineConf  规则配置
     * @param context         上下文
     * @param ruleParam       计算入参
     * @param chainDate       日期
     * @param fileBoId        档案BoId
     * @return 入参
     */
    private static Map<String, Object> getInputParaMap(RuleEngineConf ruleEngineConf, QuotaContextStd context, RuleParam ruleParam, LocalDate chainDate, Long fileBoId) {
        // Uses the same parsing as the chain version with one difference: two-part params are
        // accepted only for the quota scene number, not for the scenes in WTCRuleEngineSceneEnum.
        Map<String, Object> inputParaMap = new HashMap<>(16);
        List<AccessDto> filterConditionDtoList = ruleEngineConf.getFilterConditionDtoList();

        Map<String, DynamicObject> dynamicObjectMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> hashCodeMap = Maps.newHashMapWithExpectedSize(16);

        Set<String> extendKeys = new HashSet<>(4);
        boolean extendFlag = false;
        for (AccessDto filterCondition : filterConditionDtoList) {
            List<ConditionDto> conditionList = filterCondition.getConditionList();
            checkConditionList(ruleParam, conditionList);
            for (ConditionDto conditionDto : conditionList) {
                String param = conditionDto.getParam();
                String paramType = conditionDto.getParamType();
                String[] split = param.split("\\.");
                // Outside the quota scene, any param with fewer than three segments is a format
                // error.
                if (split.length < 3 && !RuleEngineEnum.qt.getSceneNumber().equals(ruleParam.getSceneNumber())) {
                    throw new WtesBizException(ResManager.loadKDString("条件表达式格式错误。", "RuleEngineService_2", "wtc-wtes-business"));
                }
                // In the quota scene the first segment alone becomes the extension key.
                if (split.length < 3 && RuleEngineEnum.qt.getSceneNumber().equals(ruleParam.getSceneNumber())) {
                    // 额度场景下，作为扩展key处理
                    extendFlag = true;
                    extendKeys.add(split[0]);
                    continue;
                }
                String identify = split[0];
                if (!RuleEngineConstants.INPUT_PARAM_IDENTIFY_SET.contains(identify)) {
                    extendFlag = true;
                    // 不在标识集合中的作为扩展key
                    extendKeys.add(split.length < 3 ? split[0] : split[0] + "." + split[2]);
                    continue;
                }

                String modelName = split[1];
                String fieldName = split[2];
                Map<String, Function<Object, Object>> functionMap = map.get(modelName);
                DynamicObject mainDynamicObject = dynamicObjectMap.get(identify);
                if (null == mainDynamicObject) {
                    mainDynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(modelName));
                    dynamicObjectMap.put(identify, mainDynamicObject);
                }
                Object field = functionMap.get(fieldName);
                if (HRObjectUtils.isEmpty(field)) {
                    extendFlag = true;
                    extendKeys.add(split[0] + "." + split[2]);
                    continue;
                }
                // Models are resolved with the chainDate passed by the caller, while the
                // fixed-property fill in the extension step uses the context's or the RuleParam's
                // date.
                Object value = functionMap.get(fieldName).apply(getModelByName(context, modelName, chainDate, ruleParam));

                if ("dynamicObject".equals(paramType)) {
                    mainDynamicObject.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
                } else {
                    mainDynamicObject.set(fieldName, value);
                }
                hashCodeMap.put(identify + fieldName, String.valueOf(value));
                inputParaMap.put(identify, mainDynamicObject);
            }
        }

        if (extendFlag) {
            // fileBoId is needed only to build the extension event's context view.
            genInputParamExtend(inputParaMap, hashCodeMap, ruleParam, context, extendKeys, fileBoId);
        }
        // As in the chain path, the hash covers both condition values and plugin-supplied values.
        ruleParam.setInputParaMapHashCode(hashCodeMap.hashCode());
        return inputParaMap;
    }

    /**
     * 补算匹配时计算入参
     *
     * @param ruleEngineConf             规则配置
     * @param ruleParam                id和日期等参数
     * @param tieAttPeriodContext        补算上下文
     * @param perAttPeriod               填充补算参数的数据
     * @return 入参结果
     */
    private static Map<String, Object> getInputParaMap(RuleEngineConf ruleEngineConf, RuleParam ruleParam,
                                                       TieAttPeriodContext tieAttPeriodContext, PerAttPeriod perAttPeriod) {
        // Uses the same parsing as the chain version, but the plugin step sits inside the outer
        // loop and runs after a group with the keys and hash entries gathered so far. No hash is
        // stored on the RuleParam, since this path has no cache.
        Map<String, String> hashCodeMap = Maps.newHashMapWithExpectedSize(16);
        Set<String> extendKeys = new HashSet<>(4);
        boolean extendFlag = false;
        Map<String, Object> inputParaMap = new HashMap<>(16);
        List<AccessDto> filterConditionDtoList = ruleEngineConf.getFilterConditionDtoList();

        Map<String, DynamicObject> dynamicObjectMap = Maps.newHashMapWithExpectedSize(16);
        for (AccessDto filterCondition : filterConditionDtoList) {
            List<ConditionDto> conditionList = filterCondition.getConditionList();
            checkConditionList(ruleParam, conditionList);
            for (ConditionDto conditionDto : conditionList) {
                String param = conditionDto.getParam();
                String paramType = conditionDto.getParamType();
                String[] split = param.split("\\.");
                if (split.length < 3 && null == WTCRuleEngineSceneEnum.getPlanEnumByNumber(ruleParam.getSceneNumber())) {
                    throw new WtesBizException(ResManager.loadKDString("条件表达式格式错误。", "RuleEngineService_2", "wtc-wtes-business"));
                }
                if (split.length < 3 && null != WTCRuleEngineSceneEnum.getPlanEnumByNumber(ruleParam.getSceneNumber())) {
                    // 支持扩展的场景下，作为扩展key处理
                    extendFlag = true;
                    extendKeys.add(split[0]);
                    continue;
                }
                String identify = split[0];
                if (!RuleEngineConstants.INPUT_PARAM_IDENTIFY_SET.contains(identify)) {
                    extendFlag = true;
                    // 不在标识集合中的作为扩展key
                    extendKeys.add(split.length < 3 ? split[0] : split[0] + "." + split[2]);
                    continue;
                }

                String modelName = split[1];
                String fieldName = split[2];
                Map<String, Function<Object, Object>> functionMap = map.get(modelName);
                DynamicObject mainDynamicObject = dynamicObjectMap.get(identify);
                if (null == mainDynamicObject) {
                    mainDynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType(modelName));
                    dynamicObjectMap.put(identify, mainDynamicObject);
                }
                Object field = functionMap.get(fieldName);
                if (HRObjectUtils.isEmpty(field)) {
                    extendFlag = true;
                    extendKeys.add(split[0] + "." + split[2]);
                    continue;
                }

                // The model is resolved from the period context for this period unit and may be
                // null when person data or the file model is missing.
                Object value = functionMap.get(fieldName).apply(getModelByName(tieAttPeriodContext, modelName, perAttPeriod));
                if ("dynamicObject".equals(paramType)) {
                    mainDynamicObject.set(fieldName, getDynamicObject((Long) value, modelNameMap.get(fieldName)));
                } else {
                    mainDynamicObject.set(fieldName, value);
                }
                hashCodeMap.put(identify + fieldName, String.valueOf(value));
                inputParaMap.put(identify, mainDynamicObject);
            }
            // extendFlag is never reset, so once one group yields an extension key, the plugin
            // step runs again after every later group.
            if (extendFlag) {
                genPeriodInputParamExtend(inputParaMap, hashCodeMap, ruleParam, tieAttPeriodContext, extendKeys, perAttPeriod);
            }
        }
        return inputParaMap;
    }

    /**
     * 按实体名称获取模型，有上下文时从上下文取，否则从入参的初始化参数取
     *
     * @param context   活动上下文
     * @param modelName 实体名称
     * @param ruleParam 入参
     * @return 实体对应的模型
     */
    private static Object getModelByName(TieContextStd context, String modelName, RuleParam ruleParam) {
        // Each input comes from the chain context when present. Without one, the RuleParam's init
        // params must hold ATT_PERINFO and ATT_FILE, and the RuleParam supplies the person id and
        // date.
        AttendPersonData attendPersonData = context != null ? (AttendPersonData) context.getInitParam("ATT_PERINFO") : (AttendPersonData) ruleParam.getInitParams().get("ATT_PERINFO");
        long attPersonId = context != null ? context.getAttPersonId() : ruleParam.getPersonId();
        LocalDate chainDate = context != null ? context.getChainDate() : ruleParam.getChainDate();
        AttFileCabinet attFileCabinet = context != null ? (AttFileCabinet) context.getInitParam("ATT_FILE") : (AttFileCabinet) ruleParam.getInitParams().get("ATT_FILE");
        return getModelByName(attFileCabinet, attendPersonData, attPersonId, chainDate, modelName);
    }

    /**
     * 从补算上下文按实体名称获取模型
     *
     * @param context      补算上下文
     * @param modelName    实体名称
     * @param perAttPeriod 填充补算参数的数据
     * @return 实体对应的模型，员工数据或考勤档案不存在时为null
     */
    private static Object getModelByName(TieAttPeriodContext context, String modelName, PerAttPeriod perAttPeriod) {
        // Without person data there is nothing to resolve, so null is returned for every entity.
        AttendPersonData attendPersonData = context.getAttendPersonData();
        if (null == attendPersonData) {
            // 无员工数据
            return null;
        }

        long attPersonId = perAttPeriod.getPersonId();
        // The file model is found by the unit's person id and file id; a missing one also yields
        // null.
        AttFileModel attFileModel = context.getAttFileModelById(attPersonId, perAttPeriod.getFileId());
        if (null == attFileModel) {
            // 考勤档案不存在
            return null;
        }
        // The chain date is derived from the period unit and that file model, not taken from a
        // context date.
        LocalDate chainDate = context.getPeriodData(perAttPeriod, attFileModel);
        AttFileCabinet attFileCabinet = context.getAttFileCabinet();
        return getModelByName(attFileCabinet, attendPersonData, attPersonId, chainDate, modelName);
    }

    /**
     * 额度管理按实体名称获取模型
     *
     * @param context   额度上下文
     * @param modelName 实体名称
     * @param chainDate 日期
     * @param ruleParam 入参
     * @return 传入模型
     */
    private static Object getModelByName(QuotaContextStd context, String modelName, LocalDate chainDate, RuleParam ruleParam) {
        // With a context, person id and data sources all come from it; otherwise all of them come
        // from the RuleParam and its init params. The date is always the one passed in.
        AttendPersonData attendPersonData;
        AttFileCabinet attFileCabinet;
        long attPersonId;
        if (context != null) {
            attendPersonData = (AttendPersonData) context.getInitParam("ATT_PERINFO");
            attPersonId = context.getAttPersonId();
            attFileCabinet = (AttFileCabinet) context.getInitParam("ATT_FILE");
        } else {
            attPersonId = ruleParam.getPersonId();
            attendPersonData = (AttendPersonData) ruleParam.getInitParams().get("ATT_PERINFO");
            attFileCabinet = (AttFileCabinet) ruleParam.getInitParams().get("ATT_FILE");
        }
        return getModelByName(attFileCabinet, attendPersonData, attPersonId, chainDate, modelName);
    }

    /**
     * 根据考勤人员ID和日期获取实体对应的模型
     *
     * @param attFileCabinet   考勤档案数据
     * @param attendPersonData 员工数据
     * @param attPersonId      考勤人员ID
     * @param chainDate        日期
     * @param modelName        实体名称
     * @return 实体对应的模型
     */
    private static Object getModelByName(AttFileCabinet attFileCabinet, AttendPersonData attendPersonData,
                                         long attPersonId, LocalDate chainDate, String modelName) {
        // All three cases first find the file model valid for the person on the date. An unknown
        // entity name yields null.
        Object result = null;
        switch (modelName) {
            case WTP_ATTFILE: {
                AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
                // The file entity gets the file model together with the date, because
                // date-dependent fields such as the attendance mode need it.
                result = new ArgumentWrapper(attFileModel, chainDate);
                logger.debug("wtp_attfilebaseData = {}", result);
                break;
            }
            case WTP_ATTPERSON: {
                AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
                // The person entity gets the person model looked up by file model and date, passed
                // bare rather than wrapped.
                result = attendPersonData.getByBidAndDate(attFileModel, chainDate);
                logger.debug("attendPersonData = {}", result);
                break;
            }
            case WTP_DEPEMPJOB: {
                AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
                // The job entity wraps both models so its extractors can read position data from
                // the person model and ids from the file model.
                result = new ArgumentWrapper(attFileModel, attendPersonData.getByBidAndDate(attFileModel, chainDate), chainDate);
                logger.debug("wtp_depempjobData = {}", result);
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Returns null when there is no context, no cache map yet, or no entry for this RuleParam; the
     * lookup relies on RuleParam's equals and hashCode.
     */
    private static List<PolicyResult> getRuleIdFromCache(RuleParam ruleParam, TieContextStd context) {
        if (context == null) {
            return null;
        }
        // The map is read from the engine-scoped variable on each call rather than held by this
        // class.
        Map<RuleParam, List<PolicyResult>> cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable(RESULT_MAP, VScope.ENGINE);
        if (cacheMap == null) {
            return null;
        }
        return cacheMap.get(ruleParam);
    }

    /**
     * 缓存计算结果
     *
     * @param context    上下文
     * @param ruleParam  入参
     * @param resultList 结果
     */
    private static void cacheResult(TieContextStd context, RuleParam ruleParam, List<PolicyResult> resultList) {
        // Without a context, results are not kept.
        if (context == null) {
            return;
        }

        Map<RuleParam, List<PolicyResult>> cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable(RESULT_MAP, VScope.ENGINE);
        // The map is created on first use and written back to the engine-scoped variable, so later
        // calls in the same engine scope find it.
        if (cacheMap == null) {
            cacheMap = new HashMap<>(16);
        }
        // A RuleParam equal to one already stored replaces that stored list.
        cacheMap.put(ruleParam, resultList);
        context.setVariable(RESULT_MAP, cacheMap, VScope.ENGINE);
    }

    /**
     * 缓存计算结果
     *
     * @param context    上下文
     * @param ruleParam  入参
     * @param resultList 结果
     */
    private static void cacheResult(QuotaContextStd context, RuleParam ruleParam, List<PolicyResult> resultList) {
        // Applies the same rules as the chain overload, for a quota context.
        if (context == null) {
            return;
        }

        Map<RuleParam, List<PolicyResult>> cacheMap = (Map<RuleParam, List<PolicyResult>>) context.getVariable(RESULT_MAP, VScope.ENGINE);
        if (cacheMap == null) {
            cacheMap = new HashMap<>(16);
        }
        cacheMap.put(ruleParam, resultList);
        context.setVariable(RESULT_MAP, cacheMap, VScope.ENGINE);
    }

    /**
     * 获取多个类型的ruleId
     *
     * @param policyResults 匹配结果
     * @param ruleTags      规则标签
     * @return 标签与id集合的对照
     */
    public static Map<String, Set<Long>> getRuleIds(List<PolicyResult> policyResults, List<String> ruleTags) {
        // Returns an empty map when there are no results or no tags.
        Map<String, Set<Long>> ruleIdMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(policyResults) || CollectionUtils.isEmpty(ruleTags)) {
            return ruleIdMap;
        }
        policyResults.forEach(policyResult -> {
            for (String ruleTag : ruleTags) {
                // Each tag gets a new set filled from this policy result's rule results through
                // getRuleId, which skips rules without the tag.
                Set<Long> ids = new HashSet<>(16);
                policyResult.getRuleResults().forEach(ruleResult -> getRuleId(ruleResult, ruleTag, ids));
                ruleIdMap.put(ruleTag, ids);
            }
        });
        return ruleIdMap;
    }

    /**
     * 根据使用的tag获取id
     *
     * @param policyResults 匹配结果
     * @param ruleTag       规则标签
     * @return id集合
     */
    public static Set<Long> getRuleIdsByTag(List<PolicyResult> policyResults, String ruleTag) {
        // Returns an empty set when there are no results or the tag is empty.
        Set<Long> ids = Sets.newHashSetWithExpectedSize(16);
        if (CollectionUtils.isEmpty(policyResults) || WTCStringUtils.isEmpty(ruleTag)) {
            return ids;
        }
        for (PolicyResult policyResult : policyResults) {
            // A policy with no matched rule falls back to its default results. These may hold a
            // single object, a collection or an array, all handled by parseResultObj.
            if (policyResult.getRuleResults().isEmpty()) {
                Object obj = policyResult.getDefaultResults().get(ruleTag);
                ids.addAll(parseResultObj(obj));
                continue;
            }
            // Matched rules are read with getRuleId, which skips a missing tag, takes only the
            // first element of an array, and throws for any other type.
            for (RuleResult ruleResult : policyResult.getRuleResults()) {
                getRuleId(ruleResult, ruleTag, ids);
            }
        }
        return ids;
    }

    /**
     * Collects the raw values stored under a tag: from the default results when a policy matched
     * no rule, otherwise from each rule's match results. Values are not converted, and a missing
     * tag adds null to the set.
     */
    public static Set<Object> getEnumsByTag(List<PolicyResult> policyResults, String tag) {
        Set<Object> ids = Sets.newHashSetWithExpectedSize(16);
        if (CollectionUtils.isEmpty(policyResults) || WTCStringUtils.isEmpty(tag)) {
            return ids;
        }
        for (PolicyResult policyResult : policyResults) {
            if (policyResult.getRuleResults().isEmpty()) {
                ids.add(policyResult.getDefaultResults().get(tag));
                continue;
            }
            for (RuleResult ruleResult : policyResult.getRuleResults()) {
                ids.add(ruleResult.getMatchResults().get(tag));
            }
        }
        return ids;
    }

    /**
     * Collects the id under the fixed tag rule from every rule result; a rule result without that
     * tag adds null to the set.
     */
    public static Set<Long> getRuleIds(List<PolicyResult> policyResults) {
        Set<Long> ids = new HashSet<>(16);
        if (CollectionUtils.isEmpty(policyResults)) {
            return ids;
        }
        policyResults.forEach(policyResult -> policyResult.getRuleResults().forEach(ruleResult -> ids.add(getRuleId(ruleResult))));
        return ids;

    }

    /**
     * 从规则转换后的返回结果 ruleResult 获取rule标签的id
     * @param ruleResult 经RuleEngineResponseUtils transfer后的返回结果
     * @return id
     */
    private static Long getRuleId(RuleResult ruleResult) {
        // Reads the rule tag and returns null when it is absent, the id of a DynamicObject, or the
        // id of the first element of an array. Any other type throws with code EX_006, naming the
        // rule number.
        Object rule = ruleResult.getMatchResults().get("rule");
        Long res = null;
        if(rule==null){
            return res;
        }
        if (rule instanceof DynamicObject) {
            res = (Long) ((DynamicObject) rule).get("id");
        } else if (rule instanceof DynamicObject[]) {
            // Only the first element counts, so an empty array fails on index 0.
            res = ((DynamicObject[]) rule)[0].getLong("id");
        } else {
            // The message is loaded first and then formatted with the rule number as its {0}.
            throw new KDBizException(new ErrorCode("EX_006", MessageFormat.format(ResManager.loadKDString("编码:{0}的规则引擎返回结果解析错误。", "RuleEngineService_3", "wtc-wtes-business",
                    new Object[0]), ruleResult.getRuleNumber())));
        }
        return res;
    }

    /**
     * @param ruleResult 规则结果
     * @param ruleTag    规则标签
     * @param ids        保存id结果
     */
    private static void getRuleId(RuleResult ruleResult, String ruleTag, Set<Long> ids) {
        // Uses the same type rules as the single-argument version, but reads the given tag and
        // adds the id to the caller's set instead of returning it.
        Object rule = ruleResult.getMatchResults().get(ruleTag);
        if(rule==null){
            return;
        }
        if (rule instanceof DynamicObject) {
            ids.add((Long) ((DynamicObject) rule).get("id"));
        } else if (rule instanceof DynamicObject[]) {
            ids.add(((DynamicObject[]) rule)[0].getLong("id"));
        } else {
            throw new KDBizException(new ErrorCode("EX_006", MessageFormat.format(ResManager.loadKDString("编码:{0}的规则引擎返回结果解析错误。", "RuleEngineService_3", "wtc-wtes-business",
                    new Object[0]), ruleResult.getRuleNumber())));
        }
    }

    /**
     * 解析规则引擎返回结果，可能是单个或多个动态对象，解析为id集合
     *
     * @param obj 结果
     */
    private static Set<Long> parseResultObj(Object obj) {
        // Null or any unhandled type gives an empty set; a single object adds one id, and a
        // collection or array adds the id of each element.
        Set<Long> ids = new HashSet<>();
        if (obj instanceof DynamicObject) {
            ids.add(((DynamicObject) obj).getLong("id"));
        } else if (obj instanceof DynamicObjectCollection) {
            // Duplicate ids collapse in the set, so two elements with the same id add one entry.
            ids.addAll((((DynamicObjectCollection) obj).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList())));
        } else if (obj instanceof DynamicObject[]) {
            ids.addAll((Arrays.stream((DynamicObject[]) obj).map(dy -> dy.getLong("id")).collect(Collectors.toList())));
        }
        return ids;
    }

    /**
     * 生成扩展入参（主要是生成扩展key和特殊实体参数传递）,补算匹配时会调用到
     *
     * @param inputParaMap       入参
     * @param hashCodeMap        字段和hashcode对照
     * @param ruleParam          规则入参数据
     * @param context            上下文  补算上下文
     * @param extendKeys         扩展key集合
     * @param attPeriod          补算单元参数
     */
    private static void genPeriodInputParamExtend(Map<String, Object> inputParaMap, Map<String, String> hashCodeMap,
                                                  RuleParam ruleParam, TieAttPeriodContext context, Set<String> extendKeys, PerAttPeriod attPeriod) {
        // Mirrors the chain extension step, but takes the plugin from the period context. The
        // event gets no date; it gets extension views of both the period context and the period
        // unit instead.
        if (null == context) {
            // 无上下文时不处理
            return;
        }
        // Scenes outside WTCRuleEngineSceneEnum leave the extension keys unfilled.
        if (null == WTCRuleEngineSceneEnum.getPlanEnumByNumber(ruleParam.getSceneNumber())) {
            // 场景不支持扩展时不处理
            return;
        }
        // The plugin is looked up through the period-context variant of ContextExtUtil.
        WTCPluginProxy<RuleEngineInputParamExtPlugin> inputParamExtPlugin =
                (WTCPluginProxy<RuleEngineInputParamExtPlugin>) ContextExtUtil.getPeriodExtPlugin(context, "kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin");
        if (inputParamExtPlugin != null && inputParamExtPlugin.hasPlugin()) {
            // The fixed entity properties are filled for this period unit before the plugin sees
            // the input map.
            genInputParamFullProperties(inputParaMap, context, attPeriod);
            Map<String, Object> extendMap = new HashMap<>(extendKeys.size());
            for (String extendKey : extendKeys) {
                extendMap.put(extendKey, null);
            }
            Long planVersionId = ruleParam.getPlanVersionId();
            // The plan version id is read into a local and passed to the event together with the
            // scene number, input map, keys and extend map.
            OnGenRuleEngineInputParamEvent param = new OnGenRuleEngineInputParamEvent(ruleParam.getSceneNumber(), planVersionId, inputParaMap, extendKeys, extendMap,
                    TiePeriodContextExtUtil.getTieAttPeriodContextExt(context), TiePeriodContextExtUtil.getTieAttPeriodContextExt(attPeriod));
            inputParamExtPlugin.invokeReplace(extPlugin -> {
                if (logger.isDebugEnabled()) {
                    logger.debug("RuleEngineInputParamExtPlugin,调用扩展类：{}", extPlugin.getClass().getName());
                }
                extPlugin.onGenInputParam(param);
            });
            //处理扩展字段
            for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
                // As in the chain path, any key outside the collected extension keys throws before
                // any hash entry is written.
                if (!extendKeys.contains(entry.getKey())) {
                    throw new KDBizException(ResManager.loadKDString("扩展入参字段“{0}”超出规则引擎扩展字段限制。", "RuleEngineService_1", "wtc-wtes-business", entry.getKey()));
                }
            }
            for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
                // Extension values are added to the hash map as strings, but this path never
                // stores that hash on the RuleParam.
                hashCodeMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }

        } else {
            if (logger.isWarnEnabled()) {
                logger.warn("RuleEngineInputParamExtPlugin,未实现扩展类。");
            }
        }
    }

}
