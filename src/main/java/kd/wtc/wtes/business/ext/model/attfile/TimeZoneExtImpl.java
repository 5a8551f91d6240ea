/*
 * Presents an internal TimeZone through the TimeZoneExt interface, forwarding both getters to it
 * on each call.
 */
package kd.wtc.wtes.business.ext.model.attfile;

import kd.sdk.wtc.wtes.business.tie.model.attfile.TimeZoneExt;
import kd.wtc.wtes.business.model.TimeZone;

public class TimeZoneExtImpl implements TimeZoneExt {

    private TimeZone timeZone;

    public TimeZoneExtImpl(TimeZone timeZone){
        this.timeZone = timeZone;
    }


    @Override
    public int getTimeDiff() {
        return timeZone.getTimeDiff();
    }

    @Override
    public Long getTimeZoneId() {
        return timeZone.getTimeZoneId();
    }
}
