/*
 * Holds one time-sequence version of an overtime-to-compensatory-leave configuration: a conversion
 * type, a fixed duration, a project type, a correction coefficient and two item lists. Instances
 * are made only through createSub, which wraps a new object in a Builder. The Builder's setters
 * fill the fields in place, and build hands the object out. The version's time-sequence info is
 * either passed to createSub or set later through setTimeSeqEntity, which also copies its version
 * id into the inherited id.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

public class OtSubConfig extends AbstractTimeSeqVersion implements TimeSeqVersion {
    /**
     * Returned by getTimeSeqInfo; set either by the constructor or by Builder.setTimeSeqEntity.
     */
    private TimeSeqInfo timeSeqEntity;

    /**
     * 调休类型
     */
    private String subType;

    /**
     * 固定时长
     */
    private BigDecimal fixTimes;

    /**
     * 项目类型
     */
    private String selectSub;

    /**
     * 校正系数
     */
    private BigDecimal desTimes;

    private List<OtSubTimeItem> otSubTimeItemList;

    private List<OtDeductSubTimeItem> otDeductSubTimeItemList;

    private OtSubConfig(){

    }

    /**
     * Sets only the time-sequence info; unlike Builder.setTimeSeqEntity, this path does not copy
     * the version id into id.
     */
    private OtSubConfig(TimeSeqInfoImpl timeSeqEntity){
        this.timeSeqEntity = timeSeqEntity;
    }

    public static Builder createSub(){
        return new  Builder(new OtSubConfig());
    }

    public static Builder createSub(TimeSeqInfoImpl timeSeqEntity){
        return new  Builder(new OtSubConfig(timeSeqEntity));
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return this.timeSeqEntity;
    }

    public String getSubType() {
        return subType;
    }

    public BigDecimal getFixTimes() {
        return fixTimes;
    }

    public String getSelectSub() {
        return selectSub;
    }

    public BigDecimal getDesTimes() {
        return desTimes;
    }

    public List<OtSubTimeItem> getOtSubTimeItemList() {
        return otSubTimeItemList;
    }

    public List<OtDeductSubTimeItem> getOtDeductSubTimeItemList() {
        return otDeductSubTimeItemList;
    }

    @Override
    public int hashCode(){
        // Only the superclass hash, the time-sequence info and subType feed the hash, so fixTimes,
        // selectSub, desTimes and the item lists do not change it.
        return Objects.hash(super.hashCode(), timeSeqEntity, subType);
    }


    public static class Builder{
        private OtSubConfig subConfig;

        public Builder(OtSubConfig subConfig){
            this.subConfig = subConfig;
        }

        /**
         * Returns the object and drops the builder's reference, so a second build returns null and
         * any setter called afterwards throws NullPointerException.
         */
        public OtSubConfig build(){
            OtSubConfig temp = subConfig;
            this.subConfig = null;
            return temp;
        }

        public Builder setTimeSeqEntity(TimeSeqInfo timeSeqEntity){
            // timeSeqEntity must be non-null, because its getVid is read on the next line to set
            // the inherited id.
            this.subConfig.timeSeqEntity = timeSeqEntity;
            this.subConfig.id = timeSeqEntity.getVid();
            return this;
        }

        public Builder setSubType(String subType){
            this.subConfig.subType = subType;
            return this;
        }

        public Builder setSelectSub(String selectSub){
            this.subConfig.selectSub = selectSub;
            return this;
        }

        public Builder setFixTimes(BigDecimal fixTimes){
            this.subConfig.fixTimes = fixTimes;
            return this;
        }

        public Builder setDesTimes(BigDecimal desTimes){
            this.subConfig.desTimes = desTimes;
            return this;
        }

        public Builder setOtSubTimeItemList(List<OtSubTimeItem> otSubTimeItemList){
            this.subConfig.otSubTimeItemList = otSubTimeItemList;
            return this;
        }

        public Builder setOtDeductSubTimeItemList(List<OtDeductSubTimeItem> otDeductSubTimeItemList){
            this.subConfig.otDeductSubTimeItemList = otDeductSubTimeItemList;
            return this;
        }
    }
}
