// Stand-in for the Cosmic SDK event of TieConfigMixInitPlugin: the date range and the configuration-mix rows an extension supplies.
package kd.sdk.wtc.wtes.business.tie.init.configmix;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TieConfigMixQueryEvent {
    private List<DynamicObject> configMixResult;

    public TieConfigMixQueryEvent(LocalDate fromDate, LocalDate toDate) {
    }

    public List<DynamicObject> getConfigMixResult() { return configMixResult; }
}
