// Stand-in for the WTC formula helpers (kd.wtc.wtp.business.formula): the unique code of a formula result that is an
// attendance item is "ATTITEM_<item boid>" (prefix case-insensitive, "_", "." or "#" accepted as separator); any other
// code (labels, variables) is not an item.
package kd.wtc.wtp.business.formula;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormulaCalcUtils {

    private static final Pattern ATT_ITEM_CODE = Pattern.compile("(?i)^\\s*attitem[_.#](\\d+)\\s*$");

    public static boolean isAttItemCode(String uniqueCode) {
        return uniqueCode != null && ATT_ITEM_CODE.matcher(uniqueCode).matches();
    }

    /** The item boid in an item code; null when the code is not an item code. */
    public static Long getAttItemBoIdByCode(String uniqueCode) {
        if (uniqueCode == null) {
            return null;
        }
        Matcher m = ATT_ITEM_CODE.matcher(uniqueCode);
        if (!m.matches()) {
            return null;
        }
        try {
            return Long.valueOf(m.group(1));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
