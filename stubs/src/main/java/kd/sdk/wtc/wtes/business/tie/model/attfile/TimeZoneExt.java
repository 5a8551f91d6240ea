// Stand-in for the Cosmic SDK interface TimeZoneExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attfile;

public interface TimeZoneExt {
    int getTimeDiff();
    Long getTimeZoneId();
}
