/*
 * Read-only adapter that presents a travel rule entry through TravelEntryExt. Each getter forwards
 * to the wrapped entry, except the travel type, which is reduced to a primitive id.
 */
package kd.wtc.wtes.business.ext.model.tl;

import kd.sdk.wtc.wtes.business.tie.model.tvl.TravelEntryExt;
import kd.wtc.wtes.business.model.rltl.TravelEntry;

/**
 * 出差规则分录扩展
 *
 */
public class TravelEntryExtImpl implements TravelEntryExt {

    /**
     * Final, so the wrapper stays bound to the same entry for its whole life.
     */
    private final TravelEntry travelEntry;

    public TravelEntryExtImpl(TravelEntry travelEntry) {
        this.travelEntry = travelEntry;
    }

    @Override
    public String getCondition() {
        return travelEntry.getCondition();
    }

    @Override
    public String getLimitScope() {
        return travelEntry.getLimitScope();
    }

    @Override
    public long getOriAtt() {
        return travelEntry.getOriAtt();
    }

    @Override
    public long getResultAtt() {
        return travelEntry.getResultAtt();
    }

    @Override
    public long getRoundAtt() {
        return travelEntry.getRoundAtt();
    }

    @Override
    public long getRoundWrapper() {
        return travelEntry.getRoundWrapper();
    }

    @Override
    public Long getTimeSource() {
        return travelEntry.getTimeSource();
    }

    /**
     * Returns the travel type object's id, or 0 when the entry has no travel type. Callers
     * therefore get a primitive with no null check, and 0 stands for no type.
     */
    @Override
    public long getTravelType() {
        long travelType = 0;
        if (travelEntry.getTravelType() != null) {
            travelType = travelEntry.getTravelType().getId();
        }
        return travelType;
    }
}
