// Stand-in for the HR permission helper (kd.wtc.wtbs.business.auth): there is no sign-in here, so the current user may
// see all data; the attendance file's permission fields are simply read off the file row.
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HRAuthUtil {

    /**
     * The permission fields of an attendance file version (wtp_attfilebase row) as one task-detail map, with the keys
     * attfileid (version id), attfileboid, attpersonid, orgid, adminorgid, affiliateadminorgid, bsed, bsled.
     * Nothing is filtered out (all data is visible); a null file gives an empty list.
     */
    public static List<Map<String, Object>> getAuthFieldByAttFileDyn(DynamicObject attFile) {
        List<Map<String, Object>> result = new ArrayList<>(1);
        if (attFile == null) {
            return result;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("attfileid", attFile.getLong("id"));
        map.put("attfileboid", attFile.getLong("boid"));
        map.put("attpersonid", attFile.getLong("attperson.id"));
        map.put("orgid", attFile.getLong("org.id"));
        map.put("adminorgid", attFile.getLong("adminorg.id"));
        map.put("affiliateadminorgid", attFile.getLong("affiliateadminorg.id"));
        map.put("bsed", attFile.getDate("bsed"));
        map.put("bsled", attFile.getDate("bsled"));
        result.add(map);
        return result;
    }
}
