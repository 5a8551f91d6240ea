/*
 * Wraps a map of EffectAttendPersonInfo keyed by Long. The same map reference is kept and
 * returned, so changes made through either side show up in both.
 */
package kd.wtc.wtes.business.model.attendperson;

import java.util.Map;

public class EffectAttendPersonData {

    private Map<Long, EffectAttendPersonInfo> effectAttendPersonInfoMap;

    public EffectAttendPersonData(Map<Long, EffectAttendPersonInfo> effectAttendPersonInfoMap) {
        this.effectAttendPersonInfoMap = effectAttendPersonInfoMap;
    }

    public Map<Long, EffectAttendPersonInfo> getEffectAttendPersonInfoMap() {
        return effectAttendPersonInfoMap;
    }
}
