/*
 * Carries one attendance person's quota calculation input and output for a period: person and
 * period ids, period dates as both java.util.Date and LocalDate, the data nodes, per-phase
 * results, version, chain date, result status and scheme identity. Every value is filled through
 * its setter; nothing here derives one field from another, so the Date pair and the LocalDate pair
 * can disagree unless the filler keeps them in step. The empty-package flag overrides the two list
 * getters: once it is set, they return an empty list whatever lists were stored.
 */
package kd.wtc.wtes.business.quota.std;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtp.business.cumulate.trading.model.ScalableExtObj;

public class QuotaDataPackageStd extends ScalableExtObj implements QuotaDataPackage<QuotaDataNodeStd> {

    private long attPersonId;
    private long attPeriodId;
    private String perAttPeriodId;
    private Date perAttBeginDate;
    private Date perAttEndDate;
    /**
     * Returned as is by getAllDataNodes unless the package is flagged empty; may still be null if
     * setDataNodes was never called and the flag is false.
     */
    private List<QuotaDataNodeStd> dataNodes;
    /**
     * Same rule as dataNodes: only visible through getPhaseDataResults while the empty flag is
     * false.
     */
    private List<QuotaPhaseDataResult<QuotaDataNodeStd>> phaseDataResults;
    private String version;
    private LocalDate chainDate;
    private TieStatus resultStatus;
    private TieSchemeIdentity tieSchemeIdentity;
    private LocalDate startDate;
    private LocalDate endDate;
    private CircleRestVo circleRestVo;
    private Long quotaTypeId;

    /**
     * Returns the int flag word stored in bitMap, which starts at zero; this class only stores and
     * returns it and gives no meaning to its bits.
     */
    @Override
    public int getBitMap() {
        return bitMap;
    }

    @Override
    public void setBitMap(int bitMap) {
        this.bitMap = bitMap;
    }

    private int bitMap = 0x0;

    /**
     * Package-private so code in this package can read or flip it directly; false by default, so
     * stored lists are exposed until someone marks the package empty.
     */
    boolean emptyDataPackage = false;

    @Override
    public boolean isEmptyDataPackage() {
        return emptyDataPackage;
    }

    @Override
    public void setEmptyDataPackage(boolean isEmptyDataPackage) {
        this.emptyDataPackage = isEmptyDataPackage;
    }

    /**
     * The empty flag is checked on every call, so setting it later hides lists that were already
     * stored, and clearing it exposes them again.
     */
    @Override
    public List<QuotaDataNodeStd> getAllDataNodes() {
        if (isEmptyDataPackage()) {
            // The immutable empty list means callers that try to add to the result while the
            // package is empty get an exception instead of changing state.
            return Collections.emptyList();
        }
        return dataNodes;
    }

    @Override
    public List<QuotaPhaseDataResult<QuotaDataNodeStd>> getPhaseDataResults() {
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
        return this.attPersonId;
    }

    @Override
    public LocalDate getChainDate() {
        return chainDate;
    }

    @Override
    public TieStatus getResultStatus() {
        return this.resultStatus;
    }

    /**
     * Exposes the value written by setTieSchemeIdentity; the getter and setter names differ but
     * share one field.
     */
    @Override
    public TieSchemeIdentity getQuotaSchemeIdentity() {
        return this.tieSchemeIdentity;
    }

    public long getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }

    public void setDataNodes(List<QuotaDataNodeStd> dataNodes) {
        this.dataNodes = dataNodes;
    }

    public void setPhaseDataResults(List<QuotaPhaseDataResult<QuotaDataNodeStd>> phaseDataResults) {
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

    public CircleRestVo getCircleRestVo() {
        return circleRestVo;
    }

    public void setCircleRestVo(CircleRestVo circleRestVo) {
        this.circleRestVo = circleRestVo;
    }

    /**
     * Boxed Long, so it stays null until set, unlike the primitive ids, which default to 0.
     */
    public Long getQuotaTypeId() {
        return quotaTypeId;
    }

    public void setQuotaTypeId(Long quotaTypeId) {
        this.quotaTypeId = quotaTypeId;
    }
}
