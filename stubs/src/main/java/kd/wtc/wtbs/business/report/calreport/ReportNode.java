// Stand-in for the WTC base module's calculation-report node (kd.wtc.wtbs.business.report.calreport): one step of the report with its timing, tags and children.
package kd.wtc.wtbs.business.report.calreport;

public class ReportNode {

    public ReportNode() {
    }
}
