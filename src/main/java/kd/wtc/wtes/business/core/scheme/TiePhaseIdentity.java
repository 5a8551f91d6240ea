/*
 * Lightweight identity of a phase: its number, the identity of its owning scheme, its order index,
 * a save flag, its result and its id. It mirrors those TiePhaseConfig values without the decision
 * or step lists. All fields are set only in the constructor and read through getters.
 */
package kd.wtc.wtes.business.core.scheme;

import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;

/**
 * description: 阶段身份标志
 *
 *
 */
public class TiePhaseIdentity {
    /**
     * 时间编码
     */
    private String number;

    /**
     * 时间编码所属方案
     */
    private TieSchemeIdentity schemeIdentity;

    /**
     * 阶段顺序号
     */
    private int index;

    /**
     * 保存标识，给执行过程中的修改结果用
     */
    private boolean saveFlag;

    /**
     * 阶段结果
     */
    private TiePhaseRusultEnum result;

    /**
     * 阶段对应的ID
     */
    private long id;

    /**
     * No argument is validated, so null number, scheme identity or result are stored as given.
     */
    public TiePhaseIdentity(String number, TieSchemeIdentity schemeIdentity, int index, boolean saveFlag, TiePhaseRusultEnum result, long id) {
        this.number = number;
        this.schemeIdentity = schemeIdentity;
        this.index = index;
        this.saveFlag = saveFlag;
        this.result = result;
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public TieSchemeIdentity getSchemeIdentity() {
        return schemeIdentity;
    }

    public int getIndex() {
        return index;
    }

    public boolean getSaveFlag(){
        return this.saveFlag;
    }

    public long getId(){
        return this.id;
    }
    public TiePhaseRusultEnum getResult(){
        return this.result;
    }
}
