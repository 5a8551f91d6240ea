/*
 * Each constant pairs a string status code with a multi-language display name and a preset record
 * id taken from PreDataAttSts, and getByCode maps a stored code back to its constant. Names are
 * resolved through MultiLangEnumBridge each time getName is called, so the text follows the
 * current language.
 */
package kd.wtc.wtes.business.model.rlra;

import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttSts;

/**	
 * @description 考勤状态
 */
public enum AttStatusEnum {	
	
	VACATION("1020_S", new MultiLangEnumBridge("休假","AttStatusEnum_0","wtc-wtes-business"), PreDataAttSts.PD_1020_S),
	/**
	 * Unlike the other constants, this name reuses the evection bill type's own name and passes no
	 * resource key or project.
	 */
	LEAVE_POST("1030_S", new MultiLangEnumBridge(BillTypeEnum.EVECTIONBILL.getBillName(), null, null), PreDataAttSts.PD_1030_S),
	OTHER("1040_S", new MultiLangEnumBridge("其他","AttStatusEnum_2","wtc-wtes-business"), PreDataAttSts.PD_1040_S),
	LEAVEEARLY("1050_S", new MultiLangEnumBridge("早退","AttStatusEnum_3","wtc-wtes-business"), PreDataAttSts.PD_1050_S),
	SUPPLE("1060_S", new MultiLangEnumBridge("缺卡","AttStatusEnum_4","wtc-wtes-business"), PreDataAttSts.PD_1060_S),
	ABSENT("1070_S", new MultiLangEnumBridge("旷工","AttStatusEnum_5","wtc-wtes-business"), PreDataAttSts.PD_1070_S),
	NON_CARD("1080_S", new MultiLangEnumBridge("无需打卡","AttStatusEnum_6","wtc-wtes-business"), PreDataAttSts.PD_1080_S),
	LATE("1090_S", new MultiLangEnumBridge("迟到","AttStatusEnum_7","wtc-wtes-business"), PreDataAttSts.PD_1090_S),
	NORMAL_CARD("1012_S", new MultiLangEnumBridge("正常打卡","AttStatusEnum_8","wtc-wtes-business"), PreDataAttSts.PD_1012_S),
	OT_BILL("1011_S", new MultiLangEnumBridge("单据加班","AttStatusEnum_9","wtc-wtes-business"), PreDataAttSts.PD_1011_S);
	
    /**
     * 值
     */
    private String code;
    /**
     * 名称
     */
    private MultiLangEnumBridge name;
    /**
     * 预制id
     */
    private Long id ;

    AttStatusEnum(String code, MultiLangEnumBridge name, Long id){
        this.code = code;
        this.name = name;
        this.id=id;
    }

    public String getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so this setter, like setName, changes the value
     * for every user in the running process.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name.loadKDString();
    }

    public void setName(MultiLangEnumBridge name) {
        this.name = name;
    }

	public Long getId() {
		return id;
	}
	
	/**
	 * Linear scan over all constants. An unknown or null code matches nothing and yields null, so
	 * callers must check the result; for example "1070_S" returns ABSENT.
	 */
	public static AttStatusEnum getByCode(String code) {
		for (AttStatusEnum cardTag : values()) {
			if (cardTag.code.equals(code)) {
				return cardTag;
			}
		}
		return null;
	}
}
