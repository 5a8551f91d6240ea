/*
 * Holds one time-sequenced version of a participation condition. It stores an inspection range, a
 * quality type, a limit percentage, a limit quantity, a limit method and a rule-engine condition.
 * The condition arrives as JSON through setConditionStr, which parses it into RuleConditionInfo.
 * Only the parsed form is kept, so getRuleConditionInfo is the one way to read the condition back.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 参与条件
 */
public class QTQualification extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {
    private static final long serialVersionUID = -6726472109571511669L;
    private static final Log LOG = LogFactory.getLog(QTQualification.class);

    /**
     * The string fields are stored as given and are not checked against any set of allowed values
     * here.
     */
    private String inspectRang;
    private String qualityType;
    private BigDecimal limitPercent;
    private BigDecimal limitQuatity;
    private String limitMethod;
    private RuleConditionInfo ruleConditionInfo;

    /**
     * Only the TimeSeqInfo is passed on. All fields stay null until set, including the condition,
     * which stays null until a non-empty string is given.
     */
    public QTQualification(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getInspectRang() {
        return inspectRang;
    }

    public void setInspectRang(String inspectRang) {
        this.inspectRang = inspectRang;
    }

    public String getQualityType() {
        return qualityType;
    }

    public void setQualityType(String qualityType) {
        this.qualityType = qualityType;
    }

    public BigDecimal getLimitPercent() {
        return limitPercent;
    }

    public void setLimitPercent(BigDecimal limitPercent) {
        this.limitPercent = limitPercent;
    }

    public BigDecimal getLimitQuatity() {
        return limitQuatity;
    }

    public void setLimitQuatity(BigDecimal limitQuatity) {
        this.limitQuatity = limitQuatity;
    }

    public String getLimitMethod() {
        return limitMethod;
    }

    public void setLimitMethod(String limitMethod) {
        this.limitMethod = limitMethod;
    }

    public RuleConditionInfo getRuleConditionInfo() {
        return ruleConditionInfo;
    }

    /**
     * A null or empty string leaves any earlier condition in place. The field is assigned only
     * after a successful parse, so on malformed JSON it also keeps its old value. In that case the
     * error is logged as a warning and rethrown as a WtesException with the parameter-validation
     * error code.
     */
    public void setConditionStr(String conditionStr) {
        if (HRStringUtils.isNotEmpty(conditionStr)){
            try {
                this.ruleConditionInfo = SerializationUtils.fromJsonString(conditionStr, RuleConditionInfo.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
            }
        }
    }
}
