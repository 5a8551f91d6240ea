// Stand-in for the Cosmic SDK interface AfterExecExParam: the parameters of a calculation step handed to extensions.
package kd.sdk.wtc.wtes.business.tie.exexutor.ex;

import java.util.List;
import kd.sdk.wtc.wtes.business.tie.exexutor.common.AfterExecDailyChainParam;
import kd.sdk.wtc.wtes.business.tie.model.attitem.ExAttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.ex.ExRulePackageExt;

public interface AfterExecExParam extends AfterExecDailyChainParam {
    ExRulePackageExt getExRule();
    List<ExAttItemInstanceExt> getExAttItemInstances();
}
