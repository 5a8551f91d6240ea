/*
 * Delegates to TieInitializerAttItemSpec, which is created once per instance, and rewraps its init
 * data as a successful QuotaInitParamResult. It reuses the delegate's category key.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.init.TieInitializerAttItemSpec;

public class TieInitializerAttItemSpecForQuota implements QuotaParamInitializer {

    private final TieInitializerAttItemSpec tieInitializerAttItemSpec;
    public TieInitializerAttItemSpecForQuota() {
        this.tieInitializerAttItemSpec = new TieInitializerAttItemSpec();
    }

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // The result's data is passed on as is; only the wrapper type changes.
        InitParamResult init = tieInitializerAttItemSpec.init(initRequest);
        return QuotaInitParamResult.success(init.getInitData());
    }

    @Override
    public String category() {
        return tieInitializerAttItemSpec.category();
    }
}
