/*
 * Singleton factory that resolves filters and evaluators as named beans from the application
 * context. The type arguments are ignored, so only the names decide which bean is returned. For a
 * step config, a missing evaluator name fails at once. A step whose number matches the
 * account-plan point step gets its plugin bean wrapped in a proxy. Lookup failures are rethrown
 * with a message naming the step.
 */
package kd.wtc.wtes.business.core.chain;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtes.business.tie.exexutor.daily.TieAttDailyEvaluatorExtPlugin;
import kd.wtc.wtbs.business.accountplan.AccountPlanBuryPointUtil;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.lang.WTCException;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.ITieTraceable;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.executor.rldailyproxy.TieAttDailyEvaluatorExtProxy;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;
import kd.wtc.wtes.common.lang.WtesException;

@SingletonBean
public class TieStepExecutorUnitFactoryDefault<T extends ITieDataNode<T>> implements TieStepExecutorUnitFactory<T> {

    @Override
    public TieFilter<T> createFilter(String filterName, String filterType) {
        return WTCAppContextHelper.getBean(filterName, TieFilter.class);
    }

    @Override
    @SuppressWarnings({"rawtypes"})
    public TieEvaluator<T, ? extends ITieTraceable<T>> createEvaluator(String evaluatorName
            , String evaluatorType) {
        return WTCAppContextHelper.getBean(evaluatorName, TieEvaluator.class);
    }

    @Override
    @SuppressWarnings({"rawtypes"})
    public TieEvaluator<T, ? extends ITieTraceable<T>> createEvaluator(TieStepConfig stepConfig) {
        String evaluatorName=stepConfig.getEvaluatorName();
        // This check sits outside the try, so an empty name surfaces as the plain WTCException
        // rather than the wrapped one.
        if(HRStringUtils.isEmpty(evaluatorName)){
            throw new WTCException("evaluatorName is null can not find bean,beanClass:TieEvaluator");
        }

        try {
            // For this one step number, the named bean is fetched as a daily-evaluator extension
            // plugin and adapted to TieEvaluator through the proxy.
            if(stepConfig.getNumber().equals(AccountPlanBuryPointUtil.getPointStepNum(true))){
                TieAttDailyEvaluatorExtPlugin tieAttDailyEvaluatorExtPlugin =WTCAppContextHelper.getBean(stepConfig.getEvaluatorName(),TieAttDailyEvaluatorExtPlugin.class);
                TieEvaluator tieEvaluator =new TieAttDailyEvaluatorExtProxy(tieAttDailyEvaluatorExtPlugin);
                return (TieEvaluator<T, ? extends ITieTraceable<T>>)tieEvaluator;
            }
            return WTCAppContextHelper.getBean(evaluatorName, TieEvaluator.class);
        }catch (WTCException oe){
            // A failed lookup becomes a WtesException built from the step's name and number, with
            // the original exception passed along.
            throw new WtesException(oe,ValiteKDStringUtil.noAccountStep(stepConfig.getName(),stepConfig.getNumber()));
        }

    }



}
