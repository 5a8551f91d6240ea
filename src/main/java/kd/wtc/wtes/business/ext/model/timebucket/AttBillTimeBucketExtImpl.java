/*
 * Wraps one attendance bill time bucket, such as a leave or trip bill's bucket for one person on
 * one roster date, behind the AttBillTimeBucketExt interface. Most getters forward to the wrapped
 * bucket. Two methods return a new wrapper instead of changing this one: newInstanceResetTime
 * copies bill fields from another extension and applies a new date and time range, and split
 * copies this bucket with a narrower range after validating it. The wrapped bucket is only
 * assigned in the constructor.
 */
package kd.wtc.wtes.business.ext.model.timebucket;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.common.enums.BillTimeBucketType;

/**
 * 请假、出差等单据计算明细实现类
 */
public class AttBillTimeBucketExtImpl implements AttBillTimeBucketExt {

    /**
     * Source of every getter and of the fields copied by split; only the person id is read from it
     * in newInstanceResetTime.
     */
    private AttBillTimeBucket billTimeBucket;

    public AttBillTimeBucketExtImpl(AttBillTimeBucket billTimeBucket) {
        this.billTimeBucket = billTimeBucket;
    }

    /**
     * Builds a bucket with the given roster date, start and end. The person id comes from this
     * wrapper, while the bill id, id, number, bill types, type and entry row come from the
     * argument. Unlike split, it sets no compensation type, duration, non-plan value or vacation
     * bill object. The type string is turned back into the enum with BillTimeBucketType.from, the
     * reverse of getType.
     */
    public AttBillTimeBucketExt newInstanceResetTime(AttBillTimeBucketExt attBillTimeBucketExt, LocalDate rosterDate, LocalDateTime startTime, LocalDateTime endTime) {
        AttBillTimeBucket billTimeBuck = AttBillTimeBucket.with()
                .attPersonId(billTimeBucket.getAttPersonId())
                .billId(attBillTimeBucketExt.getBillId())
                .endTime(endTime)
                .billTypeBig(attBillTimeBucketExt.getBillTypeBig())
                .id(attBillTimeBucketExt.getId())
                .number(attBillTimeBucketExt.getNumber())
                .rosterDate(rosterDate)
                .startTime(startTime)
                .billType(attBillTimeBucketExt.getBillType())
                .type(BillTimeBucketType.from(attBillTimeBucketExt.getType()))
                .entryRowDy(attBillTimeBucketExt.getEntryRowDy())
                .build();
        return new AttBillTimeBucketExtImpl(billTimeBuck);
    }

    @Override
    public DynamicObject getEntryRowDy() {
        return billTimeBucket.getEntryRowDy();
    }

    @Override
    public long getId() {
        return billTimeBucket.getId();
    }

    @Override
    public long getBillId() {
        return billTimeBucket.getBillId();
    }

    @Override
    public Long getCompenTypeId() {
        return billTimeBucket.getCompenTypeId();
    }

    @Override
    public String getNumber() {
        return billTimeBucket.getNumber();
    }

    @Override
    public String getBillTypeBig() {
        return billTimeBucket.getBillTypeBig();
    }

    @Override
    public long getBillType() {
        return billTimeBucket.getBillType();
    }

    @Override
    public LocalDate getRosterDate() {
        return billTimeBucket.getRosterDate();
    }

    @Override
    public LocalDateTime getStartTime() {
        return billTimeBucket.getStartTime();
    }

    @Override
    public LocalDateTime getEndTime() {
        return billTimeBucket.getEndTime();
    }

    @Override
    public long getAttPersonId() {
        return billTimeBucket.getAttPersonId();
    }

    @Override
    public int getCompenType() {
        return billTimeBucket.getCompenType();
    }

    @Override
    public String getBillNonPlan() {
        // Converts the non-plan enum to its code, and yields null instead of failing when no enum
        // is set.
        return null == billTimeBucket.getBillNonPlan() ? null : billTimeBucket.getBillNonPlan().getCode();
    }

    @Override
    public Long getDuration() {
        return billTimeBucket.getDuration();
    }

    @Override
    public String getType() {
        // Exposes the enum's code field; newInstanceResetTime maps such a code back to the enum.
        return billTimeBucket.getType().code;
    }

    /**
     * Returns a copy limited to newStart through newEnd, which must lie inside the current range.
     * For example, a 09:00 to 18:00 bucket split with 10:00 and 12:00 gives 10:00 to 12:00, while
     * a start of 08:00 throws. Bounds equal to the original start or end pass the check.
     */
    public AttBillTimeBucketExt split(LocalDateTime newStart, LocalDateTime newEnd){
        if (null==newStart || null==newEnd){
            throw new KDBizException(ResManager.loadKDString("入参的休假开始时间和休假结束时间不能为空。","AttBillTimeBucketExtImpl_2", "wtc-wtes-business", new Object[0]));
        }
        // Buckets flagged as non-time are rejected before their start and end are read, because
        // they have no time pair to narrow.
        if (billTimeBucket.isNonTime()){
            throw new KDBizException(ResManager.loadKDString("OFF班无时段不支持重新拆分时间对。","AttBillTimeBucketExtImpl_1", "wtc-wtes-business", new Object[0]));
        }

        LocalDateTime startTime = billTimeBucket.getStartTime();
        LocalDateTime endTime = billTimeBucket.getEndTime();
        // 入参开始时间大等于原休假开始时间和入参结束时间小等于原休假结束时间：表示在原时段内，不允许超过边界，超过边界抛出异常
        if (newStart.isBefore(startTime) || newEnd.isAfter(endTime)){
            throw new KDBizException(ResManager.loadKDString("入参的休假开始时间和休假结束时间超出原休假时段。","AttBillTimeBucketExtImpl_3", "wtc-wtes-business", new Object[0]));
        }

        // The original duration is copied unchanged rather than recomputed for the narrower range.
        Long duration = billTimeBucket.getDuration();
        AttBillTimeBucket.Builder builder = AttBillTimeBucket.with().vaBillDyn(billTimeBucket.getVaBillDyn())
                .startTime(newStart)
                .entryRowDy(billTimeBucket.getEntryRowDy())
                .id(billTimeBucket.getId())
                .number(billTimeBucket.getNumber())
                .type(billTimeBucket.getType())
                .endTime(newEnd)
                .billId(billTimeBucket.getBillId())
                .rosterDate(billTimeBucket.getRosterDate())
                .compenType(billTimeBucket.getCompenType())
                .billTypeBig(billTimeBucket.getBillTypeBig())
                .billNonPlanEnum(billTimeBucket.getBillNonPlan())
                .billType(billTimeBucket.getBillType())
                .attPersonId(billTimeBucket.getAttPersonId())
                .compenTypeId(billTimeBucket.getCompenTypeId());
        // When the original has no duration, the builder's duration is left unset instead of
        // receiving null.
        if (duration!=null) {
            builder.duration(duration);
        }

        AttBillTimeBucket newBillTimeBucket = builder.build();
        // The result is wrapped through ContextExtUtil rather than by calling this class's
        // constructor directly.
        return ContextExtUtil.covertBillTimeBucketExt(newBillTimeBucket);
    }
}
