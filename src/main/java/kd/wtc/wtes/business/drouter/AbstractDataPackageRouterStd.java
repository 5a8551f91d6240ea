/*
 * Wraps every data-package commit with timing and a counter, and hands the real work to commitStd.
 * It keeps the request, init parameters and subject that are injected through setters, so
 * commitStd can read them back through the getters. getSpanData turns the gathered metrics into a
 * report span map. commit, and at most once setInitParams, must run before the span shows real
 * figures or getInitParam can work.
 */
package kd.wtc.wtes.business.drouter;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.drouter.DataPackageRouterStd;

public abstract class AbstractDataPackageRouterStd implements DataPackageRouterStd {
    private TieRequestStd tieRequestStd;
    private Map<String, Object> initParams;
    private AttSubject attSubject;
    /**
     * 总耗时（纳秒）
     */
    private long elapsedInNano;
    /**
     * 累积处理计数
     */
    private int committedNum;
    /**
     * 开始时间戳(第一次调用commit时，需要该值)
     */
    private long firstStartTime;
    @Override
    public void commit(DataPackage<TieDataNodeStd> dataPackage) {
        // nanoTime is used for the elapsed sum because it is monotonic; the wall-clock millis
        // below is kept separately because the span needs a real start timestamp.
        long startTime = System.nanoTime();
        // Zero means no commit has happened yet, so only the first commit records the start time
        // and later commits leave it alone.
        if(firstStartTime == 0L){
            firstStartTime = System.currentTimeMillis();
        }
        try {
            // A package that is not a DataPackageStd fails here with ClassCastException, and the
            // finally block still counts it.
            this.commitStd((DataPackageStd) dataPackage);
        }  finally {
            // Runs in finally so failed commits also add their time and count, while the exception
            // still propagates to the caller.
            this.elapsedInNano += System.nanoTime() - startTime;
            this.committedNum++;
        }

    }

    @Override
    public void setTieRequestStd(TieRequestStd tieRequestStd) {
        this.tieRequestStd = tieRequestStd;
    }

    /**
     * Sets new initParams
     *
     * @param initParams the new initParams value
     **/
    @Override
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public TieRequestStd getTieRequestStd() {
        return tieRequestStd;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    /**
     * The unchecked cast takes its type from the caller, so a wrong type fails at the caller's
     * assignment. It throws NullPointerException if setInitParams was never called.
     */
    public <T> T getInitParam(String key){
        return (T) getInitParams().get(key);
    }

    /**
     * Sets new attSubject
     *
     * @param attSubject the new attSubject value
     **/
    @Override
    public void setAttSubject(AttSubject attSubject) {
        this.attSubject = attSubject;
    }

    public AttSubject getAttSubject() {
        return attSubject;
    }

    @Override
    public Map<String, Object> getSpanData() {
        Map<String,Object> map = Maps.newHashMapWithExpectedSize(4);
        map.put("spanName", TieReportKDStrings.DATA_PACKAGE_ROUTER.loadKDString());
        // Before any commit, both values would otherwise be zero, so the current time and a
        // nominal 1 ms duration are reported instead.
        if((this.firstStartTime == 0L)){
            //不能都为0
            map.put("startTime",new Date().getTime());
            map.put("duration",1L);
        }else{
            map.put("startTime",this.firstStartTime);
            // Duration is the sum of the time spent inside commit calls, not the time from the
            // first start until now, so gaps between commits are left out.
            map.put("duration",WTCDateUtils.nano2millis(this.elapsedInNano));
        }
        map.put("committedNum",this.committedNum);
        return map;
    }
}
