// Stand-in for the Cosmic SDK event of TieInitAttPeriodExtPlugin: the query and the extra field keys an extension asks for.
package kd.sdk.wtc.wtes.business.tie.init.perattperiod;

import java.util.LinkedHashSet;
import java.util.Set;

public class OnQueryInitParamOfPerAttPeriodEvent {
    private Set<String> extKeys = new LinkedHashSet<>();

    public OnQueryInitParamOfPerAttPeriodEvent(PerAttPeriodQueryParamExt queryParam) {
    }

    public Set<String> getExtKeys() { return extKeys; }
}
