// Stand-in for the WTC base module's calculation-report settings holder (kd.wtc.wtbs.business.calreport): handed from chain to phase to step executors.
package kd.wtc.wtbs.business.calreport;

public class CalReportParaHolder {

    public CalReportParaHolder() {
    }
}
