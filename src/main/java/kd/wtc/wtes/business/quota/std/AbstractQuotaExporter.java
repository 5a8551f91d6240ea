/*
 * Base exporter that times each callback it receives. finishOneLine, errorOneLine and stateChanged
 * each record the wall-clock time of the first callback of any kind, then run the subclass hook
 * and add its nanosecond duration to a running total. Per-subject hooks (finish and error) share
 * one total, and state-change hooks keep a separate one.
 */
package kd.wtc.wtes.business.quota.std;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.service.IQuotaExporter;

/**
 * 定额导出器基类，统计各回调的耗时
 */
public abstract class  AbstractQuotaExporter implements IQuotaExporter {

    /**
     * Zero means no callback has arrived yet; it is set once, in milliseconds, on the first
     * callback.
     */
    private long firstStartTime = 0;
    //nanoTime
    private long elapsedInNano;

    /**
     * Nanoseconds spent in afterStateChanged, kept apart from the time spent in per-subject hooks.
     */
    private long stateChangedElapsedInNano;

    @Override
    public void finishOneLine(AttPersonRange attSubject) {
        if (firstStartTime == 0) {
            firstStartTime = System.currentTimeMillis();
        }
        long sTime = System.nanoTime();

        finishOneSubject(attSubject);
        // Adds only this call's duration; for example, a hook running from 1000 to 1500 ns adds
        // 500. If the hook throws, nothing is added.
        elapsedInNano += (System.nanoTime() - sTime);
    }

    protected abstract void finishOneSubject(AttPersonRange tteSubject);

    @Override
    public void errorOneLine(AttPersonRange attSubject) {
        if (firstStartTime == 0) {
            firstStartTime = System.currentTimeMillis();
        }

        long sTime = System.nanoTime();

        errorOneSubject(attSubject);
        elapsedInNano += (System.nanoTime() - sTime);

    }

    protected abstract void errorOneSubject(AttPersonRange attSubject);

    @Override
    public void stateChanged(QuotaState oldState, QuotaState newState) {
        if (firstStartTime == 0) {
            firstStartTime = System.currentTimeMillis();
        }
        long sTime = System.nanoTime();
        afterStateChanged(oldState, newState);
        stateChangedElapsedInNano += (System.nanoTime() - sTime);

    }

    protected abstract void afterStateChanged(QuotaState oldState, QuotaState newState);

}
