/*
 * Read-only extension view of one company-employee version. The version time-sequence info goes to
 * the shared parent at construction, and each getter returns the matching value of the wrapped
 * CmpEmp without conversion.
 */
package kd.wtc.wtes.business.ext.model.attenperson;

import java.util.Date;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.CmpEmpExt;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;

public class CmpEmpExtImpl extends AbstractTimeSeqVersionExt implements CmpEmpExt {
    private CmpEmp cmpEmp;

    /**
     * The argument must be non-null, because its time sequence info is read in the super call.
     * Null getter results from the model pass through unchanged.
     */
    public CmpEmpExtImpl(CmpEmp cmpEmp) {
        super(cmpEmp.getTimeSeqInfo());
        this.cmpEmp = cmpEmp;
    }

    @Override
    public Long getManagingScope() {
        return cmpEmp.getManagingScope();
    }

    @Override
    public String getIsPrimaryScope() {
        // The primary-scope flag is returned as the stored String and is not converted to a
        // boolean.
        return cmpEmp.getIsPrimaryScope();
    }

    @Override
    public Date getStartDate() {
        return cmpEmp.getStartDate();
    }

    @Override
    public Date getSysEndDate() {
        return cmpEmp.getSysEndDate();
    }

    @Override
    public Date getLastWorkDate() {
        return cmpEmp.getLastWorkDate();
    }

    @Override
    public String getName() {
        return cmpEmp.getName();
    }

    @Override
    public String getLateStrecord() {
        return cmpEmp.getLateStrecord();
    }

    @Override
    public Date getEndDate() {
        return cmpEmp.getEndDate();
    }
}
