/*
 * Runs the formulas configured for the current daily attendance-record step and turns their
 * numeric results into attendance item values. The formula plan comes from the attendance file in
 * effect on the chain date. The formula rule is then chosen either through a rule engine or by the
 * date version of the plan's rule. The configs matching the current scheme, step and date supply
 * the formula ids that FormulaService evaluates. A missing plan, rule or config produces an INFO
 * exclusion rather than an error, while a formula failure ends up as a WtesException or
 * WtesBizException.
 */
package kd.wtc.wtes.business.executor.formula;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.constants.TimeConstants;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;
import kd.wtc.wtp.business.formula.adapt.FormulaService;
import kd.wtc.wtp.business.formula.adapt.provider.SceneEnum;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultVO;

/**
 * 考勤记录目前支持的公式执行器
 */
public class AttRecordFormulaEvaluator implements TieEvaluatorStd {

    private final static Log LOG = LogFactory.getLog(AttRecordFormulaEvaluator.class);


    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Delegates with every data node held by the context.
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttRecordFormulaEvaluator start");
        }
        LocalDate chainDate = context.getChainDate();
        // The plan is read from the attendance file valid on the chain date, for that same date,
        // so one date drives both lookups.
        AttFileModel chainDateAttFileModel = ContextUtil.getAttFile(context, chainDate);
        //获取对应的公式方案
        FormulaPlanPackage formulaPlan = chainDateAttFileModel.getAttFormulaPlanPackage(chainDate);
        // A missing plan excludes the step from the result instead of failing the calculation.
        if (formulaPlan == null) {
            LOG.debug("not find matched formula plan");
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "formula plan is null"));
        }
        // The service comes from the context's init params under this key. It is passed into
        // getFormulaRule because a rule chosen by the engine must register its formula ids on the
        // service before they are invoked.
        FormulaService formulaService = context.getInitParamMust("ATT_FOUMULA_INSTANCE", FormulaService.class);
        //获取对应的公式规则
        FormulaRulePackage formulaRule = getFormulaRule(context, formulaPlan, formulaService);
        if (formulaRule == null) {
            LOG.debug("not find matched formula rule");
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "formula rule is null"));
        }
        //核算标识
        TieStepIdentity tieStepIdentity = context.getTieStepIdentity();
        long stepId = tieStepIdentity.getBoId();
        // The step's bo id and its scheme's bo id, together with the chain date, select which
        // configs of the rule belong to this step.
        long planId = tieStepIdentity.getPhaseIdentity().getSchemeIdentity().getBoId();
        //获取自身关联的公式配置
        List<FormulaConfigPackage> formulaConfigList = formulaRule.getConfigsByDateAndStepId(chainDate, planId, stepId);

        // An empty config list also ends in an exclusion, so a step with no formulas still
        // completes normally.
        if (CollectionUtils.isEmpty(formulaConfigList)) {
            LOG.debug("attrecord not find matched formulaConfigList,localDate={},planId={},stepId={}", chainDate, planId, stepId);
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "formulaIdList is null"));
        }
        // Each config's id is used as a formula id for every call to the service below.
        List<Long> formulaIdList = formulaConfigList.stream().map(AbstractTimeSeqVersion::getId).collect(Collectors.toList());
        //进行公式计算
        if (CollectionUtils.isNotEmpty(formulaIdList)) {
            //计算公式，得到结果
            Map<String, Object> contextMap = Maps.newHashMapWithExpectedSize(2);
            // Formulas receive the raw context, its extension and the ATTRECORD scene code through
            // this map.
            contextMap.put("context", context);
            contextMap.put("contextExt", ContextExtUtil.getTieContextExt(context));
            contextMap.put("sceneCode", SceneEnum.ATTRECORD.getCode());
            try {
                // Formulas are evaluated for the attendance file's bo id on the chain date. The
                // result map is keyed by strings, each entry carrying its own success flag.
                Map<String, WTCCalResultDetailVO> CalResultDetailVOMap = formulaService.invokeFormula(formulaIdList, contextMap, context.getAttSubjectEntry().getAttFileBoid(), chainDate);
                //获取公式对应的引用项目
                Map<Long, Set<Long>> formulaId2UsedAttItemIdMap = formulaService.getUsedAttItemId(formulaIdList);
                //获取项目id对应的公式id
                Map<Long, Long> resultAttItemId2FormulaIdMap = formulaService.getResultAttItemId2FormulaIdMap(formulaIdList);

                // dealResult joins these two maps: result item to formula, then formula to
                // referenced items, to find each result's parent nodes.
                return TieDataResultStd.success(dealResult(CalResultDetailVOMap, context, formulaRule, formulaId2UsedAttItemIdMap, resultAttItemId2FormulaIdMap));
            } catch (Exception ex) {
                LOG.warn("AttRecordFormulaEvaluator error", ex);
                // WtesException, including the one dealResult throws for a failed formula, passes
                // through unchanged. KDBizException, such as a non-BigDecimal result from
                // genAttItemInstance, is wrapped keeping its message. Anything else is wrapped
                // with a localized generic message.
                if (ex instanceof WtesException) {
                    throw (WtesException) ex;
                }
                if (ex instanceof KDBizException) {
                    throw new WtesBizException(ex, ex.getMessage());
                }
                String message = ResManager.loadKDString("考勤核算日明细公式运算异常。", "AttRecordFormulaEvaluator_1", "wtc-wtes-business", new Object[0]);
                throw new WtesBizException(ex, message);
            }

        }
        return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "formulaIdList is null"));
    }

    /**
     * 处理结果，设置数据节点相对应的信息
     *
     * @param calResultDetailVOMap
     * @param context
     * @return
     */
    private List<? extends TieDataNode> dealResult(Map<String, WTCCalResultDetailVO> calResultDetailVOMap, TieContextStd context, FormulaRulePackage formulaRule, Map<Long, Set<Long>> formulaId2UsedAttItemIdMap, Map<Long, Long> resultAttItemId2FormulaIdMap) {
        // Collects one AttItemValue for every non-null, item-coded result across all formulas' sum
        // result maps.
        List<AttItemValue> resultList = Lists.newArrayListWithExpectedSize(10);
        for (Map.Entry<String, WTCCalResultDetailVO> calResultDetailVOEntry : calResultDetailVOMap.entrySet()) {
            WTCCalResultDetailVO resultDetailVO = calResultDetailVOEntry.getValue();
            // 公式计算失败时抛出异常提示
            if (!resultDetailVO.isSuccess()) {
                LOG.warn("{} dealResult error,errorMsg={},errorTraceInfo={}",calResultDetailVOEntry.getKey(),resultDetailVO.getErrorMsg(),resultDetailVO.getErrorTraceInfo());
                // The first failed formula stops the whole evaluation, so no partial results are
                // returned. The message carries the step name and the formula's error text.
                TieStepIdentity tieStepIdentity = context.getTieStepIdentity();
                String errorMsg = ResManager.loadKDString("在核算步骤“{0}”中计算公式时出现异常，异常原因为“{1}”。", "AttRecordFormulaEvaluator_0", "wtc-wtes-business", tieStepIdentity.getName(), resultDetailVO.getErrorMsg());
                throw new WtesException(errorMsg);
            }

            Map<String, WTCCalResultVO> sumResultMap = resultDetailVO.getSumResultMap();
            for (Map.Entry<String, WTCCalResultVO> calResultVOEntry : sumResultMap.entrySet()) {
                WTCCalResultVO value = calResultVOEntry.getValue();
                if (value.getCalResultValue() == null) {
                    // 没有计算结果不落地
                    continue;
                }
                String uniqueCode = value.getUniqueCode();
                // The item bo id is decoded from the result's unique code and used to look up
                // which formula produced it.
                Long attItemBoId = FormulaCalcUtils.getAttItemBoIdByCode(uniqueCode);

                // Example: formula 7 produces item 100 and references items 11 and 12, giving
                // {100→7} and {7→{11,12}}. The result for item 100 then gets as parents every node
                // holding item 11 or 12. An item absent from the map gives a null formulaId here.
                Long formulaId = resultAttItemId2FormulaIdMap.get(attItemBoId);

                // 过滤 外部的label项目 不落地保存到内存
                if (!FormulaCalcUtils.isAttItemCode(uniqueCode)) {
                    continue;
                }
                //获取公式引用项目对应的父节点
                List<TieDataNodeStd> parentDataNodeList = getParentDataNodes(
                        context, formulaId2UsedAttItemIdMap.get(formulaId)
                );
                //创建项目实例
                AttItemInstance attItemInstance = genAttItemInstance(value, context);
                if (attItemInstance == null) {
                    // 如果项目为空，这部分不加入子节点的处理
                    continue;
                }
                // The value records the formula rule's id under the "wtp_formularule" entity as
                // its evaluation rule, with no matched rule.
                AttItemValue attItemValue = AttItemValue.builder()
                        .attItemInstance(attItemInstance)
                        .parentDataNodes(parentDataNodeList)
                        .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_formularule"))
                        .matchedRule(null)
                        .build();

                resultList.add(attItemValue);
            }
        }
        return resultList;
    }

    /**
     * Scans every node in the context rather than only the nodes passed to doEvaluate, keeping
     * context order.
     */
    private List<TieDataNodeStd> getParentDataNodes(TieContextStd context, Set<Long> usedAttItemBoIdSet) {
        List<TieDataNodeStd> allDataNodes = context.getAllDataNodes();
        List<TieDataNodeStd> parentDataNodes = Lists.newArrayListWithExpectedSize(10);
        for (TieDataNodeStd dataNode : allDataNodes) {
            List<AttItemInstance> attItemInstances = dataNode.getAttItemInstances();
            for (AttItemInstance attItemInstance : attItemInstances) {
                long attItemBoId = attItemInstance.getAttItemSpec().getBid();
                // A node is added once, on its first instance whose spec bid is in the set; the
                // break prevents the same node being added twice.
                if (usedAttItemBoIdSet.contains(attItemBoId)) {
                    parentDataNodes.add(dataNode);
                    break;
                }
            }
        }
        return parentDataNodes;
    }

    /**
     * calResultVO对应公式结果的结果体
     *
     * @param calResultVO
     * @param context
     * @return
     */
    private AttItemInstance genAttItemInstance(WTCCalResultVO calResultVO, TieContextStd context) {
        // The item spec is resolved by decoded bo id as of the chain date, so a result maps to the
        // spec version valid that day.
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        LocalDate chainDate = context.getChainDate();
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context);
        String uniqueCode = calResultVO.getUniqueCode();
        Long attItemBoId = FormulaCalcUtils.getAttItemBoIdByCode(uniqueCode);
        if (calResultVO.getCalResultValue() instanceof BigDecimal) {
            BigDecimal calResultValue = (BigDecimal) calResultVO.getCalResultValue();
            AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemBoId, chainDate);
            // 项目类型为3的项目不生成结果
            String itemType = attItemSpec.getItemType();
            // Returning null makes dealResult drop this result.
            if ("3".equals(itemType)) {
                return null;
            }
            AttItemInstance itemInstance;
            // A duration value is taken in the item's own unit. It is kept as given and also
            // stored as seconds and as shift days. Example: unit hour, value 1.5 gives 5400
            // seconds, then shiftSpec.secondsToDays(5400).
            if (attItemSpec.getDataType() == DataType.DURATION) {
                BigDecimal second = getSecond(attItemSpec.getUnit(), calResultValue, shiftSpec);
                itemInstance = new AttItemInstance(attItemSpec, calResultValue, shiftSpec.secondsToDays(second), second, null);
            } else {
                //构建本次生成结果的实体，设置对应的数据节点
                itemInstance = new AttItemInstance(attItemSpec, calResultValue);

            }
            return itemInstance;
        } else {
            Object obj = calResultVO.getCalResultValue();
            String objType = obj == null ? "null" : obj.getClass().getTypeName();
            // Results reaching here are non-null, since dealResult skips nulls, so the message
            // names the value's runtime type.
            throw new KDBizException("data type of formula calculate result incompatible, " + objType + " can't convert to BigDecimal");
        }
    }

    protected BigDecimal getSecond(String unit, BigDecimal amount, ShiftSpec shiftSpec) {
        // Days convert through the shift spec's day length, while hours and minutes use fixed
        // constants; for example, 30 minutes gives 1800 seconds. Any other unit is returned
        // unchanged, as if already in seconds.
        if (AttitemUnitEnum.DAY.getUnit().equals(unit)) {
            return shiftSpec.daysToSecondDecimal(amount);
        } else if (AttitemUnitEnum.HOUR.getUnit().equals(unit)) {
            return amount.multiply(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL);
        } else if (AttitemUnitEnum.MINUTE.getUnit().equals(unit)) {
            return amount.multiply(TimeConstants.SECOND_OF_ONE_MINUTE_DECIMAL);
        }
        return amount;
    }


    /**
     * 获取当前核算步骤的公式规则
     *
     * @param context
     * @param formulaPlan
     * @return
     */
    private FormulaRulePackage getFormulaRule(TieContextStd context, FormulaPlanPackage formulaPlan, FormulaService formulaService) {
        LocalDate chainDate = context.getChainDate();
        FormulaRulePackage formulaRule;
        //根据设置公式方案定义方案的判断
        if (HRStringUtils.equalsIgnoreCase("2", formulaPlan.getSetRuleWay())) {
            formulaRule = PolicyResultHelp.getFormulaRuleEngineRule(context, formulaPlan, chainDate);
            if (formulaRule != null) {
                // 批量添加公式id
                Set<Long> collect = formulaRule.getConfigs().stream().flatMap(e -> e.getVersions().stream())
                        .map(AbstractTimeSeqVersion::getId).collect(Collectors.toSet());
                try {
                    formulaService.addFormulaIds(collect);
                } catch (KDBizException e) {
                    throw new WtesBizException(e, e.getMessage());
                }
            }
        } else {
            formulaRule = (FormulaRulePackage) formulaPlan.getRule().getVersionByDate(chainDate);
        }
        // A null rule leads doEvaluate to return an exclusion.
        return formulaRule;
    }


}
