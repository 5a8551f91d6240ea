// Stand-in for the Cosmic SDK event of TieInitAttFileExtPlugin: the query and the extra field keys an extension asks for.
package kd.sdk.wtc.wtes.business.tie.init.attfile;

import java.util.LinkedHashSet;
import java.util.Set;

public class OnQueryInitParamOfAttFileEvent {
    private Set<String> extKeys = new LinkedHashSet<>();

    public OnQueryInitParamOfAttFileEvent(AttFileQueryParamExt queryParam) {
    }

    public Set<String> getExtKeys() { return extKeys; }
}
