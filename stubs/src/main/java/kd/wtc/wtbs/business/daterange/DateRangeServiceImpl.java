// Stand-in for the WTC date-range service (kd.wtc.wtbs): matches a day's date type, date attribute and off flag against a date-range condition.
package kd.wtc.wtbs.business.daterange;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.personfilter.utils.ConditionMatcher;

/**
 * A line's param names what it tests by its last segment ("...datetype" = the date type id, "...dateattribute" =
 * the date attribute code, "...off" = "true"/"false"; a trailing ".id" is ignored). Lines about anything else do
 * not hold. No condition (or no lines) holds for every day.
 */
public class DateRangeServiceImpl implements IDateRangeService {

    @Override
    public Boolean isSatisfyDateRange(Long dateTypeId, String dateAttributeCode, boolean off, AccessDto accessDto) {
        if (accessDto == null) {
            return Boolean.TRUE;
        }
        List<ConditionDto> lines = accessDto.getConditionList();
        if (lines == null || lines.isEmpty()) {
            return Boolean.TRUE;
        }
        Map<String, Boolean> results = new LinkedHashMap<>(8);
        int i = 0;
        for (ConditionDto line : lines) {
            i++;
            String key = line.getName() != null ? line.getName() : String.valueOf(line.getIndex() != null ? line.getIndex() : i);
            String param = line.getParam() == null ? "" : line.getParam();
            if (param.endsWith(".id")) {
                param = param.substring(0, param.length() - 3);
            }
            String what = param.substring(param.lastIndexOf('.') + 1).toLowerCase();
            Object actual;
            switch (what) {
                case "datetype":
                    actual = dateTypeId == null ? "" : String.valueOf(dateTypeId);
                    break;
                case "dateattribute":
                    actual = dateAttributeCode == null ? "" : dateAttributeCode;
                    break;
                case "off":
                    actual = String.valueOf(off);
                    break;
                default:
                    results.put(key, Boolean.FALSE);
                    continue;
            }
            results.put(key, ConditionMatcher.match(actual, line.getOperators(), line.getValue()));
        }
        return ConditionMatcher.evaluate(accessDto.getConditionExpressStr(), results);
    }
}
