// Stand-in for the Cosmic SDK extension point TieExecVacationExtPlugin: called after the vacation step, may add item values (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.exexutor.va;

public interface TieExecVacationExtPlugin {
    default void afterExecVacation(AfterExecVacationEvent event) {
    }
}
