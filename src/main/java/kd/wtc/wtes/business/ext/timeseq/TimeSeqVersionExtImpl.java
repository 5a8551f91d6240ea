/*
 * Concrete time-sequence version that adds nothing to the base class's wrapping and delegation.
 */
package kd.wtc.wtes.business.ext.timeseq;

import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class TimeSeqVersionExtImpl extends AbstractTimeSeqVersionExt {

    public TimeSeqVersionExtImpl(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }
}
