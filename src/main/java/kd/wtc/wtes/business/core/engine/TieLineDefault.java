/*
 * Calculates one subject's attendance day by day. Each entry of the subject becomes a chain
 * executor built by makeChain, which shares this line's engine, line and init maps. The executor
 * is validated, executed, and its data package is committed to the router in entry order. On a
 * chain error, empty packages are committed for that entry and every later one before a
 * TieException stops the line. stateChanged forwards state transitions to the exporter and
 * terminates or closes the router so package handling ends with the line.
 */
package kd.wtc.wtes.business.core.engine;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.AbstractTieRunner;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.TieTerminable;
import kd.wtc.wtes.business.core.chain.TieChainExecutor;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouter;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.std.chain.TieChainExecutorStd;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;

/**
 * 1. 按考勤日期连续计算执行多条链路
 * 2. 计算过程可被停止
 * 3. 链路计算异常时,
 * - 从当前链路起提交空数据包
 * - 标志当前链路失败
 * - 最后抛出异常
 *
 */
public class TieLineDefault<T extends ITieDataNode<T>> extends AbstractTieRunner implements TieLine<T> {
    private TieRequest tieRequest;

    private Map<String, Object> engineVariable;

    private ITieLineExporter lineExporter;

    private DataPackageRouter<T> dataPackageRouter;

    /**
     * Per-line map handed to every chain and to the validators, so values a chain stores remain
     * visible to the chains of later days of the same subject.
     */
    private Map<String, Object> lineVariable;

    private Map<String, Object> initParams;

    private TieDataNodeWrapper<T> dataNodeWrapper;

    private TieIdService idService;

    private TieStepExecutorUnitFactory<T> stepExecutorUnitFactory;

    /**
     * Initial capacity for lineVariable.
     */
    private static final int VARIABLE_SIZE = 32;

    private ValidatorExecutor validatorExecutor;

    private ITieSchemeService tieSchemeService;

    private AttSubject attSubject;

    @Override
    public TieRequest getTieRequest() {
        return tieRequest;
    }

    @Override
    public String getExceptionStr() {
        return exceptionStr;
    }

    @Override
    protected void init() {
        // init fails fast if any required collaborator was not set; validatorExecutor and
        // dataNodeWrapper are not checked here.
        Assert.nonNull(tieRequest, "tieRequest");
        Assert.nonNull(engineVariable, "engineVariable");
        Assert.nonNull(lineExporter, "lineExporter");
        Assert.nonNull(dataPackageRouter, "dataPackageRouter");
        Assert.nonNull(idService, "idService");
        Assert.nonNull(stepExecutorUnitFactory, "stepExecutorUnitFactory");
        Assert.nonNull(initParams, "initParams");
        Assert.nonNull(tieSchemeService, "tieSchemeService");
        Assert.nonNull(attSubject, "attSubject");

        // Recreated on every init, so values from an earlier run of this line are dropped.
        lineVariable = new HashMap(VARIABLE_SIZE);
    }

    @Override
    protected void doRun() throws TieException, InterruptedException {

        // Zero-based index of the current entry; on error it tells
        // makeEmptyDataPackageAndCommitItFrom where to start, e.g. if the third of five days fails
        // (count 2), days three to five get empty packages while days one and two keep the real
        // ones already committed.
        int executedChainCount = 0;

        for (AttSubject.AttSubjectEntry attSubjectEntry : attSubject) {
            checkInterrupt();
            TieChainExecutor<T> chain = makeChain(attSubjectEntry);

            // 校验接口
            tieChainValidate(attSubjectEntry);

            // 执行链条计算
            this.executeChain(chain);

            if (chain.isSuccess()) {
                DataPackage<T> dataPackage = makeDataPackage(chain);
                this.commitDataPackage(dataPackage);
                this.finishOneChain(attSubjectEntry);
            } else if (chain.isError()) {
                this.makeEmptyDataPackageAndCommitItFrom(attSubject, executedChainCount);
                this.errorOneChain(attSubjectEntry);
                throw new TieException(TieEngineErrorCodes.getLineBreak(), WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(chain.getChainDate())));
            } else {

                // Neither success nor error: an empty package is still committed so the router
                // receives one package per day, and the day is reported finished only when the
                // chain is an exclusion, with a warning naming the date.
                DataPackage<T> emptyDataPackage = this.makeEmptyDataPackage(chain);
                this.commitDataPackage(emptyDataPackage);

                if (chain.isExclusion()) {
                    this.finishOneChain(attSubjectEntry);
                }

                lineExporter.alarm(TieMsgLevel.WARNING, TieEngineKDStrings.NULL_DATA_PACKAGE.loadKDString(WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(chain.getChainDate()))));
            }

