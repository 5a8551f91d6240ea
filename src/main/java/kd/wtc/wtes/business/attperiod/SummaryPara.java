/*
 * Carries the parameters of one attendance summary run: the summary requests, the attendance
 * version and the real attendance subjects. All three are copied from a TieAttPeriodContext when
 * the object is built, and only the requests and the version can be replaced afterwards.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.List;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;

public class SummaryPara {
    //考勤汇总参数列表
    private List<AttPeriodSummaryRequest> summaryRequests;
    //考勤版本号
    private String version;
    //考勤主体列表
    private List<AttSubject> attSubjects;

    public SummaryPara(TieAttPeriodContext tieAttPeriodContext) {
        this.summaryRequests = tieAttPeriodContext.getSummaryRequests();
        this.version = tieAttPeriodContext.getVersion();
        // The subjects come from getRealAttSubject on the context, and no setter is provided for
        // them.
        this.attSubjects = tieAttPeriodContext.getRealAttSubject();
    }


    public List<AttPeriodSummaryRequest> getSummaryRequests() {
        return summaryRequests;
    }

    public void setSummaryRequests(List<AttPeriodSummaryRequest> summaryRequests) {
        this.summaryRequests = summaryRequests;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<AttSubject> getAttSubjects() {
        return attSubjects;
    }
}
