// Stand-in for the Cosmic SDK interface DateTypeExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.roster;

public interface DateTypeExt {
    Long getId();
    String getName();
    String getNumber();
}