            executedChainCount++;
        }
    }

    private void tieChainValidate(AttSubject.AttSubjectEntry attSubjectEntry) {
        validatorExecutor.validateTieChain(tieRequest, engineVariable, initParams, attSubject, lineVariable, attSubjectEntry);
    }

    /**
     * 从第 from 条链路起生成空数据包并提交
     */
    protected void makeEmptyDataPackageAndCommitItFrom(AttSubject attSubject, int from) throws TieException {
        int idx = 0;
        for (AttSubject.AttSubjectEntry attSubjectEntry : attSubject) {
            // Post-increment compares before counting, so from 0 commits an empty package for
            // every entry and from 2 skips the first two.
            if (idx++ >= from) {
                TieChainExecutor<T> chain = makeChain(attSubjectEntry);
                DataPackage<T> emptyDataPackage = this.makeEmptyDataPackage(chain);
                this.commitDataPackage(emptyDataPackage);
            }
        }
    }


    /**
     * 构造一个标记为空的数据包
     */

    protected DataPackage<T> makeEmptyDataPackage(TieChainExecutor<T> chain) throws TieException {
        // The package is still built by the chain, so it carries the chain date and data; only the
        // flag marks it empty.
        DataPackage<T> dataPackage = this.makeDataPackage(chain);
        dataPackage.setEmptyDataPackage(true);

        return dataPackage;
    }

    protected void errorOneChain(AttSubject.AttSubjectEntry attSubjectEntry) throws TieException {
        try {
            lineExporter.errorOneChain(attSubjectEntry);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new TieException(e, TieEngineErrorCodes.getExporterLineErr(), attSubjectEntry.getAttFileBoid());
        }
    }

    /**
     * Same wrapping rule as errorOneChain, but with the chain executor error code and the chain
     * date formatted in the system time zone with the user's format.
     */
    protected DataPackage<T> makeDataPackage(TieChainExecutor<T> chain) throws TieException {
        try {
            return chain.makeDataPackage();
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new TieException(e, TieEngineErrorCodes.getChainExecutorErr(), WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(chain.getChainDate())));
        }
    }

    protected void finishOneChain(AttSubject.AttSubjectEntry attSubjectEntry) throws TieException {
        try {
            lineExporter.finishOneChain(attSubjectEntry);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new TieException(e, TieEngineErrorCodes.getExporterErr(), WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(attSubjectEntry.getCurrentDate())));
        }
    }

    /**
     * Same wrapping rule, using the router error code and the package's chain date.
     */
    protected void commitDataPackage(DataPackage<T> dataPackage) throws TieException {
        try {
            dataPackageRouter.commit(dataPackage);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new TieException(e, TieEngineErrorCodes.getDrouterErr(), WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(dataPackage.getChainDate())));
        }
    }

    /**
     * 使用链计算器计算链
     */
    protected void executeChain(TieChainExecutor<T> chain) throws TieException {

        // One span per chain; the finally block records success or failure and closes the span
        // even when execute throws. The scheme number is passed as a supplier so it is computed
        // only if the span uses it.
        Span chainSpan = TaskTracer.newSpan(CalcReportConstants.CALCULATE_CHAIN + "[" + chain.getChainDate() + "]");
        try {
            chain.execute();
            if (chain.getTieScheme() != null) {
                chainSpan.info(CalcReportConstants.CALCULATE_CHAIN_TIESCHEME, () -> chain.getTieScheme().getNumber());
            }
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new TieException(e, TieEngineErrorCodes.getChainExecutorErr(), WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(chain.getChainDate())));
        } finally {
            chainSpan.info(CalcReportConstants.CALCULATE_CHAIN_RESULT, () -> chain.isSuccess() ? CalcReportConstants.RESULT_SUCCESS : CalcReportConstants.RESULT_FAILED);
            chainSpan.close();
        }

    }

    @Override
    public void stateChanged(TieState oldState, TieState newState) {

        // The exporter is told first; a terminating state then stops the router if it supports
        // termination, and a done state closes it.
        lineExporter.stateChanged(oldState, newState);

        if (newState.isTerminating()) {
            if (dataPackageRouter instanceof TieTerminable) {
                ((TieTerminable) dataPackageRouter).terminate();
            }
        } else if (newState.isDone()) {
            dataPackageRouter.close();
        }
    }

    /**
     * 初始化链计算器,并返回
     */
    protected TieChainExecutor<T> makeChain(AttSubject.AttSubjectEntry attSubjectEntry) {
        // ACCOUNT_PLAN must hold an AccountPlanData, or the cast throws; if it is absent, planData
        // is null and the scheme lookup throws a NullPointerException.
        AccountPlanData planData = (AccountPlanData) initParams.get("ACCOUNT_PLAN");
        final TieScheme tieScheme = planData.getTieSchemeByDetailAndDate(attSubjectEntry.getCurrentDate());

        // The executor comes from the application context and is given the same engine, line and
        // init maps for every entry, so all chains of this line share that state.
        TieChainExecutor chainExecutor = WTCAppContextHelper.getBean(TieChainExecutorStd.class);
        chainExecutor.setChainDate(attSubjectEntry.getCurrentDate());
        chainExecutor.setEngineVariable(this.engineVariable);
        chainExecutor.setLineExporter(this.lineExporter);
        chainExecutor.setAttSubjectEntry(attSubjectEntry);
        chainExecutor.setLineVariable(this.lineVariable);
        chainExecutor.setTieRequest(this.tieRequest);
        chainExecutor.setTieScheme(tieScheme);
        chainExecutor.setDataNodeWrapper(dataNodeWrapper);
        chainExecutor.setIdService(idService);
        chainExecutor.setStepExecutorUnitFactory(stepExecutorUnitFactory);
        chainExecutor.setInitParams(initParams);
        return chainExecutor;
    }

    @Override
    public void setTieRequest(TieRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    @Override
    public void setEngineVariable(Map<String, Object> engineVariable) {
        this.engineVariable = engineVariable;
    }

    @Override
    public void setTieSchemeService(ITieSchemeService tieSchemeService) {
        this.tieSchemeService = tieSchemeService;
    }

    @Override
    public void setAttSubject(AttSubject attSubject) {
        this.attSubject = attSubject;
    }

    @Override
    public AttSubject getAttSubject() {
        return attSubject;
    }

    @Override
    public void setLineExporter(ITieLineExporter lineExporter) {
        this.lineExporter = lineExporter;
    }

    @Override
    public void setDataPackageRouter(DataPackageRouter<T> dataPackageRouter) {
        this.dataPackageRouter = dataPackageRouter;
    }

    @Override
    public void setDataNodeWrapper(TieDataNodeWrapper<T> dataNodeWrapper) {
        this.dataNodeWrapper = dataNodeWrapper;
    }

    @Override
    public void setIdService(TieIdService idService) {
        this.idService = idService;
    }

    @Override
    public void setStepExecutorUnitFactory(TieStepExecutorUnitFactory<T> stepExecutorUnitFactory) {
        this.stepExecutorUnitFactory = stepExecutorUnitFactory;
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        lineExporter.alarm(msgLevel, msg);
    }

    @Override
    protected String getRunnerTag() {
        // Tag joins request version and person id, e.g. version v1 and person 100 give v1.P.100.
        return tieRequest.getVersion() + ".P." + attSubject.getAttPersonId();
    }

    @Override
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public ValidatorExecutor getValidatorExecutor() {
        return validatorExecutor;
    }

    @Override
    public void setValidatorExecutor(ValidatorExecutor validatorExecutor) {
        this.validatorExecutor = validatorExecutor;
    }

    @Override
    public DataPackageRouter<T> getDataPackageRouter() {
        return this.dataPackageRouter;
    }

    @Override
    protected void validate() throws WtesException{
        // Base validation runs first; line-level validation then sees the same maps that each
        // chain is later validated against.
        super.validate();
        validatorExecutor.validateLine(tieRequest, engineVariable, initParams, attSubject, lineVariable);
    }

    @Override
    protected void doRunAfter() {
    }

    @Override
    protected void beforeDoRun() {
    }
}
