/*
 * Builds the quota rule retrieval result through QTTieRetrievalUtil and wraps it as a successful
 * init result. Failures are never rethrown: both catch branches return a success result carrying
 * an ERROR-level QuotaMessageStd instead.
 */
package kd.wtc.wtes.business.quota.init;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTTieRetrievalUtil;

/**
 * description: 查询定额规则信息
 */
public class TieInitQTRetrievalForQuota implements QuotaParamInitializer{

    private static final Log LOG = LogFactory.getLog(TieInitQTRetrievalForQuota.class);

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        try {
            QTTieRetrievalUtil qtTieRetrievalUtil = new QTTieRetrievalUtil(initRequest);
            return QuotaInitParamResult.success(qtTieRetrievalUtil.getQTRetrievalResult());
        } catch (KDException exception){
            // A KDException keeps its own message in the returned error message.
            QuotaMessageStd msg = new QuotaMessageStd(QuotaMsgLevel.ERROR,exception.getMessage());
            return QuotaInitParamResult.success(msg);
        } catch (Exception ex){
            // Any other exception is logged with the stack trace, and only a localized generic
            // message is returned.
            String errorMsg = ResManager.loadKDString("定额计算规则取数初始化异常。","TieInitQTRetrievalForQuota_0", "wtc-wtes-business");
            LOG.warn(errorMsg,ex);
            QuotaMessageStd msg = new QuotaMessageStd(QuotaMsgLevel.ERROR,errorMsg);
            return QuotaInitParamResult.success(msg);
        }
    }

    @Override
    public String category() {
        return "QTRETRIEVEL";
    }
}
