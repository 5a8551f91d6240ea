/*
 * Adapts TieInitializerCert to the quota initializer interface, returning its init data as a
 * success result and reporting its category.
 */
package kd.wtc.wtes.business.quota.init;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.init.TieInitializerCert;

/**
 * description: 委托 TieInitializerCert 加载数据，并转换异常类型
 */
public class TieInitializerCertForQuota implements QuotaParamInitializer {
    private final TieInitializerCert cert = new TieInitializerCert();

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        InitParamResult init = null;
        try {
            init = cert.init(initRequest);
        } catch (TieParamInitException exception) {
            // Carries the delegate's error number and message into an ErrorCode and keeps the
            // original exception as the cause, so callers only handle QuotaParamInitException.
            throw new QuotaParamInitException(
                    new ErrorCode(exception.getErrorNumber(), exception.getMessage()), exception);
        }
        return QuotaInitParamResult.success(init.getInitData());
    }

    @Override
    public String category() {
        return cert.category();
    }
}
