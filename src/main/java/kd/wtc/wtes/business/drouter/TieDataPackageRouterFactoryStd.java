/*
 * Singleton factory whose create call fetches the AttRecordRouter bean from the application
 * context on every call and returns it as the standard router type.
 */
package kd.wtc.wtes.business.drouter;

import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouterFactory;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.drouter.DataPackageRouterStd;

@SingletonBean
public class TieDataPackageRouterFactoryStd implements DataPackageRouterFactory<TieDataNodeStd> {

    @Override
    public DataPackageRouterStd create() {
        return (DataPackageRouterStd) WTCAppContextHelper.getBean(AttRecordRouter.class);
    }
}
