// Stand-in for the Cosmic SDK event of TieInitEffectiveCardExtPlugin: the query and the extra field keys an extension asks for.
package kd.sdk.wtc.wtes.business.tie.init.logiccard;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class OnQueryInitParamOfLogicCardEvent {
    private Set<String> extKeys = new LinkedHashSet<>();

    public OnQueryInitParamOfLogicCardEvent(QFilter qFilter) {
    }

    public Set<String> getExtKeys() { return extKeys; }
}
