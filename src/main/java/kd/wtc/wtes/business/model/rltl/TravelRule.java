/*
 * Describes one time-sequenced version of a travel rule, carrying its TimeSeqInfoImpl and the list
 * of TravelEntry items that make up the rule. getTimeSeqInfo and getTimeSeqEntity read the same
 * field, so setTimeSeqEntity changes what the time-sequence framework sees.
 */
package kd.wtc.wtes.business.model.rltl;

import java.io.Serializable;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

/**
 * 差旅规则
 */
public class TravelRule extends AbstractTimeSeqVersion implements  TimeSeqVersion, Serializable {
    private static final long serialVersionUID = 5686931819940632635L;
    private TimeSeqInfoImpl timeSeqEntity;
    private List<TravelEntry> travelEntries;


    public TravelRule(long id, String number, TimeSeqInfoImpl timeSeqEntity) {
        super(id, number);
        this.timeSeqEntity = timeSeqEntity;
    }


    public static long getSerialVersionUID() {
        return serialVersionUID;
    }


    @Override
    public TimeSeqInfoImpl getTimeSeqInfo() {
        return timeSeqEntity;
    }


    public TimeSeqInfoImpl getTimeSeqEntity() {
        return timeSeqEntity;
    }

    public TravelRule setTimeSeqEntity(TimeSeqInfoImpl timeSeqEntity) {
        this.timeSeqEntity = timeSeqEntity;
        return this;
    }

    /**
     * Returns the list as stored, which is null until setTravelEntries runs. The caller's list is
     * kept without copying, so later changes to it show through here.
     */
    public List<TravelEntry> getTravelEntries() {
        return travelEntries;
    }

    public TravelRule setTravelEntries(List<TravelEntry> travelEntries) {
        this.travelEntries = travelEntries;
        return this;
    }
}
