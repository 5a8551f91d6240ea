/*
 * Wraps a date type for extension code. Its id, name and number are read from the wrapped object
 * on each call, and nothing is copied at construction.
 */
package kd.wtc.wtes.business.ext.model.roster;

import kd.sdk.wtc.wtes.business.tie.model.roster.DateTypeExt;
import kd.wtc.wtbs.common.model.common.DateType;

public class DateTypeExtImpl implements DateTypeExt {
    private DateType dateType;
    public DateTypeExtImpl(DateType dateType) {
        this.dateType = dateType;
    }
    @Override
    public Long getId() {
        return dateType.getId();
    }

    @Override
    public String getName() {
        return dateType.getName();
    }

    @Override
    public String getNumber() {
        return dateType.getNumber();
    }
}
