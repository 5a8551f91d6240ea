/*
 * Decides whether a person's data package should go through vacation deduction calculation. It
 * asks the `VaBillCalService` bean for the accounting stage, takes that stage's nodes for the
 * vacation step and reports whether any of their time buckets carries an on-vacation tag. The
 * record-level filter is deprecated and lets everything through.
 */
package kd.wtc.wtes.business.billcal.va;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.enums.AccountStepEnum;

/**
 * description: 假期计算线筛选逻辑
 */
public class VaBillCalFilterService {

    /**
     * Looked up once per instance when it is constructed, and only used to supply the accounting
     * stage that selects the nodes.
     */
    private VaBillCalService vaBillCalService = WTCAppContextHelper.getBean(VaBillCalService.class);

    public VaBillCalFilterService() {

    }

    /**
     * 判断是否需要执行计算
     * 1、该人员存在休假
     */
    public boolean filterDataPackage(DataPackageStd dataPackage) {
        //1、该人员存在休假
        AccountStepEnum vaStep = AccountStepEnum.from(PreDataAccountSteps.PD_LE_1010_S);
        // Only nodes recorded under both the service's stage and the preset vacation step code are
        // examined, so vacation data booked under other steps has no effect.
        List<TieDataNodeStd> paramDataNodes = dataPackage.getDataNodesByStepNumber(
                vaBillCalService.getAccountStage(), vaStep.getCode());
        if (CollectionUtils.isNotEmpty(paramDataNodes)) {
            boolean isOnVacation = false;
            for (TieDataNodeStd dataNodeStd : paramDataNodes) {
                // Every selected node is treated as a time bucket; the tag read from it is used
                // without a null check.
                TimeBucketStd timeBucket = dataNodeStd.castTo(TimeBucketStd.class);
                AttendanceBillTag attendanceBillTag = timeBucket.getAttendanceBillTag();
                // The loop stops at the first on-vacation node, so the answer is true if any
                // single bucket is a vacation, however many others are not.
                if (attendanceBillTag.isOnVacation()) { //休假
                    isOnVacation = true;
                    break;
                }
            }
            return isOnVacation;
        }
        // No nodes for the step, or an empty list, means the person is skipped.
        return false;
    }

    /**
     * 不再筛选，始终返回 true
     */
    @Deprecated
    public boolean filterRecordModel(AttRecordModel recordModel,
                                     AttFileModel attFileModel,
                                     LocalDate chainDate,
                                     Map<String, Object> initParams) {
        // Kept for old callers, who now never filter anything out.
        return true;
    }


}
