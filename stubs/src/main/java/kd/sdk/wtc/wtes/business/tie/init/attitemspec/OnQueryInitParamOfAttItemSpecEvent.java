// Stand-in for the Cosmic SDK event of TieInitAttItemSpecExtPlugin: the extra field keys an extension asks for.
package kd.sdk.wtc.wtes.business.tie.init.attitemspec;

import java.util.LinkedHashSet;
import java.util.Set;

public class OnQueryInitParamOfAttItemSpecEvent {
    private Set<String> extKeys = new LinkedHashSet<>();

    public Set<String> getExtKeys() { return extKeys; }
}
