// Stand-in for the Cosmic platform's ORM compare operators (kd.bos.orm.query): the operator strings QFilter understands.
package kd.bos.orm.query;

/**
 * Only five operator constants are defined in this stub, unlike the platform's QCP, which also
 * defines others such as equals.
 */
public final class QCP {
    public static final String large_equals = ">=";
    public static final String less_equals = "<=";
    public static final String in = "in";
    public static final String is_null = "is null";
    public static final String is_notnull = "is not null";

    private QCP() {
    }
}
