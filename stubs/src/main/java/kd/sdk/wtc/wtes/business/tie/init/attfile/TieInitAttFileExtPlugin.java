// Stand-in for the Cosmic SDK extension point TieInitAttFileExtPlugin: may add fields to the attendance-file query (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.init.attfile;

public interface TieInitAttFileExtPlugin {
    default void onQueryAttFile(OnQueryInitParamOfAttFileEvent event) {
    }
}
