/*
 * Supplies the default quota engine configuration. Each getter looks the matching bean up through
 * WTCAppContextHelper on every call, and nothing is cached in this class. Completion callbacks and
 * parameter initializers are named by bean in project parameters. When a parameter is missing, its
 * getter returns an empty list. Initializers come as a list of groups, and both the group order
 * and the order within each group follow the parameter.
 */
package kd.wtc.wtes.business.quota.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactoryDefault;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouterFactory;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouterFactoryStd;
import kd.wtc.wtes.business.quota.exporter.QuotaExporterStdImpl;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.service.IQuotaExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaIdServiceMemory;
import kd.wtc.wtes.business.quota.service.QuotaRangerBuilder;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeWrapperStd;
import kd.wtc.wtes.business.service.impl.TiePlanServiceImpl;

public class QuotaEngineConfigImpl {

    /**
     * The inner class is private, so this constant is the only way to obtain the default
     * configuration.
     */
    public static final IQuotaEngineConfig DEFAULT = new QuotaEngineConfigInner();

    private static class QuotaEngineConfigInner implements IQuotaEngineConfig {

        @Override
        public IQuotaExporter getExporter() {
            return WTCAppContextHelper.getBean(QuotaExporterStdImpl.class);
        }

        @Override
        public ITieSchemeService getQuotaSchemeService() {
            return WTCAppContextHelper.getBean(TiePlanServiceImpl.class);
        }

        @Override
        public QuotaDataPackageRouterFactory<QuotaDataNodeStd> getDataPackageRouterFactory() {
            return WTCAppContextHelper.getBean(QuotaDataPackageRouterFactoryStd.class);
        }

        @Override
        public QuotaRangeChecker getRangeChecker() {
            return WTCAppContextHelper.getBean(QuotaRangerBuilder.class);
        }

        @Override
        public List<QuotaEngineCompletedCallback> getCompletedCallbackList() {
            Object callBackList = WTCAppContextHelper.getProjectParams().get("quota.init.callBackList");
            // A missing parameter yields Collections.emptyList(), which is immutable, so callers
            // must not add to it.
            if (callBackList == null) {
                return Collections.emptyList();
            }
            // The value must be a list of bean names; each name is resolved in order to a
            // QuotaEngineCompletedCallback bean.
            List<String> initializerList = (List<String>) callBackList;
            return initializerList.stream()
                    .map(initializerBeanName -> WTCAppContextHelper.getBean(initializerBeanName, QuotaEngineCompletedCallback.class))
                    .collect(Collectors.toList());
        }

        @Override
        public List<List<QuotaParamInitializer>> getInitialises() {
            Object initialises = WTCAppContextHelper.getProjectParams().get("quota.init.initialises");
            if (initialises == null) {
                return Collections.emptyList();
            }
            // Expected as a list of lists of bean names, for example [[a, b], [c]], which gives
            // two groups, the first holding two initializers.
            List<List<String>> initializerList = (List<List<String>>) initialises;
            // Sixteen is only the initial capacity; the list grows to match the number of
            // configured groups.
            List<List<QuotaParamInitializer>> initialisesLists = new ArrayList<>(16);
            initializerList.forEach(list ->
                initialisesLists.add(list.stream()
                        .map(initializerBeanName -> WTCAppContextHelper.getBean(initializerBeanName, QuotaParamInitializer.class))
                        .collect(Collectors.toList()))
            );
            return initialisesLists;
        }

        @Override
        public QuotaDataNodeWrapper<QuotaDataNodeStd> getDataNodeWrapper() {
            return WTCAppContextHelper.getBean(QuotaDataNodeWrapperStd.class);
        }

        @Override
        public QuotaIdService getIdService() {
            return WTCAppContextHelper.getBean(QuotaIdServiceMemory.class);
        }

        @Override
        public QuotaStepExecutorUnitFactory<QuotaDataNodeStd> getStepExecutorUnitFactory() {
            return WTCAppContextHelper.getBean(QuotaStepExecutorUnitFactoryDefault.class);
        }
    }

}
