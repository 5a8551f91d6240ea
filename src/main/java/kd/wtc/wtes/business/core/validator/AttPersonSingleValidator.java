/*
 * Checks that the subject's person was fully initialized. Data under ATT_PERINFO, or its
 * id-to-person map, that is missing fails with an empty-data message. A person not in the map, or
 * one whose init flag is false, fails with an incomplete-data message. Only a found, successfully
 * initialized person returns normally.
 */
package kd.wtc.wtes.business.core.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;

/**
 * 通过初始化信息中的考勤人，校验数据是否完整。
 */
public class AttPersonSingleValidator extends AbstractTieLineValidator {

    @Override
    public void validate() {
        long attPersonId = attSubject.getAttPersonId();
        AttendPersonData attendPersonData = (AttendPersonData) initParams.get("ATT_PERINFO");
        if (null != attendPersonData && null != attendPersonData.getBid2AttendPersonMap()) {
            // The map is keyed by the person id, so a person that was never loaded yields null
            // here.
            AttendPerson attendPerson = (AttendPerson) attendPersonData.getBid2AttendPersonMap().get(attPersonId);
            if (null != attendPerson && attendPerson.getInitSuccess()) {
                // Success is the only path that skips the incomplete-data exception below.
                return;
            }
        } else {
            throw new TieLineValidatorException(ResManager.loadKDString("考勤人初始化信息为空，存在异常。",
                    "AttPersonSingleValidator_0", "wtc-wtes-business", new Object[0]));
        }
        throw new TieLineValidatorException(ResManager.loadKDString("该考勤档案初始化信息不完整，请联系系统管理员处理。",
                "AttPersonSingleValidator_1",
                "wtc-wtes-business",
                new Object[0]));
    }
}
