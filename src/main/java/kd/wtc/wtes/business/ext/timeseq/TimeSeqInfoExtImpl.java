/*
 * Exposes a TimeSeqInfo through the SDK extension interfaces, with every getter, including the two
 * LocalDate ones, reading straight from the wrapped object without conversion.
 */
package kd.wtc.wtes.business.ext.timeseq;

import java.time.LocalDate;

import kd.sdk.wtc.wtbs.common.timeseq.IEntityExt;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqInfoExt;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class TimeSeqInfoExtImpl implements TimeSeqInfoExt, IEntityExt {

    private TimeSeqInfo timeSeqInfo;

    public TimeSeqInfoExtImpl(TimeSeqInfo timeSeqInfo) {
        this.timeSeqInfo = timeSeqInfo;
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

    /**
     * Returns the wrapped getBsed value; the name's capitalisation differs from the source getter,
     * as does getBlSed below.
     */
    public LocalDate getBSed(){
        return timeSeqInfo.getBsed();
    }


    public LocalDate getBlSed(){
        return timeSeqInfo.getBlsed();
    }
}
