/*
 * Adapts the general effective-person-record initializer to the quota initializer contract;
 * category reuses the delegate's key.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.init.TieInitializerEffectAttPersonInfo;

/**
 * 人员生效履历初始化
 */
public class TieInitializerEffectAttPersonInfoForQuota implements QuotaParamInitializer {


    private final TieInitializerEffectAttPersonInfo personInfo = new TieInitializerEffectAttPersonInfo();


    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // Only the delegate's init data is carried over, and it is wrapped as a successful quota
        // result.
        InitParamResult init = personInfo.init(initRequest);
        return QuotaInitParamResult.success(init.getInitData());
    }

    @Override
    public String category() {
        return personInfo.category();
    }

}
