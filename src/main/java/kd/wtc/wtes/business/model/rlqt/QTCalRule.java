/*
 * Bundles the settings of one quota rule. Generation, use, overdraw and carry-down each have a
 * TimeSeqAvailableBo config paired with a TimeSeqAvailableBo of QTQualification conditions. Two
 * conversion settings, for available quota and for used quota, are held as single values. Every
 * setter returns this, so a rule can be built in one chained expression. The IEntity methods
 * return fixed values rather than anything read from the fields.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;

/**
 * description: 额度具体规则
 */
public class QTCalRule implements IEntity, Serializable {

    /**
     * Fixed serialization version for instances written or read in serialized form.
     */
    private static final long serialVersionUID = 905415416373981807L;

    /**
     * 由哪个树形生成
     */
    @Deprecated
    private QTType qtType;

    /**
     * 额度周期生效的配置
     */
    private TimeSeqAvailableBo<QTGenConfig> genConfig;
    /**
     * 额度周期生效的条件界定
     */
    private TimeSeqAvailableBo<QTQualification> genQualification;
    /**
     * 额度消耗生效的配置
     */
    private TimeSeqAvailableBo<QTUseConfig> useConfig;
    /**
     * 额度消耗生效的条件界定
     */
    private TimeSeqAvailableBo<QTQualification> useQualification;
    /**
     * 透支生效的配置
     */
    private TimeSeqAvailableBo<QTOverDraw> overDraw;
    /**
     * 透支生效的条件界定
     */
    private TimeSeqAvailableBo<QTQualification> overQualification;
    //可结转额度时限设置
    private TimeSeqAvailableBo<QTCarryDown> carryDown;
    /**
     * 可结转时配置的条件界定
     */
    private TimeSeqAvailableBo<QTQualification> carryQualification;
    /**
     * 可用额度时额度转化设置
     */
    private QTInConvert inconVersion;
    /**
     * 使用额度时额度转化设置
     */
    private QTTurnOverConvert turnOverConversion;



    /**
     * Accessors for the deprecated qtType field. Nothing else in this class reads that field.
     */
    @Deprecated
    public QTType getQtType() {
        return qtType;
    }

    @Deprecated
    public QTCalRule setQtType(QTType qtType) {
        this.qtType = qtType;
        return this;
    }

    /**
     * The conditions for the carry-down config returned by getCarryDown. They are held separately,
     * so each has its own TimeSeqAvailableBo.
     */
    public TimeSeqAvailableBo<QTQualification> getCarryQualification() {
        return carryQualification;

    }

    /**
     * Returns this, as every setter here does, so calls can chain, for example new
     * QTCalRule().setCarryDown(c).setCarryQualification(q).
     */
    public QTCalRule setCarryQualification(TimeSeqAvailableBo<QTQualification> carryQualification) {
        this.carryQualification = carryQualification;
        return this;
    }

    public TimeSeqAvailableBo<QTGenConfig> getGenConfig() {
        return genConfig;
    }

    public QTCalRule setGenConfig(TimeSeqAvailableBo<QTGenConfig> genConfig) {
        this.genConfig = genConfig;
        return this;
    }

    public TimeSeqAvailableBo<QTQualification> getGenQualification() {
        return genQualification;
    }

    public QTCalRule setGenQualification(TimeSeqAvailableBo<QTQualification> genQualification) {
        this.genQualification = genQualification;
        return this;
    }

    public TimeSeqAvailableBo<QTUseConfig> getUseConfig() {
        return useConfig;
    }

    public QTCalRule setUseConfig(TimeSeqAvailableBo<QTUseConfig> useConfig) {
        this.useConfig = useConfig;
        return this;
    }

    public TimeSeqAvailableBo<QTQualification> getUseQualification() {
        return useQualification;
    }

    public QTCalRule setUseQualification(TimeSeqAvailableBo<QTQualification> useQualification) {
        this.useQualification = useQualification;
        return this;
    }

    public TimeSeqAvailableBo<QTOverDraw> getOverDraw() {
        return overDraw;
    }

    public QTCalRule setOverDraw(TimeSeqAvailableBo<QTOverDraw> overDraw) {
        this.overDraw = overDraw;
        return this;
    }

    public TimeSeqAvailableBo<QTQualification> getOverQualification() {
        return overQualification;
    }

    public QTCalRule setOverQualification(TimeSeqAvailableBo<QTQualification> overQualification) {
        this.overQualification = overQualification;
        return this;
    }

    public TimeSeqAvailableBo<QTCarryDown> getCarryDown() {
        return carryDown;
    }

    public QTCalRule setCarryDown(TimeSeqAvailableBo<QTCarryDown> carryDown) {
        this.carryDown = carryDown;
        return this;
    }

    /**
     * Unlike the config and qualification pairs, the two conversion settings are plain values and
     * not TimeSeqAvailableBo wrappers.
     */
    public QTInConvert getInconVersion() {
        return inconVersion;
    }

    public QTCalRule setInconVersion(QTInConvert inconVersion) {
        this.inconVersion = inconVersion;
        return this;
    }

    public QTTurnOverConvert getTurnOverConversion() {
        return turnOverConversion;
    }

    public QTCalRule setTurnOverConversion(QTTurnOverConvert turnOverConversion) {
        this.turnOverConversion = turnOverConversion;
        return this;
    }

    /**
     * Returns the constant 0 for every instance, so code that keys IEntity objects by id puts all
     * rules under one key.
     */
    @Override
    public long getId() {
        return 0;
    }

    /**
     * Returns null for every instance.
     */
    public String getNumber() {
        return null;
    }
}
