// Stand-in for the WTC date-range service interface (kd.wtc.wtbs): does a day (date type, date attribute, off) satisfy a date-range condition.
package kd.wtc.wtbs.business.daterange;

import kd.wtc.wtbs.business.daterange.access.AccessDto;

public interface IDateRangeService {

    Boolean isSatisfyDateRange(Long dateTypeId, String dateAttributeCode, boolean off, AccessDto accessDto);
}
