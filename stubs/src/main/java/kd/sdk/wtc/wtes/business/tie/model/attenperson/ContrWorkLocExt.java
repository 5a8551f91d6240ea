// Stand-in for the Cosmic SDK interface ContrWorkLocExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface ContrWorkLocExt extends TimeSeqVersionExt {
    String getName();
}
