// Stand-in for the Cosmic SDK pair of a main result row and its detail rows handed to extensions.
package kd.sdk.wtc.wtes.business.tie.persistent.utils;

import java.util.List;

public class TieDataResultRelExt {

    public TieDataResultRelExt(TieDataResultExt main, List<TieDataResultExt> details) {
    }

}
