// Stand-in for the Cosmic SDK interface TrialPeriodExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface TrialPeriodExt extends TimeSeqVersionExt {
    Date getEntryDate();
    Date getRegularDate();
}
