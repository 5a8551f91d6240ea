// Stand-in for the Cosmic SDK interface AttendPersonExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

public interface AttendPersonExt {
    PersonExt getPersonExt();
    PerNonTsPropExt getPerNonTsPropExt();
    EmployeeExt getEmployeeExt();
    EmpEntRelExt getEmpEntRelExt();
    TrialPeriodExt getTrialPeriodExt();
    EmpJobRelExt getEmpJobRelExt();
    ContrWorkLocExt getContrWorkLocExt();
}
