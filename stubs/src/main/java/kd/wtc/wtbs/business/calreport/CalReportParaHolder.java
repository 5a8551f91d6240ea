// Stand-in for the WTC base module's calculation-report settings holder (kd.wtc.wtbs.business.calreport): handed from chain to phase to step executors.
package kd.wtc.wtbs.business.calreport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CalReportParaHolder {

    private boolean saveStep;
    private final Map<String, Object> paras = new ConcurrentHashMap<>();

    public CalReportParaHolder() {
    }

    public CalReportParaHolder(boolean saveStep) {
        this.saveStep = saveStep;
    }

    public boolean isSaveStep() {
        return saveStep;
    }

    public void setSaveStep(boolean saveStep) {
        this.saveStep = saveStep;
    }

    public Object get(String key) {
        return paras.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            paras.remove(key);
        } else {
            paras.put(key, value);
        }
    }
}
