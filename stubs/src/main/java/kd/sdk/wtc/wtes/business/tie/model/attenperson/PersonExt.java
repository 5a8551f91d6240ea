// Stand-in for the Cosmic SDK interface PersonExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

public interface PersonExt {
    Long getPersonIndexId();
    Long getBid();
    Long getId();
    String getNumber();
    String getName();
    String getHeadSculpture();
    boolean isHrCreate();
}
