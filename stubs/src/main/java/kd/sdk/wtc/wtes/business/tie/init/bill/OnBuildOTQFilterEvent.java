// Stand-in for the Cosmic SDK event holding the (mutable) filters of the overtime-bill query.
package kd.sdk.wtc.wtes.business.tie.init.bill;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class OnBuildOTQFilterEvent {

    public OnBuildOTQFilterEvent(List<QFilter> qFilters) {
    }
}
