/*
 * Lists card exception results (normal, missing in or out punch, both missing, unknown), each with
 * a display name and a string code from "1" to "5"; of maps a code back to its constant.
 */
package kd.wtc.wtes.business.model.rlra;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**	
 * 打卡异常类型<br>
 *
 */
public enum CardExceptionTypeEnum {
	/** 正常打卡 */
	NORMAL(new MultiLangEnumBridge("正常打卡","CardExceptionTypeEnum_0","wtc-wtes-business"), "1"),
	/** 缺上班卡*/
	IN_ABSENT(new MultiLangEnumBridge("缺上班卡","CardExceptionTypeEnum_1","wtc-wtes-business"), "2"),
	/** 缺下班卡 */
	OUT_ABSENT(new MultiLangEnumBridge("缺下班卡","CardExceptionTypeEnum_2","wtc-wtes-business"), "3"),
	/** 缺上下班卡 */
	ABSENT(new MultiLangEnumBridge("缺上下班卡","CardExceptionTypeEnum_3","wtc-wtes-business"), "4"),
	/** 未知的 */
	UNKNOWN(new MultiLangEnumBridge("未知","CardExceptionTypeEnum_4","wtc-wtes-business"), "5");
	
    /**
     * 名称
     */
    public MultiLangEnumBridge name;
    /**
     * 值
     */
    public final String code;
    
    private CardExceptionTypeEnum(MultiLangEnumBridge name, String code){
        this.name = name;
        this.code = code;
    }

    /**
     * Ignores this and scans all constants; a null or unmatched code yields UNKNOWN rather than
     * null.
     */
    CardExceptionTypeEnum of(String code) {

    	for (CardExceptionTypeEnum cardExceptionTypeEnum : CardExceptionTypeEnum.values()) {
			// The constant's code is the receiver, so a null argument just compares unequal.
			if (cardExceptionTypeEnum.code.equals(code)) {
				return cardExceptionTypeEnum;
			}
		}
		return UNKNOWN;
	}
}
