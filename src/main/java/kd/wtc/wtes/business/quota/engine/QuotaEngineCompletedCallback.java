package kd.wtc.wtes.business.quota.engine;

@FunctionalInterface
public interface QuotaEngineCompletedCallback {
    /**
     * Invoke on completed.
     *
     * @param event the callback event
     */
    void completedCallback(QuotaEngineCallbackEvent event);
}
