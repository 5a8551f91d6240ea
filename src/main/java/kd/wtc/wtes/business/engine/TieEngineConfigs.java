/*
 * Provides two ready-made engine configurations: DEFAULT for attendance accounting and
 * BILL_ACCOUNTING_CONFIG for bill deduction. Each getter looks up its collaborator in the
 * application context on every call and caches nothing. Both configurations share the scheme
 * service, data-node wrapper, id service, step-executor factory and report DAO. They differ in
 * exporter, router factory, range checker, engine choice, validator executor and completion
 * callback. Initializer and callback bean names come from project parameters read at call time, so
 * the lists reflect whatever those parameters hold when the getter runs.
 */
package kd.wtc.wtes.business.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.wtc.wtbs.business.report.TieReportDao;
import kd.wtc.wtbs.business.report.TieReportDaoImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.bill.BillAccountingEngineSerialized;
import kd.wtc.wtes.business.bill.BillAccountingExporterStdImpl;
import kd.wtc.wtes.business.bill.BillAccountingRangeChecker;
import kd.wtc.wtes.business.bill.BillCallbackExecutor;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieIdServiceMemory;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactoryDefault;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouterFactory;
import kd.wtc.wtes.business.core.engine.BillValidatorExecutor;
import kd.wtc.wtes.business.core.engine.TieEngine;
import kd.wtc.wtes.business.core.engine.TieEngineCompletedCallback;
import kd.wtc.wtes.business.core.engine.TieEngineConcurrent;
import kd.wtc.wtes.business.core.engine.TieEngineSerialized;
import kd.wtc.wtes.business.core.engine.TieRangeChecker;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.core.validator.TieValidatorExecutor;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;
import kd.wtc.wtes.business.drouter.BillAccountingDataPackageRouterFactory;
import kd.wtc.wtes.business.drouter.TieDataPackageRouterFactoryStd;
import kd.wtc.wtes.business.exporter.TieExporterStdImpl;
import kd.wtc.wtes.business.service.TieAttSubjectBuilder;
import kd.wtc.wtes.business.service.impl.TiePlanServiceImpl;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeWrapperStd;
import kd.wtc.wtes.business.std.engine.EngineCallbackExecutor;

/**
 * Description:考勤核算基础设施配置
 *
 */
public class TieEngineConfigs {
    /**
     * 考勤基础设置配置，采用默认
     */
    public static final TieEngineConfig DEFAULT = new TieEngineConfigInner();

    /**
     * 扣减基础设置配置，采用默认
     */
    public static final TieEngineConfig BILL_ACCOUNTING_CONFIG = new BillTieEngineConfigInner();

    /**
     * 考勤基础设置实现
     */
    private static class TieEngineConfigInner implements TieEngineConfig {

        @Override
        public ITieExporter getExporter() {
            return (ITieExporter) WTCAppContextHelper.getBean(TieExporterStdImpl.class);
        }

        @Override
        public ITieSchemeService getTieSchemeService() {
            return (ITieSchemeService) WTCAppContextHelper.getBean(TiePlanServiceImpl.class);
        }

        @Override
        public DataPackageRouterFactory<TieDataNodeStd> getDataPackageRouterFactory() {
            return (DataPackageRouterFactory<TieDataNodeStd>) WTCAppContextHelper.getBean(TieDataPackageRouterFactoryStd.class);
        }

        /**
         * The subject builder bean serves as the range checker, so that bean must implement
         * TieRangeChecker or the cast throws.
         */
        @Override
        public TieRangeChecker getRangeChecker() {
            return (TieRangeChecker) WTCAppContextHelper.getBean(TieAttSubjectBuilder.class);
        }

        @Override
        public List<TieEngineCompletedCallback> getCompletedCallbackList() {
            // The key equals TieEngineParamsStd.BEAN_TIE_CALL_BACKLIST. When the parameter is
            // missing, no completion callbacks are used at all.
            Object initialises = WTCAppContextHelper.getProjectParams().get("tie.init.callBackList");
            if (initialises == null) {
                return Collections.emptyList();
            }

            // A value that is not a List fails with ClassCastException here, while a List holding
            // non-String entries fails later inside the lambda. Bean names are resolved in the
            // order they are listed.
            List<String> initializerList = (List<String>) initialises;
            return initializerList.stream().map(initializerBeanName ->
                            (TieEngineCompletedCallback) WTCAppContextHelper.getBean(initializerBeanName,TieEngineCompletedCallback.class)).
                    collect(Collectors.toList());
        }

        @Override
        public List<List<TieParamInitializer>> getInitialises() {
            // The key equals TieEngineParamsStd.SP_TIE_INIT_INITIALISES, and the value is read as
            // a list of lists of bean names.
            Object initialises = WTCAppContextHelper.getProjectParams().get("tie.init.initialises");
            if (initialises == null) {
                return Collections.emptyList();
            }
            List<List<String>> initializerList = (List<List<String>>) initialises;
            List<List<TieParamInitializer>> initialisesLists = new ArrayList<>(16);
            // Grouping and order are kept exactly: [["a","b"],["c"]] becomes two groups, holding
            // two initializers and then one.
            initializerList.forEach(list -> {
                initialisesLists.add(list.stream().map(initializerBeanName ->
                        (TieParamInitializer) WTCAppContextHelper.getBean(initializerBeanName, TieParamInitializer.class)).collect(Collectors.toList()));

            });
            return initialisesLists;
        }

        @Override
        public TieDataNodeWrapper<TieDataNodeStd> getDataNodeWrapper() {
            return (TieDataNodeWrapper) WTCAppContextHelper.getBean(TieDataNodeWrapperStd.class);
        }

