// Stand-in for the time-bucket provider constants of the WTC plan module (kd.wtc.wtbs.wtp.constants.timebucket); the own provider services implement it.
package kd.wtc.wtbs.wtp.constants.timebucket;

public interface TieProviderConstant {
}
