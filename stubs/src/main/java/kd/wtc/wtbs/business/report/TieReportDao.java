// Stand-in for the WTC calculation-report DAO interface (kd.wtc.wtbs): where an engine would write its run report.
package kd.wtc.wtbs.business.report;

public interface TieReportDao {
}
