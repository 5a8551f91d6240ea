/*
 * Describes one calculation rule inside a VaRulePackage. It links a type id to several field ids,
 * a deduction-order id, a quota flag, a condition and a limit JSON. It also carries two time
 * sequences, one of VaBaseSetPackage and one of DeductionRulePackage. Unlike TravelEntry, the
 * condition string and its parsed AccessDto are set independently, so the caller must keep them in
 * step. There is no explicit constructor, so id and number arrive through chained setters.
 */
package kd.wtc.wtes.business.model.rlva;

import java.io.Serializable;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.access.AccessDto;

/**
 * Implements IEntity directly instead of extending Entity, so it keeps its own id and number
 * fields.
 */
public class VaCalculateRule implements IEntity, Serializable {

    private static final long serialVersionUID = 3877385308639397489L;
    /**
     * 主键标识
     */
    private long id;
    /**
     * 编码
     */
    private String number;

    /**
     * 假期类型Id
     */
    private long vaTypeId;

    /**
     * 生效日期Id
     */
    private long dateRangeId;

    /**
     * 成立条件
     */
    private transient AccessDto dateConditionAccessDto;

    /**
     * Raw condition text; setCondition only stores it and does not fill dateConditionAccessDto.
     */
    private String condition;

    /**
     * 额度限制
     */
    private String limitJson;

    /**
     * 原始字段
     */
    private long originId;

    /**
     * 轮次映射
     */
    private long roundRuleId;

    /**
     * 轮次取值
     */
    private long roundAttId;

    /**
     * 结果字段
     */
    private long resultId;

    /**
     * 扣减顺序
     */
    private long deductionRuleId;

    /**
     * 是否额度账户
     */
    private boolean quota;

    /**
     * 按排班时间写入
     */
    private long timeByShiftItemId;

    /**
     * 按自然日写入
     */
    private long timeByDayItemId;

    /**
     * 考勤信息计算规则包时间序列
     */
    private TimeSeqBo<VaBaseSetPackage> vaBaseSetPackageTimeSeqBo;

    /**
     * 假期额度扣减规则包时间序列
     */
    private TimeSeqBo<DeductionRulePackage> vaDeductionRulePackageTimeSeqBo;


    /**
     * Until this and setNumber run, id is 0 and number is null, because only the default
     * constructor exists.
     */
    public VaCalculateRule setId(long id) {
        this.id = id;
        return this;
    }

    public VaCalculateRule setNumber(String number) {
        this.number = number;
        return this;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }

    public VaCalculateRule setVaTypeId(long vaTypeId) {
        this.vaTypeId = vaTypeId;
        return this;
    }

    public long getDateRangeId() {
        return dateRangeId;
    }

    public VaCalculateRule setDateRangeId(long dateRangeId) {
        this.dateRangeId = dateRangeId;
        return this;
    }

    public AccessDto getDateConditionAccessDto() {
        return dateConditionAccessDto;
    }

    /**
     * The DTO field is transient, so after Java serialization it returns as null while condition
     * survives; it must be set again before use.
     */
    public VaCalculateRule setDateConditionAccessDto(AccessDto dateConditionAccessDto) {
        this.dateConditionAccessDto = dateConditionAccessDto;
        return this;
    }

    public String getCondition() {
        return condition;
    }

    public VaCalculateRule setCondition(String condition) {
        this.condition = condition;
        return this;
    }

    /**
     * Maps a null limitJson to an empty string, so callers can test for emptiness without a null
     * check; any value set explicitly is returned as stored.
     */
    public String getLimitJson() {

        return limitJson == null ? "" : limitJson;

    }

    public VaCalculateRule setLimitJson(String limitJson) {
        this.limitJson = limitJson;
        return this;
    }

    public long getOriginId() {
        return originId;
    }

    public VaCalculateRule setOriginId(long originId) {
        this.originId = originId;
        return this;
    }

    public long getRoundRuleId() {
        return roundRuleId;
    }

    public VaCalculateRule setRoundRuleId(long roundRuleId) {
        this.roundRuleId = roundRuleId;
        return this;
    }

    public long getRoundAttId() {
        return roundAttId;
    }

    public VaCalculateRule setRoundAttId(long roundAttId) {
        this.roundAttId = roundAttId;
        return this;
    }

    public long getResultId() {
        return resultId;
    }

    public VaCalculateRule setResultId(long resultId) {
        this.resultId = resultId;
        return this;
    }

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public VaCalculateRule setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
        return this;
    }

    /**
     * False unless setQuota(true) was called, since the primitive field defaults to false.
     */
    public boolean getQuota() {
        return quota;
    }

    public VaCalculateRule setQuota(boolean quota) {
        this.quota = quota;
        return this;
    }

    public long getTimeByShiftItemId() {
        return timeByShiftItemId;
    }

    public VaCalculateRule setTimeByShiftItemId(long timeByShiftItemId) {
        this.timeByShiftItemId = timeByShiftItemId;
        return this;
    }

    public long getTimeByDayItemId() {
        return timeByDayItemId;
    }

    public VaCalculateRule setTimeByDayItemId(long timeByDayItemId) {
        this.timeByDayItemId = timeByDayItemId;
        return this;
    }

    /**
     * Null unless set. Picking the package version for a date is left to the TimeSeqBo held here.
     */
    public TimeSeqBo<VaBaseSetPackage> getVaBaseSetPackageTimeSeqBo() {
        return vaBaseSetPackageTimeSeqBo;
    }

    public VaCalculateRule setVaBaseSetPackageTimeSeqBo(TimeSeqBo<VaBaseSetPackage> vaBaseSetPackageTimeSeqBo) {
        this.vaBaseSetPackageTimeSeqBo = vaBaseSetPackageTimeSeqBo;
        return this;
    }

    public TimeSeqBo<DeductionRulePackage> getVaDeductionRulePackageTimeSeqBo() {
        return vaDeductionRulePackageTimeSeqBo;
    }

    public VaCalculateRule setVaDeductionRulePackageTimeSeqBo(TimeSeqBo<DeductionRulePackage> vaDeductionRulePackageTimeSeqBo) {
        this.vaDeductionRulePackageTimeSeqBo = vaDeductionRulePackageTimeSeqBo;
        return this;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
