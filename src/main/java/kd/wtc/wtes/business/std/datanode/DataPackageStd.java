/*
 * Mutable holder for one person-day's chain output. Setters fill it, as
 * TieChainExecutorStd.makeDataPackage does, and readers use the DataPackage interface plus the
 * extra getters. The emptyDataPackage flag takes priority over the stored node and phase lists:
 * while it is true, both getters return an empty list whatever was assigned. Every other field is
 * returned exactly as stored, with no checks.
 */
package kd.wtc.wtes.business.std.datanode;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

/**
 * @description 数据包的标准实现
 */
public class DataPackageStd implements DataPackage<TieDataNodeStd> {

    private long attPersonId;
    private long attFileBoId;
    /**
     * A primitive, so "no period" is shown as 0 rather than null; TieChainExecutorStd sets 0 when
     * no period covers the chain date.
     */
    private long attPeriodId;
    @Deprecated
    private String perAttPeriodId;
    /**
     * A boxed Long, so it stays null when no period matched.
     */
    private Long perAttPeriodPK;
    /**
     * java.util.Date, unlike the LocalDate chain and range dates below; callers comparing the two
     * must convert.
     */
    private Date perAttBeginDate;
    private Date perAttEndDate;
    /**
     * 数据节点集合
     */
    private List<TieDataNodeStd> dataNodes;

    /**
     * TieContextStd.getRawTimeBuckets reads only the leaf nodes of the first element.
     */
    private List<PhaseDataResult<TieDataNodeStd>> phaseDataResults;

    private String version;

    private LocalDate chainDate;

    private TieStatus resultStatus;

    private TieSchemeIdentity tieSchemeIdentity;

    private LocalDate startDate;

    private LocalDate endDate;

    /**
     * 空数据包
     */
    boolean emptyDataPackage = false;

    /**
     * Filled from the INCR_DECR_ATT_ITEMS executor variable, so it is null when that variable was
     * never set.
     */
    private List<AttItemInstance> attIncrDecrList;

    /**
     * Filled from the WTES_VA_RULE_PARAM executor variable, so it may be null.
     */
    private VaRulePackage vaRule;


    @Override
    public boolean isEmptyDataPackage() {
        return emptyDataPackage;
    }

    @Override
    public void setEmptyDataPackage(boolean emptyDataPackage) {
        this.emptyDataPackage = emptyDataPackage;
    }

    /**
     * When the flag is false this returns the stored list itself, so it is null if setDataNodes
     * was never called, and callers can change it.
     */
    @Override
    public List<TieDataNodeStd> getAllDataNodes() {
        if (isEmptyDataPackage()) {
            return Collections.emptyList();
        }
        return dataNodes;
    }

    @Override
    public List<PhaseDataResult<TieDataNodeStd>> getPhaseDataResults() {
        if (isEmptyDataPackage()) {
            return Collections.emptyList();
        }
        return phaseDataResults;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public long getAttPersonId() {
        return attPersonId;
    }

    @Override
    public LocalDate getChainDate() {
        return chainDate;
    }

    @Override
    public TieStatus getResultStatus() {
        return resultStatus;
    }

    @Override
    public TieSchemeIdentity getTieSchemeIdentity() {
        return tieSchemeIdentity;
    }

    public long getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }

    public void setDataNodes(List<TieDataNodeStd> dataNodes) {
        this.dataNodes = dataNodes;
    }

    public void setPhaseDataResults(List<PhaseDataResult<TieDataNodeStd>> phaseDataResults) {
        this.phaseDataResults = phaseDataResults;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setChainDate(LocalDate chainDate) {
        this.chainDate = chainDate;
    }

    public void setResultStatus(TieStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public void setTieSchemeIdentity(TieSchemeIdentity tieSchemeIdentity) {
        this.tieSchemeIdentity = tieSchemeIdentity;
    }

    public String getPerAttPeriodId() {
        return perAttPeriodId;
    }

    public void setPerAttPeriodId(String perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId;
    }

    public Long getPerAttPeriodPK() {
        return perAttPeriodPK;
    }

    public void setPerAttPeriodPK(Long perAttPeriodPK) {
        this.perAttPeriodPK = perAttPeriodPK;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public List<AttItemInstance> getAttIncrDecrList() {
        return attIncrDecrList;
    }

    public void setAttIncrDecrList(List<AttItemInstance> attIncrDecrList) {
        this.attIncrDecrList = attIncrDecrList;
    }

    public VaRulePackage getVaRule() {
        return vaRule;
    }

    public void setVaRule(VaRulePackage vaRule) {
        this.vaRule = vaRule;
    }
}
