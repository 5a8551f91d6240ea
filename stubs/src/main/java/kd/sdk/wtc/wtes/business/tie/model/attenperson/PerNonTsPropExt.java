// Stand-in for the Cosmic SDK interface PerNonTsPropExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;

public interface PerNonTsPropExt {
    Long getId();
    String getName();
    Long getNationality();
    Date getBeginServiceDate();
    Long getGender();
    Integer getAge();
    Long getFolk();
    Date getMarryDate();
    Date getBirthDay();
}
