// Stand-in for the Cosmic SDK interface TieRequestBaseExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.init;

public interface TieRequestBaseExt {
    long getTaskId();
    long getSubTaskId();
    String getVersion();
}
