// Stand-in for the Cosmic SDK helper guarding result rows handed to extensions: per table, the fields an extension may not change.
package kd.sdk.wtc.wtes.business.tie.persistent.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class TieDataResultUtils {

    /** Daily main row (wtdtd_attrecordbase): identity, person, file, period and audit fields. */
    public static final Set<String> dayMainBlackList = of("id", "personid", "orgid", "owndate", "attfileid",
            "attfilevid", "versionid", "calculatedate", "perattperiodid", "attperattperiodid", "attperattperiodpk",
            "perperiodbegindate", "perperiodenddate", "reckoner", "createtime");

    /** Daily detail row (wtdtd_attrecorddetail): identity, link to the main row and the item identity. */
    public static final Set<String> dayDetailBlackList = of("id", "attmain", "owndate", "attitemid", "attitemvid",
            "attitemtype");

    /** Period main row (wtctd_atttotalbase). */
    public static final Set<String> periodMainBlackList = of("id", "personid", "orgid", "attfileid", "attfilevid",
            "versionid", "perattperiodid", "attperattperiodid", "attperattperiodpk", "perperiodbegindate",
            "perperiodenddate", "reckoner", "createtime");

    /** Period detail row (wtctd_atttotaldetail). */
    public static final Set<String> periodDetailBlackList = of("id", "attmain", "attitemid", "attitemvid",
            "attitemtype");

    private TieDataResultUtils() {
    }

    private static Set<String> of(String... keys) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(keys)));
    }
}
