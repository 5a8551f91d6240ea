// Stand-in for the Cosmic SDK interface VaBaseSetPackageExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.va;

import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface VaBaseSetPackageExt extends TimeSeqVersionExt {
    String getTimeCalcType();
    String getHalfDayType();
    boolean isContainOverTime();
}
