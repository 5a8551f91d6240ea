// Stand-in for the Cosmic SDK extension point TieExecExExtPlugin: called after the exception step, may add exception item values (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.exexutor.ex;

public interface TieExecExExtPlugin {
    default void afterExecEx(AfterExecExEvent event) {
    }
}
