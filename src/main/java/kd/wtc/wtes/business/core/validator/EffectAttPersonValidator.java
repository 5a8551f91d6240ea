/*
 * Per-person check that the subject's attendance person has an entry in the effective attendance
 * person map held under the EFF_ATT_PERINFO init parameter.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonData;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonInfo;

/**
 * 考勤参数校验器
 */
public class EffectAttPersonValidator extends AbstractTieChainValidator {

    @Override
    public void validate() {
        //必填校验
        long attPersonId = attSubject.getAttPersonId();
        EffectAttendPersonData effectAttendPersonData = (EffectAttendPersonData)initParams.get("EFF_ATT_PERINFO");
        Map<Long, EffectAttendPersonInfo> effectAttendPersonInfoMap = effectAttendPersonData.getEffectAttendPersonInfoMap();
        // A null map and a missing entry for the person both raise the same line error, which
        // names the person id as its only argument.
        if (effectAttendPersonInfoMap == null || effectAttendPersonInfoMap.get(attPersonId)  == null) {
            throw new TieLineValidatorException(ResManager.loadKDString(
                    "考勤人“{0}”找不到生效中考勤人。",
                    "EffectAttPersonValidator_0",
                    "wtc-wtes-business",
                    attPersonId));
        }
    }
}
