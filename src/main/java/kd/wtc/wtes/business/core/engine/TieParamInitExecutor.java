/*
 * Runs one parameter initializer for one request as a Callable and returns the initializer's
 * category paired with its result. A trace span named from the category wraps the run and records
 * the category. A TieParamInitException is logged and turned into an exclusion result carrying a
 * WARNING message, and any other exception is logged and rethrown. A finally block always adds the
 * request's date range and the init data to the span and logs the elapsed time, and its own
 * failures are logged and swallowed.
 */
package kd.wtc.wtes.business.core.engine;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.concurrent.Callable;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.enums.InitVariableEnum;

/**
 * 参数初始化器领取的执行任务
 *
 */
public class TieParamInitExecutor implements Callable<Tuple<String, InitParamResult>> {

    /**
     * Provides the category that keys the returned tuple and names the span, and does the actual
     * initialization.
     */
    private final TieParamInitializer initializer;
    private final InitParamRequest initRequest;

    private final static Log log = WTCLogFactory.getLog(TieParamInitExecutor.class);

    public TieParamInitExecutor(TieParamInitializer initializer, InitParamRequest initRequest) {
        this.initializer = initializer;
        this.initRequest=initRequest;
    }

    @Override
    public Tuple<String, InitParamResult> call(){
        // The inner finally runs before try-with-resources closes the span, so its debug entries
        // still reach the open span.
        try(Span initSpan = TaskTracer.newSpan(InitVariableEnum.getNamefromCode(initializer.category()))){
            initSpan.info(CalcReportConstants.PARAM_CODE, initializer::category);
            Date initStart = new Date();
            // Stays null whenever init throws, including the TieParamInitException path, because
            // the exclusion result is built in the return and never assigned here.
            InitParamResult paramResult =null;
            try {
                paramResult = initializer.init(initRequest);
                // Keying by category lets the caller match each result to its initializer.
                return new Tuple<>(initializer.category(), paramResult);
            } catch (TieParamInitException e) {
                long elapsed = System.currentTimeMillis() - initStart.getTime();
                log.warn("[TIE] Initializer error Initializer={}, Tag={}, Elapsed={}",initializer.getClass().getName(), initializer.category(), elapsed, e);
                // The checked init failure becomes a normal result, so the caller still gets a
                // tuple and the exception message travels as a WARNING.
                return new Tuple<>(initializer.category(),InitParamResult.exclusion(new TieMessageStd(TieMsgLevel.WARNING, e.getMessage())));
            } catch (Exception e) {
                log.warn("[TIE] Initializer error _{}_{}", initializer.category(), initializer.getClass().getName(), e);
                // Any other failure leaves call() and goes to whoever runs this Callable; the
                // finally block still runs first.
                throw e;
            } finally {
                // A lambda needs an effectively final copy because paramResult is reassigned
                // above.
                final InitParamResult finalResult = paramResult;
                try {
                    initSpan.debug(CalcReportConstants.INIT_DATE_RANGE,()-> this.initRequest.getStartDate() + "-" + this.initRequest.getEndDate());
                    // A null result prints the localized failure notice, which also happens when
                    // an exclusion result was returned.
                    initSpan.debug(CalcReportConstants.INIT_RESULT,()->null != finalResult ?JSON.toJSONString(finalResult.getInitData()):ResManager.loadKDString("初始化异常，返回结果为空。", "TieParamInitExecutor_0", "wtc-wtes-business"));
                    // 无论什么情况，都记录本次初始化的耗时
                    long elapsed = System.currentTimeMillis() - initStart.getTime();
                    log.warn("#TIE.INIT.FINALLY#[SubTaskId:{}] [Initializer {}] [Tag {}] [Elapsed {}] #TIE#",
                            this.initRequest.getRequest().getSubTaskId(), initializer.getClass().getName(), initializer.category(), elapsed);
                } catch (Exception e) {
                    // Swallowing here keeps span or logging errors from replacing the return value
                    // or the exception already in flight.
                    log.warn("[TIE] Initializer error _{}_{}_{}", initializer.category(), initializer.getClass().getName(), finalResult, e);
                }
            }
        }

    }
}
