package kd.wtc.wtes.business.core.engine;

import java.time.LocalDate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.report.calreport.ReportNode;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.attperiod.SummaryDataProvider;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieObject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtp.business.formula.adapt.FormulaService;

/**
 * 算法引擎回调事件
 */
@TieObject
public class TieEngineCallbackEvent {
    private final TieState state;
    private final ReportNode reportNode;
    private final TieEngine<?> engine;
    private final Map<AttSubject.AttFileBo, LocalDate> lastTieDateMap;
    private final Map<AttSubject.AttFileBo, LocalDate> errorDateMap;
    private final Map<String, Object> initParams;
    private final TieRequest request;
    protected final List<TieMessage> tieMessages = new LinkedList<>();
    private final SummaryDataProvider summaryDataProvider;
    private final FormulaService formulaService;

    public TieEngineCallbackEvent(ReportNode reportNode, SummaryDataProvider summaryDataProvider,
                                  TieEngine<?> engine, FormulaService formulaService) {
        this.reportNode = reportNode;
        this.engine = engine;
        this.lastTieDateMap = engine.getLastTieDateMap();
        this.errorDateMap = engine.getErrorDateMap();
        this.initParams = engine.getInitParams();
        this.state = engine.getState();
        this.request = engine.getTieRequest();
        this.summaryDataProvider = summaryDataProvider;
        this.formulaService = formulaService;
    }

    public long getTaskId() {
        return request.getTaskId();
    }

    public long getSubTaskId() {
        return request.getSubTaskId();
    }

    public TieState getState() {
        return state;
    }

    /**
     * Gets the summary node which is a summary node for the calculation result
     * of the whole engine run.
     *
     * @return the summary node
     */
    public ReportNode getReportNode() {
        return reportNode;
    }

    @Deprecated
    public TieEngine<?> getEngine() {
        return engine;
    }

    /**
     * Gets the lastTieDateMap taken from the engine, keyed by attendance file.
     *
     * @return a Map<AttFileBo, LocalDate> instance.
     */
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        return lastTieDateMap;
    }

    /**
     * Gets the errorDateMap taken from the engine, keyed by attendance file.
     *
     * @return a Map<AttFileBo, LocalDate> instance.
     */
    public Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap() {
        return errorDateMap;
    }

    /**
     * 获取所有参加此次算法的人员的id。
     *
     * @return 人员ID
     */
    public List<Long> getInvolvedAttPersonIds() {
        return lastTieDateMap.keySet().stream().map(attFileBo -> attFileBo.getAttSubject().getAttPersonId()).collect(Collectors.toList());
    }

    public List<Long> getInvolvedAttFileBoids(){
        return lastTieDateMap.keySet().stream().map(AttSubject.AttFileBo::getAttFileBoid).collect(Collectors.toList());
    }

    /**
     * Gets the initParams.
     *
     * @return the initParams
     */
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    /**
     * 获取核算请求对象。
     *
     * @return 核算请求对象
     */
    public TieRequest getRequest() {
        return request;
    }

    /**
     * 获取引擎的消息列表。
     *
     * @return 消息列表
     */
    public List<TieMessage> getTieMessages() {
        return tieMessages;
    }

    public SummaryDataProvider getSummaryDataProvider() {
        return summaryDataProvider;
    }

    public FormulaService getFormulaService() {
        return formulaService;
    }
}
