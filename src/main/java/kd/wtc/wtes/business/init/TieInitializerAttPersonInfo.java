/*
 * Loads attendance-person history for the requested persons and dates and wraps it in
 * AttendPersonData. Unless the skip control key is present, it also attaches the set of all
 * employee IDs found in that history under the extension attribute AllEmployeeIDS. A plain init
 * passes no controls, so it collects the IDs whenever the history result is non-null.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.service.IAttPersonInfoService;
import kd.wtc.wtes.business.service.impl.AttPersonInfoServiceImpl;

/**
 * 考勤基础数据初始化器
 */
public class TieInitializerAttPersonInfo implements TieParamInitializer {
    /**
     * 控制参数：存在时跳过收集员工ID集合
     */
    public static final String ctrl_skipGenEmployeeDate = "skipGenEmployeeDate";
    @Override
    public InitParamResult init(InitParam initRequest) {
        // An empty control map never contains the skip key, so this path always collects the
        // employee ID set.
        return doInit(initRequest, Collections.emptyMap());
    }

    /**
     * ctrlArgs must not be null, since containsKey is called on it. Only the presence of the skip
     * key matters; its value is never read.
     */
    public InitParamResult doInit(InitParam initRequest,Map<String,Object> ctrlArgs){
        IAttPersonInfoService attPersonInfoService = WTCAppContextHelper.getBean(AttPersonInfoServiceImpl.class);
        // endDate需要获取后一天的，否则最后一天的人员历史会拿不到
        LocalDate endDay = initRequest.getEndDate().plusDays(1);
        AttendPersonHisResult attendPersonHisResult =
                attPersonInfoService.getAttendPersonModelResult(initRequest.getAttPersonIds(), initRequest.getStartDate(), endDay);
        AttendPersonData attendPersonData = AttendPersonData.of(attendPersonHisResult);
        // A null history result skips ID collection, so AllEmployeeIDS is only set when history
        // data exists.
        if (attendPersonHisResult != null && !ctrlArgs.containsKey(ctrl_skipGenEmployeeDate)) {
            List<AttendPerson> attendPersonList = attendPersonHisResult.getAttendPeople();
            // Takes each person's employee map and skips null maps and null entries. It then maps
            // every time-sequence entry to its bid, and the set collapses the same employee
            // appearing in several persons or periods.
            Set<Long> empIdSet = attendPersonList.stream().map(ele -> ele.getEmployeeMap())
                    .filter(Objects::nonNull)
                    .flatMap(ele -> ele.values().stream())
                    .filter(Objects::nonNull)
                    .map(TimeSeqBo::getBid)
                    .collect(Collectors.toSet());
            attendPersonData.setExtAttribute("AllEmployeeIDS", empIdSet);
        }
        return InitParamResult.success(attendPersonData);
    }

    @Override
    public String category() {
        return "ATT_PERINFO";
    }
}
