/*
 * Holds one time-sequenced version of a time-off-in-lieu quota grant configuration. It carries the
 * leave type, the effective-cycle ids, the cross-organization and condition-based conversion
 * settings, and the QTGenConfigEntry rows that hold amounts and conditions. Callers fill it
 * through setters after construction. A concurrent map lets them cache the entry chosen for a
 * detail id, so a later getQtGenCfEntryByDetail call returns it directly. The version identity
 * comes from the TimeSeqInfo handed to the superclass.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConverTimeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertEnum;

/**
 * 调休额度发放配置
 */
public class QTGenConfig extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {

    private static final long serialVersionUID = -2484493739887508019L;
    //假期类型
    private QTType qtType;

    //生效周期设置
    private long cycSet;

    //生效日期周期设置
    private long cycDateSet;


    //是否跨组织生效
    private Boolean transferOrg;

    //跨组织转换
    private QTConvertEnum convertByOrg;

    //是否按条件生效
    private Boolean genCondition;

    //按条件转换时刻
    private QTConverTimeEnum converTime;

    //按条件转换
    private QTConvertEnum convertByCondition;

    //管理组织
    private String crossMangOrg;

    //子分录
    private List<QTGenConfigEntry> qtGenConfigEntries;
    /**
     * 是否生成明细
     */
    private boolean isGenDetails;
    /**
     * 查询此日期之前的数据，不生成调休明细
     */
    private String noGenBeforeDate;
    /**
     * 按明细ID缓存的配置分录
     */
    private Map<Long, QTGenConfigEntry> qtGenCfEntryByDetail = new ConcurrentHashMap<>();

    /**
     * Only the TimeSeqInfo is passed on. Every field here stays null, zero or false until its
     * setter runs, except the detail cache, which starts as an empty map.
     */
    public QTGenConfig(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public QTType getQtType() {
        return qtType;
    }

    public void setQtType(QTType qtType) {
        this.qtType = qtType;
    }

    public long getCycSet() {
        return cycSet;
    }

    public void setCycSet(long cycSet) {
        this.cycSet = cycSet;
    }

    public long getCycDateSet() {
        return cycDateSet;
    }

    public void setCycDateSet(long cycDateSet) {
        this.cycDateSet = cycDateSet;
    }

    /**
     * The value is boxed, so it is null until setTransferOrg runs, and a caller that unboxes it
     * then gets a NullPointerException. getGenCondition behaves the same way.
     */
    public Boolean getTransferOrg() {
        return transferOrg;
    }

    public void setTransferOrg(Boolean transferOrg) {
        this.transferOrg = transferOrg;
    }

    public QTConvertEnum getConvertByOrg() {
        return convertByOrg;
    }

    public void setConvertByOrg(QTConvertEnum convertByOrg) {
        this.convertByOrg = convertByOrg;
    }

    public Boolean getGenCondition() {
        return genCondition;
    }

    public void setGenCondition(Boolean genCondition) {
        this.genCondition = genCondition;
    }

    public QTConvertEnum getConvertByCondition() {
        return convertByCondition;
    }

    public void setConvertByCondition(QTConvertEnum convertByCondition) {
        this.convertByCondition = convertByCondition;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show in this
     * config. It is null until setQtGenConfigEntries runs.
     */
    public List<QTGenConfigEntry> getQtGenConfigEntries() {
        return qtGenConfigEntries;
    }

    public void setQtGenConfigEntries(List<QTGenConfigEntry> qtGenConfigEntries) {
        this.qtGenConfigEntries = qtGenConfigEntries;
    }

    /**
     * Returns null when nothing is cached for the id. Because the cache is a ConcurrentHashMap, a
     * null detailId throws NullPointerException instead of returning null.
     */
    public QTGenConfigEntry getQtGenCfEntryByDetail(Long detailId) {
        return qtGenCfEntryByDetail.get(detailId);
    }

    /**
     * A second put for the same id replaces the earlier entry. A null id or a null entry throws
     * NullPointerException. The cache is not transient, so it is serialized with the config.
     */
    public void putQtGenCfEntryByDetail(Long detailId, QTGenConfigEntry entryById) {
        qtGenCfEntryByDetail.put(detailId, entryById);
    }

    public String getCrossMangOrg() {
        return crossMangOrg;
    }

    public void setCrossMangOrg(String crossMangOrg) {
        this.crossMangOrg = crossMangOrg;
    }

    public QTConverTimeEnum getConverTime() {
        return converTime;
    }

    public void setConverTime(QTConverTimeEnum converTime) {
        this.converTime = converTime;
    }

    /**
     * Backed by a primitive, so it reads false until setGenDetails(true) is called.
     */
    public boolean isGenDetails() {
        return isGenDetails;
    }

    public void setGenDetails(boolean genDetails) {
        isGenDetails = genDetails;
    }

    /**
     * The date is kept as text and is not parsed or checked here; callers decide its format.
     */
    public String getNoGenBeforeDate() {
        return noGenBeforeDate;
    }

    public void setNoGenBeforeDate(String noGenBeforeDate) {
        this.noGenBeforeDate = noGenBeforeDate;
    }
}
