/*
 * Holds one version of an overtime rule package: its time-sequence info and the list of overtime
 * calculation rule rows. The inherited id is always taken from the time-sequence info's vid, both
 * in the constructor that takes that info and in Builder.setTimeSeqEntity, so the two stay in
 * step. Instances come only from the two getRule factories, with or without initial time-sequence
 * info.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

/**
 * 加班规则包
 */
public class OtRulePackage extends AbstractTimeSeqVersion implements TimeSeqVersion {

    /**
     * Declared as the interface so the Builder can accept any TimeSeqInfo, while the constructor
     * takes the concrete implementation.
     */
    private TimeSeqInfo timeSeqEntity;

    private List<OtRuleCalConfig> otRuleCalConfigList;

    /**
     * Leaves timeSeqEntity and id unset until Builder.setTimeSeqEntity runs.
     */
    private OtRulePackage(){

    }

    private OtRulePackage(TimeSeqInfoImpl timeSeqEntity){
        this.timeSeqEntity = timeSeqEntity;
        // A null timeSeqEntity throws NullPointerException here.
        this.id = timeSeqEntity.getVid();
    }

    public static Builder getRule(){
        return new Builder(new OtRulePackage());
    }

    public static Builder getRule(TimeSeqInfoImpl timeSeqEntity){
        return new Builder(new OtRulePackage(timeSeqEntity));
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return this.timeSeqEntity;
    }

    public List<OtRuleCalConfig> getOtRuleCalConfigList() {
        return otRuleCalConfigList;
    }

    public static class Builder {
        private OtRulePackage rulePackage;

        public Builder(OtRulePackage rulePackage) {
            this.rulePackage = rulePackage;
        }

        /**
         * Clears the builder's reference, so one builder yields one package.
         */
        public OtRulePackage build() {
            OtRulePackage temp = rulePackage;
            rulePackage = null;
            return temp;
        }

        public Builder setTimeSeqEntity(TimeSeqInfo timeSeqEntity){
            this.rulePackage.timeSeqEntity = timeSeqEntity;
            // Reassigns id together with the info so the id never points at an older version; a
            // null argument throws NullPointerException.
            this.rulePackage.id = timeSeqEntity.getVid();
            return this;
        }

        /**
         * The list is stored as given, not copied.
         */
        public Builder setOtRuleCalConfigList(List<OtRuleCalConfig> otRuleCalConfigList){
            this.rulePackage.otRuleCalConfigList = otRuleCalConfigList;
            return this;
        }
    }

}
