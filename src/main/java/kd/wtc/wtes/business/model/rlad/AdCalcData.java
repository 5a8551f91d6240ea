/*
 * Holds one supplementary-card application used for abnormality location: the attendance person,
 * the date the shift belongs to, and the application reason id. AdCalcDataModel creates one
 * instance per queried card row and groups the instances by person and date. All fields are set
 * once in the constructor and have only getters.
 */
package kd.wtc.wtes.business.model.rlad;

import java.time.LocalDate;

/**
 * @Description 异常定位单据检索数据
 */
public class AdCalcData {
    /**
     * 考勤档案id
     */
    private long attPersonId;
    /**
     * 班次归属日
     */
    private LocalDate signDate;
    /**
     *原因
     */
    private long applyReasonId;

    public AdCalcData(long attPersonId, LocalDate signDate, long applyReasonId) {
        this.attPersonId = attPersonId;
        this.signDate = signDate;
        this.applyReasonId = applyReasonId;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public LocalDate getSignDate() {
        return signDate;
    }

    public long getApplyReasonId() {
        return applyReasonId;
    }
}
