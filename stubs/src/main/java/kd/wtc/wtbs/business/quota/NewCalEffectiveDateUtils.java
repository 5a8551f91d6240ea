// Stand-in for the WTC base module's service-length algorithm switch date (kd.wtc.wtbs.business.quota): read from the
// setting "kd.wtc.wtbs.quota.newCalEffectiveDate" (yyyy-MM-dd) of wtes-params.json; without it the new algorithm
// applies to every date (1900-01-01).
package kd.wtc.wtbs.business.quota;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class NewCalEffectiveDateUtils {

    private static final String PARAM_KEY = "kd.wtc.wtbs.quota.newCalEffectiveDate";

    private static final LocalDate DEFAULT_DATE = LocalDate.of(1900, 1, 1);

    /** First date computed by the new algorithm; earlier dates use the old one. */
    public static LocalDate algorithmSplitDate() {
        String text = WTCAppContextHelper.getProjectParams().getString(PARAM_KEY, null);
        if (text == null || text.trim().isEmpty()) {
            return DEFAULT_DATE;
        }
        try {
            return LocalDate.parse(text.trim());
        } catch (DateTimeParseException e) {
            return DEFAULT_DATE;
        }
    }
}
