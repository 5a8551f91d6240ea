/*
 * Entity bundling overtime configuration: the time-sequence info, the overtime rule packages by
 * time sequence, the rule way, a scene number, a set of scene codes and a time cut. Everything is
 * given at construction and there are no setters. A null scene set keeps the field's own empty
 * set, and getRuleList substitutes an empty TimeSeqAvailableBo for a null rule, so neither getter
 * returns null.
 */
package kd.wtc.wtes.business.model;

import java.util.HashSet;
import java.util.Set;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;

public class OtAttPackage extends Entity implements TimeSeqVersion {
    private static final long serialVersionUID = 1988546190641740204L;

    private final TimeSeqInfo timeSeqEntity;
    private final TimeSeqAvailableBo<OtRulePackage> rule;
    // 加班算法
    private String ruleWay;
    // 加班场景
    private String sceneNumber;
    // 加班场景
    Set<String> otscenes = new HashSet<>();
    TimeCut timeCut;

    public OtAttPackage(Long id, String number, TimeSeqInfo timeSeqEntity, TimeSeqAvailableBo<OtRulePackage> rule, String ruleWay,
                        Set<String> otscenes, TimeCut timeCut,String sceneNumber) {
        super(id, number);
        this.timeSeqEntity = timeSeqEntity;
        this.rule = rule;
        this.ruleWay = ruleWay;
        // A non-null set is stored as the same object, not a copy, so later changes by the caller
        // show up here.
        if (otscenes != null) {
            this.otscenes = otscenes;
        }
        this.timeCut = timeCut;
        this.sceneNumber=sceneNumber;
    }
    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqEntity;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    /**
     * Returns the same object as getTimeSeqInfo.
     */
    public TimeSeqInfo getTimeSeqEntity() {
        return timeSeqEntity;
    }

    public String getRuleWay() {
        return ruleWay;
    }

    public Set<String> getOtscenes() {
        return otscenes;
    }

    public TimeCut getTimeCut() { return timeCut; }



    /**
     * With a null rule each call builds a new empty instance, so anything added to the returned
     * object is not kept.
     */
    public TimeSeqAvailableBo<OtRulePackage> getRuleList() {
        return rule == null ? new TimeSeqAvailableBo<>() : rule;
    }
}
