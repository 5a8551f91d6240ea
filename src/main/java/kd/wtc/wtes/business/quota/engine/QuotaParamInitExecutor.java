/*
 * Runs one quota parameter initializer as a Callable and returns its category paired with its
 * result. The work runs inside a trace span named after the category. When the result data is
 * Extendable and the init params hold a plugin holder under "QT_EXT_PLUGIN", the data goes to the
 * extension plugin's afterParamInit hook. A QuotaParamInitException becomes a warning exclusion
 * result instead of propagating, while any other throwable is rethrown after the span is closed.
 */
package kd.wtc.wtes.business.quota.engine;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.sdk.wtc.wtbs.common.model.Extendable;
import kd.sdk.wtc.wtes.business.qte.QteRequest;
import kd.sdk.wtc.wtes.business.qte.init.AfterQteParamInitEvent;
import kd.sdk.wtc.wtes.business.qte.init.QteParamInitExtPlugin;
import kd.sdk.wtc.wtes.business.qte.init.QteParamInitRequest;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.init.QuotaInitParamResult;
import kd.wtc.wtes.business.quota.init.QuotaParamInitException;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.common.enums.InitVariableEnum;

/**
 * 额度参数初始化执行器.
 */
class QuotaParamInitExecutor implements Callable<Tuple<String, QuotaInitParamResult>> {
    /**
     * The initializer's category string tags the span, the debug log line and the returned tuple.
     */
    private final QuotaParamInitializer initializer;
    private final QuotaInitParamRequest initRequest;

    private static final Log log = WTCLogFactory.getLog(QuotaParamInitExecutor.class);

    /**
     * Constructor.
     *
     * @param initializer QuotaParamInitializer.
     * @param initRequest QuotaInitParamRequest.
     */
    public QuotaParamInitExecutor(QuotaParamInitializer initializer, QuotaInitParamRequest initRequest) {
        this.initializer = initializer;
        this.initRequest = initRequest;
    }

    @Override
    public Tuple<String, QuotaInitParamResult> call() {
        // The span name is looked up from the category code through InitVariableEnum.
        Span initSpan = TaskTracer.newSpan(InitVariableEnum.getNamefromCode(this.initializer.category()));
        Throwable error = null;
        Tuple tuple;
        try {
            initSpan.info(CalcReportConstants.PARAM_CODE, initializer::category);
            Date start = new Date();
            QuotaInitParamResult initResult = null;

            try {
                // A QuotaParamInitException thrown here is turned into an exclusion result below.
                initResult = this.initializer.init(this.initRequest);
                if (initResult.getInitData() instanceof Extendable) {
                    // Without a holder under this key, the extension hook is skipped and the raw
                    // result is returned.
                    QuotaExtPluginHolder extPluginHolder = (QuotaExtPluginHolder) this.initRequest.getInitParams().get("QT_EXT_PLUGIN");
                    if (extPluginHolder != null) {
                        WTCPluginProxy<QteParamInitExtPlugin> extProxy = (WTCPluginProxy) extPluginHolder.getPlugin(QteParamInitExtPlugin.class.getName());
                        this.afterInit(extProxy, this.initRequest, (Extendable) initResult.getInitData(), this.initializer.category());
                    }
                }
                // Returning from inside the try still runs both finally blocks, so timing is
                // logged and the span is closed.
                return new Tuple(this.initializer.category(), initResult);
            } catch (QuotaParamInitException ex) {
                // The exception message becomes a WARNING message, and control falls through to
                // the final return.
                tuple = new Tuple(this.initializer.category(), QuotaInitParamResult.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, ex.getMessage())));
            } finally {
                // initResult is reassigned, so it is copied to an effectively final local for the
                // lambda; it stays null when init threw.
                QuotaInitParamResult finalInitResult = initResult;
                initSpan.debug(CalcReportConstants.INIT_RESULT, () -> {
                    // The supplier builds this text only if the span asks for it: the JSON of the
                    // init data, or a localized empty-result notice.
                    return null != finalInitResult ? JSON.toJSONString(finalInitResult.getInitData()) : ResManager.loadKDString("初始化异常，返回结果为空。", "QuotaParamInitExecutor_0", "wtc-wtes-business", new Object[0]);
                });
                // Measured from the Date taken before init. For example, a start of 1000 ms and a
                // current time of 1250 ms log an elapsed time of 250.
                long elapsed = System.currentTimeMillis() - start.getTime();
                log.debug("#Quota# [Initializer {}] [Tag {}] [Elapsed {}] #Quota#", this.initializer.getClass().getName(), this.initializer.category(), elapsed);
            }
        } catch (Throwable t) {
            // The failure is kept so that a later error while closing the span is attached to it
            // rather than replacing it.
            error = t;
            throw t;
        } finally {
            if (initSpan != null) {
                if (error != null) {
                    // While a failure is propagating, a close error is added as suppressed, so the
                    // original throwable stays the one rethrown.
                    try {
                        initSpan.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                } else {
                    initSpan.close();
                }
            }
        }
        // Reached only after the QuotaParamInitException branch.
        return tuple;
    }

    //扩展初始化数据hook
    private void afterInit(WTCPluginProxy<QteParamInitExtPlugin> extProxy, QuotaInitParamRequest initRequest, Extendable currentInitData, String category) {
        // Builds the SDK request from the quota request's person ids and date range, and casts its
        // request to QteRequest.
        QteParamInitRequest initParamReq = new QteParamInitRequest(initRequest.getAttPersonIds(), initRequest.getStartDate(), initRequest.getEndDate(), (QteRequest) initRequest.getRequest());
        // The unmodifiable view keeps the plugin from changing the shared init params, though it
        // receives the init data itself.
        AfterQteParamInitEvent extParam = new AfterQteParamInitEvent(category, currentInitData, initParamReq, Collections.unmodifiableMap(initRequest.getInitParams()));
        extProxy.invokeReplace((plugin) -> {
            ((QteParamInitExtPlugin) plugin).afterParamInit(extParam);
        });
    }
}
