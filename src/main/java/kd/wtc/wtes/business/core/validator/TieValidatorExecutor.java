/*
 * Builds the three validator lists from project parameters. Each stage reads a key whose value is
 * a list of bean names, drops excluded names, and resolves each remaining name to a bean of the
 * requested class, keeping the configured order. The card-match chain validator is removed when a
 * project flag is set to false.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 默认引擎校验执行器
 */
public class TieValidatorExecutor extends ValidatorExecutor {

    @Override
    public List<AbstractTieValidator> getParaValidators() {
        List<String> tieParamBeanNames = getTieParamBeanNames("tie.init.paraValidators");
        return getValidators(tieParamBeanNames, AbstractTieValidator.class);
    }

    @Override
    public List<AbstractTieValidator> getLineValidators() {
        List<String> tieParamBeanNames = getTieParamBeanNames("tie.init.lineValidators");
        return getValidators(tieParamBeanNames, AbstractTieValidator.class);
    }

    @Override
    public List<AbstractTieChainValidator> getTieChainValidators() {
        List<String> tieParamBeanNames = getTieParamBeanNames("tie.init.tieChainValidators");
        return getChainValidators(tieParamBeanNames, AbstractTieChainValidator.class);
    }

    @Override
    public List<String> getTieParamBeanNames(String spTieInitInitialises) {
        Object initialises = WTCAppContextHelper.getProjectParams().get(spTieInitInitialises);
        // A missing key yields an empty list, so that stage runs no validators.
        if(initialises == null) return Collections.emptyList();
        List<String> excludeList = new ArrayList<>(2);
        // The flag defaults to true, so the card-match validator stays in unless it is set to
        // false; it is excluded in every stage, not just the chain stage.
        boolean isCheckCardMatch = WTCAppContextHelper.getProjectParams().getBoolean("kd.wtc.wtes.tie.chain.validator.isCheckCardMatch", true);
        if(!isCheckCardMatch){
            excludeList.add("kd.wtc.wtes.business.core.validator.CardMatchValidator");
        }
        // The configured value is cast unchecked to a list of strings; names must equal the full
        // class name exactly to be excluded.
        return ((List<String>)initialises).stream().filter(e -> !excludeList.contains(e)).collect(Collectors.toList());
    }

    @Override
    public List<AbstractTieValidator> getValidators(List<String> initialises, Class<AbstractTieValidator> tieValidatorClass){
        // Each name maps to one bean lookup, so a name listed twice appears twice and is run
        // twice.
        return initialises.stream()
                .map(initializerBeanName -> WTCAppContextHelper.getBean(initializerBeanName, tieValidatorClass))
                .collect(Collectors.toList());
    }

    @Override
    public List<AbstractTieChainValidator> getChainValidators(List<String> initialises, Class<AbstractTieChainValidator> tieValidatorClass){
        return initialises.stream()
                .map(initializerBeanName -> WTCAppContextHelper.getBean(initializerBeanName, tieValidatorClass))
                .collect(Collectors.toList());
    }

}
