/*
 * Holds the request, init parameters and person range a standard router is given, and wraps each
 * commit so that subclasses only implement commitStd. Every commit is timed and counted into
 * fields shared across calls, and getSpanData turns those into a tracing span of start time,
 * duration and commit count.
 */
package kd.wtc.wtes.business.quota.drouter;

import java.util.Map;

import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataPackageRouterStd;
import kd.wtc.wtes.business.quota.std.QuotaDataPackageStd;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;

public abstract class AbstractQuotaDataPackageRouterStd implements QuotaDataPackageRouterStd {

    private QuotaRequestStd quotaRequestStd;

    private Map<String, Object> initParams;

    private AttPersonRange attSubject;

    /**
     * Nanoseconds summed over all commitStd calls; committedNum counts every commit, including
     * ones that threw, and firstStartTime is the wall-clock millis of the first commit, or 0
     * before any.
     */
    private long elapsedInNano;
    private int committedNum;
    private long firstStartTime;

    @Override
    public void commit(QuotaDataPackage<QuotaDataNodeStd> dataPackage) {
        long startTime = System.nanoTime();
        // Zero means no commit has happened, so only the first call sets the start time.
        if (firstStartTime == 0) {
            firstStartTime = System.currentTimeMillis();
        }
        try {
            // A package that is not a QuotaDataPackageStd fails here with a ClassCastException.
            commitStd((QuotaDataPackageStd) dataPackage);
        } finally {
            // Running in finally means a commit that throws is still timed and counted.
            elapsedInNano += System.nanoTime() - startTime;
            committedNum++;
        }
    }

    @Override
    public void setQuotaRequestStd(QuotaRequestStd quotaRequestStd) {
        this.quotaRequestStd = quotaRequestStd;
    }

    @Override
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public QuotaRequestStd getQuotaRequestStd() {
        return this.quotaRequestStd;
    }

    public Map<String,Object> getInitParams(){
        return this.initParams;
    }

    /**
     * Unchecked cast: the caller's expected type picks T, so a mismatch surfaces as a
     * ClassCastException at the caller; setInitParams must have been called or the map is null.
     */
    public <T> T getInitParam(String key){
        return (T) getInitParams().get(key);
    }

    @Override
    public void setAttSubject(AttPersonRange attSubject) {
        this.attSubject = attSubject;
    }

    public AttPersonRange getAttSubject() {
        return this.attSubject;
    }

    @Override
    public Map<String, Object> getSpanData() {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        map.put("spanName", TieReportKDStrings.DATA_PACKAGE_ROUTER.loadKDString());
        // Without any commit the span starts now with a 1 ms placeholder duration.
        if (firstStartTime == 0) {
            map.put("startTime", System.currentTimeMillis());
            map.put("duration", 1L);
        } else {
            map.put("startTime", firstStartTime);
            // Duration is the summed time inside commitStd, not wall time since firstStartTime, so
            // gaps between commits are excluded.
            map.put("duration", WTCDateUtils.nano2millis(elapsedInNano));
        }
        map.put("committedNum", committedNum);
        return map;
    }
}
