// Stand-in for the Cosmic SDK interface AfterExecAttendanceParam: the parameters of a calculation step handed to extensions.
package kd.sdk.wtc.wtes.business.tie.exexutor.att;

import kd.sdk.wtc.wtes.business.tie.exexutor.common.AfterExecDailyChainParam;
import kd.sdk.wtc.wtes.business.tie.model.attconfig.AttRuleExt;

public interface AfterExecAttendanceParam extends AfterExecDailyChainParam {
    AttRuleExt getRuleExt();
}
