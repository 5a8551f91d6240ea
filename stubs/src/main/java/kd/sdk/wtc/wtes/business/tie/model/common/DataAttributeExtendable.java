// Stand-in for the Cosmic SDK interface DataAttributeExtendable: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.common;

import java.util.Set;

public interface DataAttributeExtendable {
    Object getExtAttribute(String extKey);
    Set<String> getExtKeys();
}
