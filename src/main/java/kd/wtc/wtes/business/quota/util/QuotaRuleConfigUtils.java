/*
 * Resolves the quota rule version that applies to a quota scheme on a given date. For a
 * rule-engine scheme, it calls the quota rule engine and takes the rule ids tagged "wtp_qtrule"
 * from the results. It resolves each id to its version on the date through the RULE_ENGINE
 * metadata in the context's init params. Other schemes use the version of their directly
 * configured rule. A null result means no rule is configured or hit.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.common.util.CollectionUtils;

public class QuotaRuleConfigUtils {
    private static final Log LOGGER = LogFactory.getLog(QuotaRuleConfigUtils.class);

    /**
     * 获取定额方案适用的配置
     * 方案（有无规则引擎）
     *
     * @param quotaContextStd
     * @param qtScheme
     * @param localDate
     * @return kd.wtc.wtes.business.model.rlqt.QTRule
     */
    public static QTRule getRuleConfig(QuotaContextStd quotaContextStd, QTScheme qtScheme, LocalDate localDate) {
        if (qtScheme.isRuleEngine()) {
            RuleParam ruleParam = new RuleParam(RuleEngineEnum.qt.getSceneNumber(), RuleEngineEnum.qt.getBizApp(), qtScheme.getId());
            List<PolicyResult> policyResults = RuleEngineService.callQtRuleEngine(ruleParam, quotaContextStd, localDate, null);
            LOGGER.debug("匹配的规则引擎结果{}", policyResults);
            String qtRuleTag = "wtp_qtrule";
            Set<Long> ids = RuleEngineService.getRuleIdsByTag(policyResults, qtRuleTag);   // 获取命中规则引擎的定额规则id
            RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) quotaContextStd.getInitParam("RULE_ENGINE");
            // No hit from the engine returns null rather than raising an error.
            if (CollectionUtils.isEmpty(ids)) {
                LOGGER.info("qtrule is empty");
                return null;
            }
            // Ids with no version on the date are dropped, and the error below is raised only when
            // every hit is dropped.
            List<QTRule> collect = ids.stream().map(id -> (QTRule) ((TimeSeqBo) ruleEngineMetaData.getBizRuleById(id)).getVersionByDate(localDate)).filter(Objects::nonNull).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(collect)) {
                LOGGER.info("qtrulepackage is empty");
                throw new KDBizException(ResManager.loadKDString("核算时间范围内，考勤档案中的定额方案下规则引擎的规则不匹配，请检查定额方案中规则引擎相关配置。", "QuotaRuleConfigUtils_0", "wtc-wtes-business"));
            }
            // Exactly one rule version must remain, so two hits valid on the date raise an error.
            if (collect.size() > 1) {
                throw new KDBizException(ResManager.loadKDString("定额方案里的规则引擎只能配置一个规则返回。", "QTStandardDurationEvaluator_2", "wtc-wtes-business"));
            }
            return collect.get(0);
        } else {
            if (null == qtScheme.getQtRule()) {
                LOGGER.info("qtScheme_rule is empty,qtScheme_number={}", qtScheme.getNumber());
                return null;
            }
            // Unlike the engine branch, this branch returns the version lookup as it is, without
            // an error check.
            return (QTRule) qtScheme.getQtRule().getVersionByDate(localDate);
        }
    }
}
