/*
 * A mutable, serializable bean that carries the data for one quota calculation unit. It holds the
 * version, shard index, calculation date, calculator, person and file ids, quota type, period
 * number and initParams. It implements QuotaPoisonPillObj through a single int bitMap with a
 * getter and setter, and builds on ScalableExtObj.
 */
package kd.wtc.wtes.business.quota.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import kd.wtc.wtes.business.quota.datanode.QuotaPoisonPillObj;
import kd.wtc.wtp.business.cumulate.trading.model.ScalableExtObj;

public class QuotaDataPackageInfo extends ScalableExtObj implements QuotaPoisonPillObj,Serializable {
    /**
     * Changing this value makes instances that were serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -7649340484799441435L;

    private String version;
    private int shardingIndex;
    private Date calculateDate;
    private Long calculatorId;
    private Long attPersonId;
    private Long attFileId;
    private Long attFileVid;
    /**
     * This field has package access and is not transient, so Java serialization writes the map as
     * well; its contents must be serializable for that to succeed.
     */
    Map<String, Object> initParams;
    /**
     * 计算假期究竟属于什么假期
     */
    private Long qtTypeId;

    /**
     * 周期序号
     */
    private Integer periodNum;

    /**
     * No arguments are needed; every field is filled through setters, and the wrapper-typed fields
     * stay null until set.
     */
    public QuotaDataPackageInfo() {
    }

    /**
     * Starts at 0 and changes only through setBitMap; this class gives no meaning to any bit.
     */
    private int bitMap = 0;

    @Override
    public int getBitMap() {
        return bitMap;
    }

    @Override
    public void setBitMap(int bitMap) {
        this.bitMap = bitMap;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    public Date getCalculateDate() {
        return calculateDate;
    }

    public void setCalculateDate(Date calculateDate) {
        this.calculateDate = calculateDate;
    }

    public Long getCalculatorId() {
        return calculatorId;
    }

    public void setCalculatorId(Long calculatorId) {
        this.calculatorId = calculatorId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }

    public Long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(Long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
    }
}
