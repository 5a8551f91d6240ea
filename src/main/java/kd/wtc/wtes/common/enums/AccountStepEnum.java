/*
 * Maps preset accounting step ids to step codes and to the stage each step belongs to. from
 * resolves an id to a constant, and getPhaseCode goes through the step's AccountStageTypeEnum. The
 * pair of phase code and step code then locates the step's result.
 */
package kd.wtc.wtes.common.enums;

import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;

/**
 * 核算步骤：预置核算步骤的 id 与步骤编码、所属阶段编码的对应关系。
 * <p>
 * 步骤编码与核算步骤数据的编码（number）一致，引擎按阶段编码 + 步骤编码查找步骤的结果节点。
 */
public enum AccountStepEnum {
    /**
     * 考勤记录重置（日明细调整阶段）：存在该步骤的结果时，只保留其所在阶段及之后阶段的结果
     */
    DR_1010_S(PreDataAccountSteps.PD_DR_1010_S, "DR_1010_S", AccountStageTypeEnum.DR_1090_S),
    /**
     * 异常识别
     */
    EX_1010_S(PreDataAccountSteps.PD_EX_1010_S, "EX_1010_S", AccountStageTypeEnum.EX_1050_S),
    /**
     * 异常计算
     */
    EX_1020_S(PreDataAccountSteps.PD_EX_1020_S, "EX_1020_S", AccountStageTypeEnum.EX_1050_S),
    /**
     * 异常转换
     */
    EX_1030_S(PreDataAccountSteps.PD_EX_1030_S, "EX_1030_S", AccountStageTypeEnum.EX_1050_S),
    /**
     * 休假计算
     */
    LE_1010_S(PreDataAccountSteps.PD_LE_1010_S, "LE_1010_S", AccountStageTypeEnum.VA_1030_S),
    /**
     * 未知步骤
     */
    UNKNOWN(0L, "UNKNOWN", AccountStageTypeEnum.UNKNOWN),
    ;

    private final long id;

    private final String code;

    /**
     * Owning stage; the UNKNOWN step points to the UNKNOWN stage, so getPhaseCode never returns
     * null.
     */
    private final AccountStageTypeEnum stageType;

    AccountStepEnum(Long id, String code, AccountStageTypeEnum stageType) {
        this.id = id;
        this.code = code;
        this.stageType = stageType;
    }

    public String getCode() {
        return code;
    }

    /**
     * 步骤所属阶段的编码
     */
    public String getPhaseCode() {
        // For example, LE_1010_S belongs to VA_1030_S, so its phase code is "PHASE_VA".
        return stageType.getPhaseCode();
    }

    /**
     * 按步骤 id 取枚举，为空或无法识别时返回 {@link #UNKNOWN}
     */
    public static AccountStepEnum from(Long id) {
        if (id != null) {
            for (AccountStepEnum stepEnum : AccountStepEnum.values()) {
                // As with stages, the Long id is unboxed for the comparison and UNKNOWN is left
                // out of matching, so a null or unmatched id ends at the UNKNOWN return.
                if (stepEnum != UNKNOWN && stepEnum.id == id) {
                    return stepEnum;
                }
            }
        }
        return UNKNOWN;
    }
}
