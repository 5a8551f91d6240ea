/*
 * Fetches the person information effective in the current tenure for the request's attendance
 * person ids, and returns it wrapped in EffectAttendPersonData under EFF_ATT_PERINFO.
 */
package kd.wtc.wtes.business.init;

import java.util.Map;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonData;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonInfo;
import kd.wtc.wtes.business.service.IAttPersonInfoService;
import kd.wtc.wtes.business.service.impl.AttPersonInfoServiceImpl;

/**
 * 当前任期生效的人员信息
 */
public class TieInitializerEffectAttPersonInfo implements TieParamInitializer {

    /**
     * Comma-separated field list passed to getEffectAttendPerson to choose which properties are
     * read: id, entry date, last work date, and hire start and end dates.
     */
    private static final String propertiesStr = "id, entrydate, lastworkdate, hirestartdate,hireenddate";

    @Override
    public InitParamResult init(InitParam initRequest) {
        // The service is obtained as a bean on every call rather than held in a field.
        IAttPersonInfoService attPersonInfoService = WTCAppContextHelper.getBean(AttPersonInfoServiceImpl.class);
        //TODO 是否取的到人员信息
        Map<Long, EffectAttendPersonInfo> effectAttendPerson = attPersonInfoService.getEffectAttendPerson(initRequest.getAttPersonIds(), propertiesStr);
        return InitParamResult.success( new EffectAttendPersonData( effectAttendPerson) );
    }

    @Override
    public String category() {
        return "EFF_ATT_PERINFO";
    }
}
