/*
 * Supplies the standard router, a new QuotaRecordRouter on every create call, so the singleton
 * factory itself holds no router state.
 */
package kd.wtc.wtes.business.quota.drouter;

import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataPackageRouterStd;

@SingletonBean
public class QuotaDataPackageRouterFactoryStd implements QuotaDataPackageRouterFactory<QuotaDataNodeStd> {

    @Override
    public QuotaDataPackageRouterStd create() {
        return new QuotaRecordRouter();
    }
}
