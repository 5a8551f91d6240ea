/*
 * Describes a time-sequenced version of a base-settings package that VaCalculateRule reaches
 * through a TimeSeqBo. It stores a time calculation type, a half-day type and whether overtime is
 * included, alongside its own TimeSeqInfoImpl. As with DeductionRulePackage, the time-sequence
 * info must be set separately after construction.
 */
package kd.wtc.wtes.business.model.rlva;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

public class VaBaseSetPackage extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {

    private static final long serialVersionUID = -8738711604743579125L;

    private TimeSeqInfoImpl timeSeqInfo;

    /**
     * Kept as a plain string code; nothing here checks its value.
     */
    private String timeCalcType;

    private String halfDayType;

    /**
     * Defaults to false when setContainOverTime is never called.
     */
    private boolean containOverTime;

    public VaBaseSetPackage(long id, String number) {
        super(id, number);
    }

    @Override
    public TimeSeqInfoImpl getTimeSeqInfo() {
        return timeSeqInfo;
    }

    /**
     * The parameter is named timeSeqEntity, but it is stored into timeSeqInfo, the field
     * getTimeSeqInfo returns.
     */
    public void setTimeSeqInfo(TimeSeqInfoImpl timeSeqEntity) {
        this.timeSeqInfo = timeSeqEntity;
    }

    public String getTimeCalcType() {
        return timeCalcType;
    }

    public void setTimeCalcType(String timeCalcType) {
        this.timeCalcType = timeCalcType;
    }

    public String getHalfDayType() {
        return halfDayType;
    }

    public void setHalfDayType(String halfDayType) {
        this.halfDayType = halfDayType;
    }

    public boolean isContainOverTime() {
        return containOverTime;
    }

    public void setContainOverTime(boolean containOverTime) {
        this.containOverTime = containOverTime;
    }
}
