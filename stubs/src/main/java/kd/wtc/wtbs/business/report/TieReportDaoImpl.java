// Stand-in for the WTC calculation-report DAO (kd.wtc.wtbs): the engines take it from the bean registry; no own code calls it.
package kd.wtc.wtbs.business.report;

public class TieReportDaoImpl implements TieReportDao {
}
