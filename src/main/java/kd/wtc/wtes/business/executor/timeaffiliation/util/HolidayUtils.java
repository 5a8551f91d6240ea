/*
 * Loads every holiday with status C from wtbd_holiday and builds a Holiday for each row, keyed by
 * its id. It first gathers the referenced date type ids, then loads the enabled date types from
 * wtbd_datetype together with their date attribute. Each holiday then gets its date type plus the
 * time fields that match its holiday type and fixed type. Every call runs both queries; nothing is
 * cached.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.util;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.executor.timeaffiliation.model.Holiday;
import kd.wtc.wtes.business.executor.timeaffiliation.model.SecondPeriod;

/**
 * <p>
 *  节假日补充实体 工具类
 */
public class HolidayUtils {

    private static final Log logger = LogFactory.getLog(HolidayUtils.class);


    /**
     * 获取全部假期
     */
    public static Map<Long, Holiday> getAllHoliday(){

        QFilter qFilter = new QFilter("status", "=", "C");
        HRBaseServiceHelper holidayServiceHelper = new HRBaseServiceHelper("wtbd_holiday");
        DynamicObject[] holidayDyns = holidayServiceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});

        // Collects distinct date type ids so all date types load in one query; holidays without a
        // date type add nothing.
        Set<Long> dateTypeIdSet = new HashSet<>(16);
        for (DynamicObject dyn : holidayDyns) {
            DynamicObject dateTypeDyn = dyn.getDynamicObject("datetype");
            if (null != dateTypeDyn) {
                long id = dateTypeDyn.getLong("id");
                dateTypeIdSet.add(id);
            }
        }

        HashMap<Long, DateType> dateTypeMap = new HashMap<>(dateTypeIdSet.size());
        QFilter qFilter1 = new QFilter("id", "in", dateTypeIdSet);
        // Only enabled date types are loaded, so a holiday pointing at a disabled one finds no
        // entry in dateTypeMap.
        QFilter qFilter2 = new QFilter("enable", "=", "1");
        HRBaseServiceHelper dateTypeServiceHelper = new HRBaseServiceHelper("wtbd_datetype");
        DynamicObject[] dateTypeDyns = dateTypeServiceHelper.loadDynamicObjectArray(new QFilter[]{qFilter1, qFilter2});

        for (DynamicObject dyn : dateTypeDyns) {
            long id = dyn.getLong("id");
            String number = dyn.getString("number");
            DateAttribute dateAttribute = DateAttribute.from(dyn.getString("dateproperty.number"));
            DateType date = DateType.of(id, number, dateAttribute);
            dateTypeMap.put(id, date);
        }

        Map<Long, Holiday> result = new HashMap<>(holidayDyns.length);
        for (DynamicObject dyn : holidayDyns) {
            long id = dyn.getLong("id");
            String number = dyn.getString("number");
            Holiday.Builder builder = Holiday.of(id, number);

            long dateTypeId = dyn.getLong("datetype.id");
            // Null when the date type is missing or disabled; the holiday is still built, just
            // with a null date type.
            DateType dateType = dateTypeMap.get(dateTypeId);
            builder.dateType(dateType);

            String holidayType = dyn.getString("holidaytype");
            builder.holidayType(holidayType);
            // Holiday types other than A and B get only their date type and holiday type.
            // Likewise, fixed types other than A and B leave all time fields unset.
            if ("A".equals(holidayType)){
                // 固定假期
                String fixedType = dyn.getString("fixedtype");
                builder.fixedType(fixedType);
                if ("A".equals(fixedType)){
                    // 相对模式的固定假期
                    int startTime = dyn.getInt("starttime");
                    int endTime = dyn.getInt("endtime");
                    builder.startTime(startTime);
                    builder.endTime(endTime);

                } else if ("B".equals(fixedType)){
                    // 跟随考勤周期模式的假期
                    int dyStartTime = dyn.getInt("dystarttime");
                    int dyEndTime = dyn.getInt("dyendtime");
                    builder.dyStartTime(dyStartTime);
                    builder.dyEndTime(dyEndTime);
                }
            } else if ("B".equals(holidayType)){
                // 不固定假期
                DynamicObjectCollection entities = dyn.getDynamicObjectCollection("unfixentry");
                // Keyed by each entry's start date, so a date holds at most one period.
                Map<LocalDate, SecondPeriod> unFixEntry = new HashMap<>(16);

                for (DynamicObject entity : entities) {
                    Date date = entity.getDate("ufstartdate");
                    int ufStartTime = entity.getInt("ufstarttime");
                    int ufEndTime = entity.getInt("ufendtime");

                    LocalDate localDate = WTCDateUtils.toLocalDate(date);
                    // Duplicate dates are not rejected: a warning is logged and the later entry
                    // overwrites the earlier one. For example, entries 0–3600 and then 7200–10800
                    // on the same date keep only 7200–10800.
                    SecondPeriod secondPeriod = unFixEntry.get(localDate);
                    if (secondPeriod != null) {
                        logger.warn("非固定假期[id={}，number={}]中，对于[开始时间={}]这天定义了多个时段。此处进行覆盖处理，只取定义顺序中的最后一个时段。", id, number, localDate);
                    }
                    unFixEntry.put(localDate, new SecondPeriod(ufStartTime, ufEndTime));
                }

                builder.unFixEntry(unFixEntry);
            }

            result.put(id, builder.build());
        }

        return result;
    }



}
