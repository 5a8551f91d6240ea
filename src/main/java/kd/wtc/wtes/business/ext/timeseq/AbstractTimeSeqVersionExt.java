/*
 * Base for time-sequence version extensions: the constructor wraps the given TimeSeqInfo once in a
 * TimeSeqInfoExtImpl, and the id, number and bid getters delegate to that single wrapper, which
 * getTimeSeqInfo also returns.
 */
package kd.wtc.wtes.business.ext.timeseq;

import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqInfoExt;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public abstract class AbstractTimeSeqVersionExt implements TimeSeqVersionExt {


    private final TimeSeqInfoExt timeSeqInfo;

    protected AbstractTimeSeqVersionExt(TimeSeqInfo timeSeqInfo) {
        this.timeSeqInfo = new TimeSeqInfoExtImpl(timeSeqInfo);
    }

    @Override
    public TimeSeqInfoExt getTimeSeqInfo() {
        return timeSeqInfo;
    }

    @Override
    public long getId() {
        return timeSeqInfo.getId();
    }

    @Override
    public String getNumber() {
        return timeSeqInfo.getNumber();
    }

    @Override
    public long getBid() {
        return timeSeqInfo.getBid();
    }


}
