/*
 * Works out whether one date counts as an attendance day for a person, and how much attendance is
 * due on it. The roster and shift spec for the query date come from the shift table. The
 * attendance config's date-range condition sets the attendance-day flag. The attendance rule
 * decides whether overtime counts toward the shift's standard time. That time is then turned into
 * a fraction of a full day.
 */
package kd.wtc.wtes.business.executor.rlatt;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.attconfig.AttendConfigQuery;
import kd.wtc.wtes.business.model.attconfig.AttendConfigResp;
import kd.wtc.wtes.common.constants.TimeConstants;

/**
 * <p>
 * 考勤算法服务
 */
public class AttendConfigEvalService {
    private static final Log LOG = LogFactory.getLog(AttendConfigEvalService.class);

    private IDateRangeService dateRangeService= new DateRangeServiceImpl();

    public AttendConfigResp getAttendInfo(AttendConfigQuery query) {
        LOG.debug("AttendConfigQuery{boid={},queryDate={}}", query.getBoId(), query.getQueryDate());
        AttendConfigResp resp = new AttendConfigResp();
        resp.setBoId(query.getBoId());
        resp.setDate(query.getQueryDate());
        AccessDto condition = query.getAttendConfig().getAccessDto();
        ShiftTableSingle shiftTableSingle = query.getShiftTableSingle();
        Roster roster = shiftTableSingle.getRoster(query.getQueryDate());
        AttRule attRule = query.getAttRule();
        // 排班匹配日期
        checkRoster(attRule, roster,condition, shiftTableSingle.getShiftSpec(query.getQueryDate()),resp );
        return resp;
    }


    private void checkRoster(AttRule attRule,  Roster roster, AccessDto accessDto, ShiftSpec shiftSpec, AttendConfigResp resp) {
        if (roster != null) {
            LOG.debug("AttendConfigEvalService_checkRoster roster_date ={},roster_id ={}", roster.getRosterDate(), roster.getId());
            // The flag uses the roster's own date type, date attribute and shift-spec rest flag.
            // The separate shiftSpec argument is used only for the hour and day figures.
            Boolean satisfyDateRange = dateRangeService.isSatisfyDateRange(roster.getDateType().getId(), roster.getDateAttribute().getCode(), roster.getShiftSpec().isOff(), accessDto);
            resp.setIfAttendDay(satisfyDateRange);
            // An off day that is outside the plan is due zero hours and zero days, whatever the
            // attendance-day flag says.
            if(shiftSpec.isOff()&&shiftSpec.getOffNonPlan()){
                resp.setAttendHour(BigDecimal.ZERO);
                resp.setAttendDay(BigDecimal.ZERO);
            }else{
                boolean containOverTime = attRule.isContainOverTime();
                // 此处要根据排班和规则来动态计算
                Integer time = shiftSpec.getStandardTime();
                // When the rule excludes overtime, the shift's overtime is subtracted first. For
                // example, standard 32400 with overtime 3600 gives 28800. Days are time divided by
                // the shift's all-day hours and then by TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL,
                // each to 10 decimals with HALF_UP. For example, 28800 divided by 8 gives 3600
                // before the second division.
                if(!containOverTime){
                    // 规则不包含加班时，班次标准时长需要减去加班时长
                    time = time - shiftSpec.getOtTime();
                }
                // 应出勤工作天，保留10位小数，四舍五入
                BigDecimal days = BigDecimal.valueOf(time).divide(shiftSpec.getShiftMiddleRule().getAlldayhour(),10, RoundingMode.HALF_UP).divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL,10,RoundingMode.HALF_UP);
                // The attend hour is stored in the same unit as the shift's standard time, with no
                // conversion.
                resp.setAttendHour(BigDecimal.valueOf(time));
                resp.setAttendDay(days);
            }
        } else {
            // With no roster for the date, only the flag is set to false, and the hour and day
            // values stay unset.
            resp.setIfAttendDay(false);
        }
    }

}
