// Stand-in for the WTC licence check (kd.wtc.wtbs): ALWAYS refuses - no person holds a licence here; no setting, date or class changes that.
package kd.wtc.wtbs.business.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The licence server can't be had here, so this check never grants a licence: for every person asked the result
 * says "no valid licence". Result keys: "successIds" (always an empty list), "failIds" (every person asked),
 * "failMsg" (person id -> reason), "success" (false when anyone was asked).
 */
public final class CertService {

    public static final String NO_LICENCE_MSG = "人员无有效许可。";

    private CertService() {
    }

    public static Map<String, Object> checkCertByPersonIds(Set<Long> personIds, boolean checkGroup, boolean occupy) {
        List<Long> failIds = new ArrayList<>(personIds == null ? 0 : personIds.size());
        Map<Long, String> failMsg = new HashMap<>(failIds.size() * 2 + 1);
        if (personIds != null) {
            for (Long id : personIds) {
                failIds.add(id);
                failMsg.put(id, NO_LICENCE_MSG);
            }
        }
        Map<String, Object> result = new HashMap<>(8);
        result.put("successIds", new ArrayList<Long>(0));
        result.put("failIds", failIds);
        result.put("failMsg", failMsg);
        result.put("success", failIds.isEmpty());
        result.put("message", NO_LICENCE_MSG);
        return result;
    }
}
