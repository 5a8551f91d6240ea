/*
 * Adapts vacation base settings to VaBaseSetPackageExt. Its time sequence information goes to the
 * base class, and the getters forward the time calculation type, the half-day type and the
 * overtime flag.
 */
package kd.wtc.wtes.business.ext.model.va;

import kd.sdk.wtc.wtes.business.tie.model.va.VaBaseSetPackageExt;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;
import kd.wtc.wtes.business.model.rlva.VaBaseSetPackage;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * 假勤基础设置扩展
 *
 */
public class VaBaseSetPackageExtImpl extends AbstractTimeSeqVersionExt implements VaBaseSetPackageExt {


    private VaBaseSetPackage vaBaseSetPackage;

    /**
     * The package must be non-null, because its time sequence info is read before any field is
     * set.
     */
    public VaBaseSetPackageExtImpl(@NotNull VaBaseSetPackage vaBaseSetPackage) {
        super(vaBaseSetPackage.getTimeSeqInfo());
        this.vaBaseSetPackage = vaBaseSetPackage;
    }


    @Override
    public String getTimeCalcType() {
        return vaBaseSetPackage.getTimeCalcType();
    }

    @Override
    public String getHalfDayType() {
        return vaBaseSetPackage.getHalfDayType();
    }

    @Override
    public boolean isContainOverTime() {
        return vaBaseSetPackage.isContainOverTime();
    }
}
