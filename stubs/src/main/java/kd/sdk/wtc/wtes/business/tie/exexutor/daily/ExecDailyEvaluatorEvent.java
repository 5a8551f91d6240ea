// Stand-in for the Cosmic SDK interface ExecDailyEvaluatorEvent: the parameters of a calculation step handed to extensions.
package kd.sdk.wtc.wtes.business.tie.exexutor.daily;

import java.util.List;
import java.util.Map;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;

public interface ExecDailyEvaluatorEvent {
    TieContextExt getTieContext();
    Map<Long, AttItemInstanceExt> getCurChainInstanceMap();
    List<AttItemInstanceExt> getTieDataNodeExtList();
}
