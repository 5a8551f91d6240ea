// Stand-in for the WTC base module's feature switches (kd.wtc.wtbs.common.util): switches read from the settings (WTCAppContextHelper.getProjectParams(), absent = off).
package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WTCGrayscaleUtils {

    public static final String KEY_FORMULA = "wtc.grayscale.formula";
    public static final String KEY_ELASTICITY = "wtc.grayscale.elasticity";
    /** Settings key: list of account-step boids that run only when the elasticity switch is on. */
    public static final String KEY_ELASTIC_SET = "wtc.grayscale.elasticSet";

    public static final Set<Long> ELASTIC_SET = readElasticSet();

    public static boolean isFormulaOpen() {
        return Boolean.TRUE.equals(WTCAppContextHelper.getProjectParams().getBoolean(KEY_FORMULA, Boolean.FALSE));
    }

    public static boolean isElastictityOpen() {
        return Boolean.TRUE.equals(WTCAppContextHelper.getProjectParams().getBoolean(KEY_ELASTICITY, Boolean.FALSE));
    }

    private static Set<Long> readElasticSet() {
        Object v = WTCAppContextHelper.getProjectParams().get(KEY_ELASTIC_SET);
        Set<Long> ids = new HashSet<>();
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                if (o instanceof Number) {
                    ids.add(((Number) o).longValue());
                } else if (o != null) {
                    try {
                        ids.add(Long.parseLong(String.valueOf(o).trim()));
                    } catch (NumberFormatException ignored) {
                        // not an id
                    }
                }
            }
        }
        return Collections.unmodifiableSet(ids);
    }

    private WTCGrayscaleUtils() {
    }
}
