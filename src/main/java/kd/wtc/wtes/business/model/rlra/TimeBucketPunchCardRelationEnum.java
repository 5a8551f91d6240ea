/*
 * Lists the ways a time bucket can sit relative to the on-duty and off-duty punch points. Each
 * constant carries a multilingual display name, a string code and a preset data id from
 * PreDataTbpcrel. genCardExceptionType turns a bucket's relation into the CardExceptionTypeEnum
 * status for its card data, so a caller that has classified a bucket gets the card's exception
 * status straight from the constant.
 */
package kd.wtc.wtes.business.model.rlra;

import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.predata.wtbd.PreDataTbpcrel;

/**
 * 时段与上下班卡点关系枚举类型。
 */
public enum TimeBucketPunchCardRelationEnum {

    BEFORE_ON_DUTY(new MultiLangEnumBridge("时段位于上班卡点之前","TimeBucketPunchCardRelationEnum_0","wtc-wtes-business"),"1010_S", PreDataTbpcrel.PD_1010_S),
    AFTER_OFF_DUTY(new MultiLangEnumBridge("时段位于下班卡点之后","TimeBucketPunchCardRelationEnum_1","wtc-wtes-business"),"1020_S",PreDataTbpcrel.PD_1020_S),
    IN_DUTY(new MultiLangEnumBridge("时段介于与上下班卡点之间","TimeBucketPunchCardRelationEnum_2","wtc-wtes-business"),"1030_S",PreDataTbpcrel.PD_1030_S),
    BETWEEN(new MultiLangEnumBridge("时段位于上班卡点之前,且位于下班卡点之后","TimeBucketPunchCardRelationEnum_3","wtc-wtes-business"),"1040_S",PreDataTbpcrel.PD_1040_S),
    /**
     * Shares code "1010_S" and its preset id with BEFORE_ON_DUTY, so neither code nor id can tell
     * these two apart; only genCardExceptionType differs (OUT_ABSENT here, NORMAL there).
     */
    BEFORE_ON_DUTY_ABSENT(new MultiLangEnumBridge("时段位于上班卡点之前（缺下班卡）","TimeBucketPunchCardRelationEnum_4","wtc-wtes-business"),"1010_S",PreDataTbpcrel.PD_1010_S),
    AFTER_ON_DUTY_ABSENT(new MultiLangEnumBridge("时段位于上班卡点之后（缺下班卡）","TimeBucketPunchCardRelationEnum_5","wtc-wtes-business"),"1050_S",PreDataTbpcrel.PD_1050_S),
    BEFORE_OFF_DUTY_ABSENT(new MultiLangEnumBridge("时段位于下班卡点之前（缺上班卡）","TimeBucketPunchCardRelationEnum_6","wtc-wtes-business"),"1060_S",PreDataTbpcrel.PD_1060_S),
    /**
     * Shares "1020_S" and its id with AFTER_OFF_DUTY in the same way, but maps to IN_ABSENT
     * instead of NORMAL.
     */
    AFTER_OFF_DUTY_ABSENT(new MultiLangEnumBridge("时段位于下班卡点之后（缺上班卡）","TimeBucketPunchCardRelationEnum_7","wtc-wtes-business"),"1020_S",PreDataTbpcrel.PD_1020_S),
    NON_CARD_ABSENT(new MultiLangEnumBridge("时段无上下班卡点","TimeBucketPunchCardRelationEnum_8","wtc-wtes-business"),"1070_S",PreDataTbpcrel.PD_1070_S),
    NON_TIME(new MultiLangEnumBridge("无时段","TimeBucketPunchCardRelationEnum_9","wtc-wtes-business"),"1090_S",PreDataTbpcrel.PD_1090_S),
    OTHER(new MultiLangEnumBridge("其他","TimeBucketPunchCardRelationEnum_10","wtc-wtes-business"),"1080_S",PreDataTbpcrel.PD_1080_S);

    /**
     * Unlike code and id, name is not final, so any holder can reassign it on the shared constant.
     */
    public MultiLangEnumBridge name;
    public final String code;
    public final Long id;
    TimeBucketPunchCardRelationEnum(MultiLangEnumBridge name, String code, Long id) {
        this.name = name;
        this.code = code;
        this.id=id;
    }

    /**
     * 生成时段-时段卡点的状态对应的卡点数据的异常状态
     */
    public CardExceptionTypeEnum genCardExceptionType(){
        CardExceptionTypeEnum res;
        // The status follows which cards are missing: no cards at all gives ABSENT, a missing
        // off-duty card (the two *_ON_DUTY_ABSENT constants) gives OUT_ABSENT, and a missing
        // on-duty card gives IN_ABSENT.
        switch (this){
            case NON_CARD_ABSENT:
                res=CardExceptionTypeEnum.ABSENT;
                break;
            case BEFORE_ON_DUTY:
            case AFTER_OFF_DUTY:
            case IN_DUTY:
                res=CardExceptionTypeEnum.NORMAL;
                break;
            case BEFORE_ON_DUTY_ABSENT:
            case AFTER_ON_DUTY_ABSENT:
                res=CardExceptionTypeEnum.OUT_ABSENT;
                break;
            case BEFORE_OFF_DUTY_ABSENT:
            case AFTER_OFF_DUTY_ABSENT:
                res=CardExceptionTypeEnum.IN_ABSENT;
                break;
            // BETWEEN, NON_TIME and OTHER have no case above and land here; for example,
            // NON_TIME.genCardExceptionType() returns UNKNOWN.
            default:
                res=CardExceptionTypeEnum.UNKNOWN;
                break;
        }
        return res;
    }
}