        @Override
        public TieIdService getIdService() {
            return (TieIdService) WTCAppContextHelper.getBean(TieIdServiceMemory.class);
        }

        @Override
        public TieStepExecutorUnitFactory<TieDataNodeStd> getStepExecutorUnitFactory() {
            return (TieStepExecutorUnitFactory<TieDataNodeStd>) WTCAppContextHelper.getBean(TieStepExecutorUnitFactoryDefault.class);
        }

        @Override
        public TieReportDao getReportDao() {
            return (TieReportDao) WTCAppContextHelper.getBean(TieReportDaoImpl.class);
        }

        @Override
        public TieEngine<TieDataNodeStd> getEngine(String serialized) {
            // Only an exact "SERIALIZED" selects the serialized engine. Any other value, including
            // "CONCURRENT", falls through to the concurrent engine.
            if (StringUtils.equals(serialized, TieEngineParamsStd.BEAN_ENGINE_SERIALIZED)) {
                return (TieEngine<TieDataNodeStd>) WTCAppContextHelper.getBean(TieEngineSerialized.class);
            }
            return (TieEngine<TieDataNodeStd>) WTCAppContextHelper.getBean(TieEngineConcurrent.class);
        }

        @Override
        public ValidatorExecutor getValidatorExecutor() {
            return (ValidatorExecutor) WTCAppContextHelper.getBean(TieValidatorExecutor.class);
        }

        @Override
        public TieEngineCompletedCallback getCallbackExecutor() {
            // A new executor is built on each call from the current callback list, so a change to
            // the callback parameter shows up on the next call.
            return new EngineCallbackExecutor(getCompletedCallbackList());
        }
    }

    /**
     * 扣减基础设置实现
     */
    private static class BillTieEngineConfigInner implements TieEngineConfig {
        @Override
        public ITieExporter getExporter() {
            return (ITieExporter) WTCAppContextHelper.getBean(BillAccountingExporterStdImpl.class);
        }

        @Override
        public ITieSchemeService getTieSchemeService() {
            return (ITieSchemeService) WTCAppContextHelper.getBean(TiePlanServiceImpl.class);
        }

        @Override
        public DataPackageRouterFactory<TieDataNodeStd> getDataPackageRouterFactory() {
            return (DataPackageRouterFactory<TieDataNodeStd>) WTCAppContextHelper.getBean(BillAccountingDataPackageRouterFactory.class);
        }

        @Override
        public TieRangeChecker getRangeChecker() {
            return (TieRangeChecker) WTCAppContextHelper.getBean(BillAccountingRangeChecker.class);
        }

        @Override
        public List<TieEngineCompletedCallback> getCompletedCallbackList() {
            // The bill configuration keeps no callback list; its completion handling is the
            // BillCallbackExecutor bean returned by getCallbackExecutor.
            return Collections.emptyList();
        }

        @Override
        public List<List<TieParamInitializer>> getInitialises() {
            // Bill accounting reads its own parameter key, so its initializer groups are
            // configured separately from attendance accounting.
            Object initialises = WTCAppContextHelper.getProjectParams().get("quota.billaccounting.init.initialises");
            if (initialises == null) {
                return Collections.emptyList();
            }
            List<List<String>> initializerList = (List<List<String>>) initialises;
            String exclude = "TieInitializerCert";
            List<List<TieParamInitializer>> initialisesLists = new ArrayList<>(16);
            initializerList.forEach(list -> {
                // Any name containing "TieInitializerCert" as a substring is dropped before bean
                // lookup. For example, ["x","TieInitializerCertStd"] yields only x. A group whose
                // names are all dropped stays in the outer list as an empty list.
                initialisesLists.add(list.stream().filter(e -> !e.contains(exclude)).map(initializerBeanName ->
                        (TieParamInitializer) WTCAppContextHelper.getBean(initializerBeanName, TieParamInitializer.class)).collect(Collectors.toList()));

            });
            return initialisesLists;
        }

        @Override
        public TieDataNodeWrapper<TieDataNodeStd> getDataNodeWrapper() {
            return (TieDataNodeWrapper<TieDataNodeStd>) WTCAppContextHelper.getBean(TieDataNodeWrapperStd.class);
        }

        @Override
        public TieIdService getIdService() {
            return (TieIdService) WTCAppContextHelper.getBean(TieIdServiceMemory.class);
        }

        @Override
        public TieStepExecutorUnitFactory<TieDataNodeStd> getStepExecutorUnitFactory() {
            return (TieStepExecutorUnitFactory<TieDataNodeStd>) WTCAppContextHelper.getBean(TieStepExecutorUnitFactoryDefault.class);
        }

        @Override
        public TieReportDao getReportDao() {
            return (TieReportDao) WTCAppContextHelper.getBean(TieReportDaoImpl.class);
        }

        @Override
        public TieEngine<TieDataNodeStd> getEngine(String serialized) {
            // The argument is ignored, so bill accounting always runs on the serialized bill
            // engine.
            return (TieEngine<TieDataNodeStd>) WTCAppContextHelper.getBean(BillAccountingEngineSerialized.class);
        }

        @Override
        public ValidatorExecutor getValidatorExecutor() {
            return (ValidatorExecutor) WTCAppContextHelper.getBean(BillValidatorExecutor.class);
        }

        @Override
        public TieEngineCompletedCallback getCallbackExecutor() {
            return (TieEngineCompletedCallback) WTCAppContextHelper.getBean(BillCallbackExecutor.class);
        }

    }
}
