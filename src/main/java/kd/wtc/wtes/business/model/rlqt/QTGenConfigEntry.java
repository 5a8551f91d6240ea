/*
 * Models one row of the quota grant configuration: an amount, a rounding rule id, several
 * attendance item ids, a percentage, a rounding priority and an effective condition written as
 * rule-engine JSON. Setting the condition parses it twice into RuleConditionInfo. The first parse
 * reads it as written; the second reads it after replaceMap rewrites three quoted parameter codes
 * into the short names companyage, age and workage. Consumers can then read either form. Most
 * setters return this for chaining, but setEnjoyAttItem, setUsableAttItem and setEntryBoId return
 * void. A time-sequenced qualification can be attached with setQtQualification.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTRoundPriorityEnum;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 调休额度发放配置 子分录
 */
public class QTGenConfigEntry implements Serializable {
    private static final long serialVersionUID = -3546206226958819884L;

    /**
     * Fills the substitution table for this instance. Any later setConditionFilter call therefore
     * always sees all three pairs, since the field initializer has created the map before this
     * body runs.
     */
    public QTGenConfigEntry() {
        replaceMap.put("\"CT_1300_S.hrpi_pernontsprop.entservicelen\"","\"companyage\"");
        replaceMap.put("\"CT_1300_S.hrpi_pernontsprop.age\"","\"age\"");
        replaceMap.put("\"CT_1300_S.hrpi_pernontsprop.servicelen\"","\"workage\"");
    }

    private static final Log LOG = LogFactory.getLog(ExConfig.class);
    /**
     * The table is held per instance and is serialized with each entry. Every key and value
     * includes its surrounding double quotes, so only whole quoted JSON string values are
     * rewritten, not partial matches inside longer strings.
     */
    Map<String, String> replaceMap = Maps.newHashMapWithExpectedSize(16);



    private long entryBoId;
    /**
     * 金额
     */
    private BigDecimal value;
    /**
     * 舍入规则
     */
    private long roundRule;
    /**
     * 结果写入考勤项目
     */
    private long resultAttItem;
    /**
     * 生效条件
     */
    private String conditionFilter;
    /**
     * Holds the filter text after substitution. It becomes null when the filter is set to null,
     * whereas getConditionFilter reports "" in that case.
     */
    private String replaceCondition;
    /**
     * 生效条件规则引擎Info
     */
    private RuleConditionInfo ruleConditionInfo;
    /**
     * The condition parsed from replaceCondition. It changes only when a non-empty filter parses
     * successfully in both forms.
     */
    private RuleConditionInfo replaceConditionInfo;

    /**
     * 占员工假期上限百分比
     */
    private BigDecimal percent;
    /**
     * 舍入优先
     */
    private QTRoundPriorityEnum roundPriority;
    /**
     * 考勤项目
     */
    private long attItem;
    /**
     * 最大值考勤项目
     */
    private long maxAttItem;
    /**
     * 享有考勤项目
     */
    private long enjoyAttItem;
    /**
     * 可用考勤项目
     */
    private long usableAttItem;

    /**
     * The qualification versions that apply to this row. The field is null until
     * setQtQualification runs.
     */
    private TimeSeqAvailableBo<QTQualification> qtQualification;

    public BigDecimal getValue() {
        return value;
    }

    public QTGenConfigEntry setValue(BigDecimal value) {
        this.value = value;
        return this;
    }

    public long getRoundRule() {
        return roundRule;
    }

    public QTGenConfigEntry setRoundRule(long roundRule) {
        this.roundRule = roundRule;
        return this;
    }

    public long getResultAttItem() {
        return resultAttItem;
    }

    public QTGenConfigEntry setResultAttItem(long resultAttItem) {
        this.resultAttItem = resultAttItem;
        return this;
    }

    public String getConditionFilter() {
        return conditionFilter == null ? "" : conditionFilter;
    }

    /**
     * Stores the raw text and the copy to rewrite before any parsing. If parsing then fails, both
     * fields still hold the rejected text, while the two parsed infos keep whatever an earlier
     * call left. A null or empty filter skips parsing entirely, so earlier parsed infos are not
     * cleared.
     */
    public QTGenConfigEntry setConditionFilter(String conditionFilter) {
        this.conditionFilter = conditionFilter;
        replaceCondition = conditionFilter;
        if (HRStringUtils.isNotEmpty(conditionFilter)) {
            try {
                // The untouched text is parsed first, so malformed JSON fails here before any
                // substitution is attempted.
                ruleConditionInfo = SerializationUtils.fromJsonString(conditionFilter, RuleConditionInfo.class);
                //替换参数项编码后再解析适用条件
                for (Map.Entry<String, String> entry : replaceMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // replaceAll treats each key as a regular expression, so its dots match any
                    // character. For example, "CT_1300_S.hrpi_pernontsprop.age" in quotes becomes
                    // "age" in quotes. No key can match text another key rewrites, so the HashMap
                    // iteration order does not change the result.
                    this.replaceCondition = replaceCondition.replaceAll(key, value);
                }
                replaceConditionInfo = SerializationUtils.fromJsonString(replaceCondition, RuleConditionInfo.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
            }

        }

        return this;
    }

    public BigDecimal getPercent() {
        return percent;
    }

    public QTGenConfigEntry setPercent(BigDecimal percent) {
        this.percent = percent;
        return this;
    }

    public String getReplaceCondition() {
        return replaceCondition;
    }

    public RuleConditionInfo getReplaceConditionInfo() {
        return replaceConditionInfo;
    }

    public QTRoundPriorityEnum getRoundPriority() {
        return roundPriority;
    }

    public QTGenConfigEntry setRoundPriority(QTRoundPriorityEnum roundPriority) {
        this.roundPriority = roundPriority;
        return this;
    }

    public long getAttItem() {
        return attItem;
    }

    public QTGenConfigEntry setAttItem(long attItem) {
        this.attItem = attItem;
        return this;
    }

    public long getMaxAttItem() {
        return maxAttItem;
    }

    public QTGenConfigEntry setMaxAttItem(long maxAttItem) {
        this.maxAttItem = maxAttItem;
        return this;
    }

    public long getEnjoyAttItem() {
        return enjoyAttItem;
    }

    /**
     * Returns void, unlike most setters here, so a call to it cannot be chained and must end a
     * setter chain.
     */
    public void setEnjoyAttItem(long enjoyAttItem) {
        this.enjoyAttItem = enjoyAttItem;
    }

    public long getUsableAttItem() {
        return usableAttItem;
    }

    public void setUsableAttItem(long usableAttItem) {
        this.usableAttItem = usableAttItem;
    }

    public RuleConditionInfo getRuleConditionInfo() {
        return ruleConditionInfo;
    }

    public long getEntryBoId() { return entryBoId; }

    public void setEntryBoId(long entryBoId) { this.entryBoId = entryBoId; }

    public TimeSeqAvailableBo<QTQualification> getQtQualification() {
        return qtQualification;
    }

    public QTGenConfigEntry setQtQualification(TimeSeqAvailableBo<QTQualification> qtQualification) {
        this.qtQualification = qtQualification;
        return this;
    }
}
