/*
 * Wraps an AttFileQueryParam so extension code can read and change its date range and person set
 * IDs and attach a QFilter. Every setter writes straight through to the wrapped object, and no
 * state is kept here.
 */
package kd.wtc.wtes.business.ext.model.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtes.business.tie.init.attfile.AttFileQueryParamExt;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryParamExtImpl implements AttFileQueryParamExt {

    private AttFileQueryParam attFileQueryParam;

    public AttFileQueryParamExtImpl(AttFileQueryParam attFileQueryParam){
        this.attFileQueryParam = attFileQueryParam;
    }
    @Override
    public Date getStartDate() {
        return attFileQueryParam.getStartDate();
    }

    @Override
    public void setStartDate(Date startDate) {
         attFileQueryParam.setStartDate(startDate);
    }

    @Override
    public Date getEndDate() {
         return attFileQueryParam.getEndDate();
    }

    @Override
    public void setEndDate(Date endDate) {
        attFileQueryParam.setEndDate(endDate);
    }

    @Override
    public Set<Long> getAttPersonSetIds() {
         return attFileQueryParam.getAttPersonSetIds();
    }

    @Override
    public void setAttPersonSetIds(Set<Long> personSetIds) {
         attFileQueryParam.setAttPersonSetIds(personSetIds);
    }

    /**
     * Write-only through this interface, because no getter for the filter is exposed.
     */
    @Override
    public void setQFilter(QFilter qFilter) {
        attFileQueryParam.setqFilter(qFilter);
    }

    /**
     * Hands back the wrapped parameter object cast to whatever T the caller expects. The cast is
     * unchecked, so a mismatched T only fails with ClassCastException where the result is
     * assigned.
     */
    @Override
    public <T>  T getInstance(){
        return (T) attFileQueryParam;
    }
}
