// Stand-in for the Cosmic SDK interface AfterExecVacationParam: the parameters of a calculation step handed to extensions.
package kd.sdk.wtc.wtes.business.tie.exexutor.va;

import kd.sdk.wtc.wtes.business.tie.exexutor.common.AfterExecDailyChainParam;
import kd.sdk.wtc.wtes.business.tie.model.va.VaRulePackageExt;

public interface AfterExecVacationParam extends AfterExecDailyChainParam {
    VaRulePackageExt getVaRuleExt();
}
