/*
 * Runs bill calculation rule retrieval through BillTieRetrievalUtil and returns its result.
 * Failures do not propagate. A KDException becomes an ERROR-level TieMessageStd carrying its own
 * message. Any other exception is logged with a localized generic text, and that text becomes the
 * message instead. Both error paths still return a success result wrapping the message, so
 * consumers must check the payload type rather than the result status.
 */
package kd.wtc.wtes.business.init;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.util.BillTieRetrievalUtil;

/**
 * 单据取数初始化器，异常时返回错误消息
 */
public class TieInitializerBillRetrieval implements TieParamInitializer {
    private static final Log LOG = LogFactory.getLog(TieInitializerBillRetrieval.class);


    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        InitParamResult result;
        try {
            // The utility is built from the whole request, and its retrieval result becomes the
            // success payload.
            BillTieRetrievalUtil retrievalUtil = new BillTieRetrievalUtil(initRequest);
            result = InitParamResult.success(retrievalUtil.getBillRetrievalResult());
        } catch (KDException exception) {
            TieMessageStd msg = new TieMessageStd(TieMsgLevel.ERROR, exception.getMessage());
            // The exception's own message reaches the result unchanged, and this path writes
            // nothing to the log.
            result = InitParamResult.success(msg);
        } catch (Exception ex) {
            String errorMsg = ResManager.loadKDString("单据计算规则取数初始化异常：{0}。",
                    "TieInitializerBillRetrieval_0", "wtc-wtes-business",
                    new Object[0]);
            // Unlike the KDException path, the stack trace is logged here, and only the generic
            // localized text reaches the result.
            LOG.warn(errorMsg, ex);
            TieMessageStd msg = new TieMessageStd(TieMsgLevel.ERROR, errorMsg);
            result = InitParamResult.success(msg);
        }

        return result;
    }

    @Override
    public String category() {
        // Key under which later steps look up this initializer's result.
        return "RETRIEVEL";
    }
}
