// Stand-in for the WTC rule-engine constants (kd.wtc.wtbs): the input-parameter identifiers and the fixed fields passed per identifier.
package kd.wtc.wtbs.common.constants.ruleengine;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A rule condition's param reads "identify.entity.field": the identify (and entity) is one of the three input
 * objects below; the field sets list what each input object always carries.
 */
public final class RuleEngineConstants {

    public static final String IDENTIFY_ATTFILE = "wtp_attfilebase";
    public static final String IDENTIFY_ATTPERSON = "wtp_attendperson";
    public static final String IDENTIFY_EMPJOB = "wtp_depempjob";

    public static final Set<String> INPUT_PARAM_IDENTIFY_SET = set(IDENTIFY_ATTFILE, IDENTIFY_ATTPERSON, IDENTIFY_EMPJOB);

    public static final Set<String> INPUT_PARAM_ATTFILE_SET = set("number", "mode", "adminorg", "org",
            "affiliateadminorg", "ismanaged", "dependency", "dependencytype", "empgroup", "atttag", "workplace");

    public static final Set<String> INPUT_PARAM_ATTERSON_SET = set("nationality", "marriagestatus", "laborreltype",
            "laborrelstatus", "joblevel", "jobgrade", "number", "gender");

    public static final Set<String> INPUT_PARAM_EMPJOB_SET = set("posstatus", "postype", "isprimary", "position",
            "company", "job");

    private RuleEngineConstants() {
    }

    private static Set<String> set(String... values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(values)));
    }
}
