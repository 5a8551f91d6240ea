// Stand-in for the Cosmic SDK event of TieConfigMixInitPlugin: the date range and the configuration-mix rows an extension supplies.
package kd.sdk.wtc.wtes.business.tie.init.configmix;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TieConfigMixQueryEvent {
    private final LocalDate fromDate;
    private final LocalDate toDate;
    private List<DynamicObject> configMixResult;

    public TieConfigMixQueryEvent(LocalDate fromDate, LocalDate toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public LocalDate getFromDate() { return fromDate; }
    public LocalDate getToDate() { return toDate; }
    public List<DynamicObject> getConfigMixResult() { return configMixResult; }
    public void setConfigMixResult(List<DynamicObject> configMixResult) { this.configMixResult = configMixResult; }
}
