/*
 * Resolves quota variable conditions for one attendance person into values keyed by the condition
 * id string. Each id is first given a built-in value: age from the birthday, or social and company
 * work age from the optional date recorder, all measured at endDay. Then every id and its value is
 * passed in one event to the variable-condition extension plugin, taken from initParams. The
 * values read back from that event, with null turned into zero, form the returned map.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.sdk.wtc.wtes.business.qte.varcondition.AfterQteResolveVarConditionEvent;
import kd.sdk.wtc.wtes.business.qte.varcondition.QteVarConditionResolutionExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;
import kd.wtc.wtes.business.quota.model.QuotaVarCondition;

/**
 * description: 变量条件的工具类
 */
public class VarConditionUtils {

    /**
     * 获取变量条件的值
     * @param attendPerson 考勤人员信息
     * @param attFileModel 考勤档案模型
     * @param personBid 考勤人员BID
     * @param params 变量条件的参数信息
     * @param calDate 计算日期
     * @param initParams 初始化参数
     * @param startDay 月度开始时间
     * @param endDay 月度结束时间
     * @return 变量条件结果值
     */
    public static Map<String, Object> getVarConditionValue(AttendPerson attendPerson, AttFileModel attFileModel,
                                                           long personBid, Set<String> params, LocalDate calDate,
                                                           Map<String, Object> initParams, Date startDay, Date endDay) {
        // Passes a null recorder, so WORK_AGE and CMP_AGE resolve to 0 unless a plugin supplies a
        // value.
        return getVarConditionValue(attendPerson, attFileModel, personBid, params, calDate, initParams, startDay, endDay, null);
    }
    /**
     * 获取变量条件的值
     * @param attendPerson 考勤人员信息
     * @param attFileModel 考勤档案模型
     * @param personBid 考勤人员BID
     * @param params 变量条件的参数信息
     * @param calDate 计算日期
     * @param initParams 初始化参数
     * @param startDay 月度开始时间
     * @param endDay 月度结束时间
     * @param dateRecorder 工龄信息汇总
     * @return 变量条件结果值
     */
    public static Map<String, Object> getVarConditionValue(AttendPerson attendPerson, AttFileModel attFileModel,
                                                           long personBid, Set<String> params, LocalDate calDate,
                                                           Map<String, Object> initParams, Date startDay, Date endDay,
                                                           EmployeeDateRecorder dateRecorder) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        // Built-in value per condition id, left null where no value could be computed; handed to
        // the plugin event.
        Map<Long, BigDecimal> varMap = Maps.newHashMapWithExpectedSize(16);
        Set<Long> varIds = new HashSet<>(16);
        for (String param : params) {
            BigDecimal value = null;
            // Each param must be a numeric string, otherwise Long.valueOf throws
            // NumberFormatException.
            QuotaVarCondition varCondition = QuotaVarCondition.of(Long.valueOf(param));
            switch (varCondition) {
                case AGE: {
                    PerNonTsProp perNonTsProp = attendPerson.getPerNonTsProp();
                    // Without non-timesheet properties the age stays null, and it ends as zero
                    // unless a plugin sets it.
                    if (perNonTsProp != null) {
                        Date birthDay = perNonTsProp.getBirthDay();
                        // Age is taken at endDay, the month end, not at calDate.
                        int startAge = QTConditionsUtils.calculateAge(birthDay, endDay);
                        value = new BigDecimal(startAge);
                    }
                    map.put(param, value);
                    break;
                }
                case WORK_AGE: {
                    int startWorkAge = 0;
                    // 获取社会工龄
                    if (dateRecorder != null) {
                        // The cast to int drops any fractional part, so 4.9 years becomes 4.
                        startWorkAge  = (int) dateRecorder.getTypeAgeInDate("socialWork", endDay);
                    }
                    value = new BigDecimal(startWorkAge);
                    map.put(param, value);
                    break;
                }
                case CMP_AGE: {
                    int startCmpAge = 0;
                    // 获取公司工龄
                    if (dateRecorder != null) {
                        startCmpAge = (int) dateRecorder.getTypeAgeInDate("companyWork", endDay);
                    }
                    value = new BigDecimal(startCmpAge);
                    map.put(param, value);
                    break;
                }
                // Other conditions get no built-in value and rely on the plugin.
                default:
                    break;
            }
        // 处理扩展插件
            varIds.add(Long.valueOf(param));
            // Every param is registered, including those with a null value, so the plugin sees the
            // full id set.
            varMap.put(Long.valueOf(param), value);
        }
        Object initDataExt = initParams.get("QT_EXT_PARAM");
        // initParams must contain the plugin holder, otherwise getPlugin below throws
        // NullPointerException.
        QuotaExtPluginHolder pluginHolder = (QuotaExtPluginHolder)initParams.get("QT_EXT_PLUGIN");
        WTCPluginProxy<QteVarConditionResolutionExtPlugin> instance = (WTCPluginProxy<QteVarConditionResolutionExtPlugin>)
                pluginHolder.getPlugin(QteVarConditionResolutionExtPlugin.class.getName());
        // The plugin gets a read-only view of initParams, so it cannot change the caller's
        // parameters.
        AfterQteResolveVarConditionEvent event = new AfterQteResolveVarConditionEvent(personBid, attFileModel.getBid(),
                attFileModel.getId(), calDate, varIds, varMap, startDay, endDay, initDataExt,
                Collections.unmodifiableMap(initParams));
        // The plugin may replace values inside the event, and those values supersede the built-in
        // ones.
        instance.invokeReplace(plugin -> plugin.afterResolveVarValue(event));
        for (String param : params) {
            BigDecimal value = event.getVarValue(Long.valueOf(param));
            // A missing value becomes zero. For example, AGE for a person without properties, with
            // no plugin value, yields 0.
            value = value == null ? BigDecimal.ZERO : value;
            // This overwrites the values put during the switch, so the result always reflects the
            // event's values.
            map.put(param, value);
        }
        return map;
    }

}
