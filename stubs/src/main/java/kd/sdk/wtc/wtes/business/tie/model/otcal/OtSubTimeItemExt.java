// Stand-in for the Cosmic SDK interface OtSubTimeItemExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.otcal;

public interface OtSubTimeItemExt {
    int getBeginTime();
    int getEndTime();
}
