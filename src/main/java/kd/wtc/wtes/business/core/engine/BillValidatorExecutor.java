package kd.wtc.wtes.business.core.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.validator.AbstractTieChainValidator;
import kd.wtc.wtes.business.core.validator.AbstractTieValidator;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;

public class BillValidatorExecutor extends ValidatorExecutor {
    @Override
    public List<AbstractTieValidator> getParaValidators() {
        // 获取bean名称列表
        List<String> tieParamBeanNames = getTieParamBeanNames("tie.init.paraValidators");
        // 通过bean名称获取实例列表
        return getValidators(tieParamBeanNames, AbstractTieValidator.class);
    }

    @Override
    public List<AbstractTieValidator> getLineValidators() {
        // 获取bean名称列表
        List<String> tieParamBeanNames = getTieParamBeanNames("tie.init.lineValidators");
        // 通过bean名称获取实例列表
        return getValidators(tieParamBeanNames, AbstractTieValidator.class);
    }

    @Override
    public List<AbstractTieChainValidator> getTieChainValidators() {
        // 获取bean名称列表
        List<String> tieParamBeanNames = getTieParamBeanNames("tie.init.tieChainValidators");
        // 通过bean名称获取实例列表
        return getChainValidators(tieParamBeanNames, AbstractTieChainValidator.class);
    }

    @Override
    public List<String> getTieParamBeanNames(String spTieInitInitialises) {
        Object initialises = WTCAppContextHelper.getProjectParams().get(spTieInitInitialises);

        if (initialises == null) {
            return Collections.emptyList();
        }

        // 证书校验器始终排除，卡匹配校验器按参数开关决定是否排除
        List<String> excludeList = new ArrayList<>(5);
        excludeList.add("kd.wtc.wtes.business.core.validator.CertInitValidator");
        excludeList.add("kd.wtc.wtes.business.core.validator.CertValidator");
        boolean isCheckCardMatch = WTCAppContextHelper.getProjectParams().getBoolean("kd.wtc.wtes.billaccount.chain.validator" +
                ".isCheckCardMatch", false);
        if (!isCheckCardMatch) {
            excludeList.add("kd.wtc.wtes.business.core.validator.CardMatchValidator");
        }

        return ((List<String>) initialises).stream().filter(e -> !excludeList.contains(e) ).collect(Collectors.toList());
    }

    @Override
    public List<AbstractTieValidator> getValidators(List<String> initialises, Class<AbstractTieValidator> tieValidatorClass) {

        return initialises
                .stream()
                .map(initializerBeanName -> (AbstractTieValidator) WTCAppContextHelper.getBean(initializerBeanName, tieValidatorClass))
                .collect(Collectors.toList());
    }

    @Override
    public List<AbstractTieChainValidator> getChainValidators(List<String> initialises, Class<AbstractTieChainValidator> tieValidatorClass) {

        return initialises
                .stream()
                .map(initializerBeanName -> (AbstractTieChainValidator) WTCAppContextHelper.getBean(initializerBeanName, tieValidatorClass))
                .collect(Collectors.toList());
    }
}
