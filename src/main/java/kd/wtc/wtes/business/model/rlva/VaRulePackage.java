/*
 * Describes a time-sequenced rule package that groups VaCalculateRule items under one
 * TimeSeqInfoImpl. getTimeSeqInfo delegates to getTimeSeqEntity, so both read the single field set
 * by setTimeSeqEntity.
 */
package kd.wtc.wtes.business.model.rlva;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

public class VaRulePackage extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {

    private static final long serialVersionUID = -5251831810079155930L;

    private TimeSeqInfoImpl timeSeqEntity;

    private List<VaCalculateRule> vaCalculateRules;

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return getTimeSeqEntity();
    }


    public VaRulePackage(long id, String number) {
        super(id, number);
    }


    public static long getSerialVersionUID() {
        return serialVersionUID;
    }


    public TimeSeqInfoImpl getTimeSeqEntity() {
        return timeSeqEntity;
    }

    public VaRulePackage setTimeSeqEntity(TimeSeqInfoImpl timeSeqEntity) {
        this.timeSeqEntity = timeSeqEntity;
        return this;
    }

    /**
     * When no list has been set, each call returns a new empty ArrayList that is not stored, so
     * items added to it are lost; attach a list with setVaCalculateRules first. Otherwise the
     * stored list itself is returned.
     */
    public List<VaCalculateRule> getVaCalculateRules() {
        if(vaCalculateRules == null){
            return new ArrayList<>(10);
        }
        return vaCalculateRules;
    }

    public VaRulePackage setVaCalculateRules(List<VaCalculateRule> vaCalculateRules) {
        this.vaCalculateRules = vaCalculateRules;
        return this;
    }
}
