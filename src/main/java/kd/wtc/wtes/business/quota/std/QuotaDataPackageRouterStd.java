/*
 * Adapts the generic router to standard types: the default setQuotaRequest and commit cast their
 * arguments and forward them to the Std variants, so implementers only need to write
 * setQuotaRequestStd and commitStd. Passing a request or package that is not a standard one throws
 * a ClassCastException.
 */
package kd.wtc.wtes.business.quota.std;

import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouter;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

public interface QuotaDataPackageRouterStd extends QuotaDataPackageRouter<QuotaDataNodeStd> {


    @Override
    default void setQuotaRequest(QuotaRequest tieRequest) {
        setQuotaRequestStd((QuotaRequestStd) tieRequest);
    }

    void setQuotaRequestStd(QuotaRequestStd tieRequestStd);

    @Override
    default void commit(QuotaDataPackage<QuotaDataNodeStd> dataPackage) {
        commitStd((QuotaDataPackageStd)dataPackage);
    }

    void commitStd(QuotaDataPackageStd packageStd);

}
