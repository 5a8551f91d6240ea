// Stand-in for the HR base platform's collection helpers (kd.hr.hbp.common.util): null-safe emptiness check.
package kd.hr.hbp.common.util;

import java.util.Collection;

public class HRCollUtil {

    public static boolean isNotEmpty(Collection<?> coll) {
        return coll != null && !coll.isEmpty();
    }
}
