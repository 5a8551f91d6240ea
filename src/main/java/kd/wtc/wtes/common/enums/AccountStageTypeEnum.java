/*
 * Maps the stage type ids stored in an accounting plan to the phase codes the engine runs under.
 * from scans the constants for a matching id and falls back to UNKNOWN. getPhaseCode supplies the
 * code that AccountStepEnum also uses for its steps' stages.
 */
package kd.wtc.wtes.common.enums;

import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;

/**
 * 核算阶段类型：核算方案中阶段的类型（phasetype，预置数据 id）与引擎内阶段编码的对应关系。
 * <p>
 * 阶段编码即引擎运行时的阶段编号（TiePhaseConfig.number），按编号查找阶段结果；
 * 期间合计阶段的编码为 "PHASE_PRRIOD_SUM"，期间汇总从该阶段开始执行。
 */
public enum AccountStageTypeEnum {
    /**
     * 原始时段
     */
    RA_1010_S(PreDataAccountStageType.PD_1010_S, "PHASE_RA"),
    /**
     * 加班
     */
    OT_1020_S(PreDataAccountStageType.PD_1020_S, "PHASE_OT"),
    /**
     * 休假
     */
    VA_1030_S(PreDataAccountStageType.PD_1030_S, "PHASE_VA"),
    /**
     * 出差
     */
    TL_1040_S(PreDataAccountStageType.PD_1040_S, "PHASE_TL"),
    /**
     * 异常
     */
    EX_1050_S(PreDataAccountStageType.PD_1050_S, "PHASE_EX"),
    /**
     * 考勤项目增减
     */
    ID_1060_S(PreDataAccountStageType.PD_1060_S, "PHASE_ID"),
    /**
     * 出勤
     */
    AT_1070_S(PreDataAccountStageType.PD_1070_S, "PHASE_AT"),
    /**
     * 补签次数
     */
    AD_1080_S(PreDataAccountStageType.PD_1080_S, "PHASE_AD"),
    /**
     * 日明细调整（考勤记录重置、调整、移动）
     */
    DR_1090_S(PreDataAccountStageType.PD_1090_S, "PHASE_DR"),
    /**
     * 期间合计
     */
    PS_1100_S(PreDataAccountStageType.PD_1100_S, "PHASE_PRRIOD_SUM"),
    /**
     * 期间合计调整
     */
    PR_1110_S(PreDataAccountStageType.PD_1110_S, "PHASE_PR"),
    /**
     * 时间归属
     */
    TA_1120_S(PreDataAccountStageType.PD_1120_S, "PHASE_TA"),
    /**
     * 定额
     */
    QT_1130_S(PreDataAccountStageType.PD_1130_S, "PHASE_QT"),
    /**
     * 未知阶段类型
     */
    UNKNOWN(0L, "PHASE_UNKNOWN"),
    ;

    /**
     * Preset stage type id compared in from; it is kept as a primitive, so the comparison is by
     * value.
     */
    private final long id;

    private final String phaseCode;

    AccountStageTypeEnum(Long id, String phaseCode) {
        this.id = id;
        this.phaseCode = phaseCode;
    }

    public String getPhaseCode() {
        return phaseCode;
    }

    /**
     * 按阶段类型 id 取枚举，为空或无法识别时返回 {@link #UNKNOWN}
     */
    public static AccountStageTypeEnum from(Long id) {
        if (id != null) {
            for (AccountStageTypeEnum stageTypeEnum : AccountStageTypeEnum.values()) {
                // Comparing the long field with the Long argument unboxes the argument, so equal
                // ids match even when the Long objects differ; UNKNOWN is skipped, so only real
                // stages can match inside the loop.
                if (stageTypeEnum != UNKNOWN && stageTypeEnum.id == id) {
                    return stageTypeEnum;
                }
            }
        }
        // Reached for a null id or an id that no stage carries; for example, from(null) returns
        // UNKNOWN, whose phase code is "PHASE_UNKNOWN".
        return UNKNOWN;
    }
}
