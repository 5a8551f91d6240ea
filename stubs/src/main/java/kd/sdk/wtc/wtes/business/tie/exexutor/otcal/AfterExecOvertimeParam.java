// Stand-in for the Cosmic SDK interface AfterExecOvertimeParam: the parameters of a calculation step handed to extensions.
package kd.sdk.wtc.wtes.business.tie.exexutor.otcal;

import kd.sdk.wtc.wtes.business.tie.exexutor.common.AfterExecDailyChainParam;
import kd.sdk.wtc.wtes.business.tie.model.otcal.OtRulePackageExt;

public interface AfterExecOvertimeParam extends AfterExecDailyChainParam {
    OtRulePackageExt getOtRulePackageExt();
}
