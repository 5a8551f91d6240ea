/*
 * Lets extension code read and adjust the query parameters used to load personal attendance
 * periods. Every setter writes straight through to the wrapped PerAttPeriodQueryParam, so the
 * query that later runs from it sees the change.
 */
package kd.wtc.wtes.business.ext.model.perattperiod;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtes.business.tie.init.perattperiod.PerAttPeriodQueryParamExt;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

public class PerAttPeriodQueryParamExtImpl implements PerAttPeriodQueryParamExt {

    private PerAttPeriodQueryParam param;

    public PerAttPeriodQueryParamExtImpl(PerAttPeriodQueryParam param) {
        this.param = param;
    }

    @Override
    public Date getStartDate() {
        return param.getStartDate();
    }

    @Override
    public void setStartDate(Date startDate) {
        param.setStartDate(startDate);
    }

    @Override
    public Date getEndDate() {
        return param.getEndDate();
    }

    @Override
    public void setEndDate(Date endDate) {
        param.setEndDate(endDate);
    }

    @Override
    public Set<Long> getAttPersonSetIds() {
        return param.getAttPersonIdSet();
    }

    @Override
    public void setAttPersonSetIds(Set<Long> personSetIds) {
        param.setAttPersonIdSet(personSetIds);
    }

    @Override
    public void setQFilter(QFilter qFilter) {
        param.setExtendQFilter(qFilter);
    }

    /**
     * This is an unchecked cast of the wrapped parameter, and the caller picks T. Any T other than
     * PerAttPeriodQueryParam or one of its supertypes fails with ClassCastException where the
     * result is assigned.
     */
    @Override
    public <T> T getInstance() {
        return (T) param;
    }
}
