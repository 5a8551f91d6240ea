// Stand-in for the Cosmic SDK extension point that may add filters to the vacation-bill query (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.init.bill;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface VaBillInitExpService {
    default void onAddFilters(List<QFilter> filters) {
    }
}
