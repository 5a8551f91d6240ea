// Stand-in for the Cosmic SDK pair of a main result row and its detail rows handed to extensions.
package kd.sdk.wtc.wtes.business.tie.persistent.utils;

import java.util.List;

public class TieDataResultRelExt {
    private final TieDataResultExt main;
    private final List<TieDataResultExt> details;

    public TieDataResultRelExt(TieDataResultExt main, List<TieDataResultExt> details) {
        this.main = main;
        this.details = details;
    }

    public TieDataResultExt getMain() { return main; }
    public List<TieDataResultExt> getDetails() { return details; }
}
