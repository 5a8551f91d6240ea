/*
 * Carries a step's identifying values: id, optional boId, number, owning phase identity, step
 * entry id and unit type. Everything is set by a constructor except name, which has the only
 * setter.
 */
package kd.wtc.wtes.business.core.scheme;

/**
 * 核算阶段步骤标识号
 */
public class TieStepIdentity {

    private long id;

    private long boId;
    private String number;

    private String name;
    private TiePhaseIdentity phaseIdentity;

    private String tieUnitType;
    private Long stepEntryId;

    /**
     * Leaves boId at 0 and tieUnitType null; use the longer constructor when those are needed.
     */
    public TieStepIdentity(long id, String number, TiePhaseIdentity phaseIdentity, Long stepEntryId) {
        this.id = id;
        this.number = number;
        this.phaseIdentity = phaseIdentity;
        this.stepEntryId = stepEntryId;
    }

    public TieStepIdentity(long id, long boId, String number, TiePhaseIdentity phaseIdentity, Long stepEntryId, String tieUnitType) {
        this.id = id;
        this.boId = boId;
        this.number = number;
        this.phaseIdentity = phaseIdentity;
        this.stepEntryId = stepEntryId;
        this.tieUnitType = tieUnitType;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public TiePhaseIdentity getPhaseIdentity() {
        return phaseIdentity;
    }

    public Long getStepEntryId() {
        return stepEntryId;
    }

    public long getBoId() {
        return boId;
    }

    public String getTieUnitType() {
        return tieUnitType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
