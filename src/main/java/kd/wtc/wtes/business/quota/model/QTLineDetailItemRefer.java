/*
 * Copies the id references of one quota line detail when it is constructed: the detail's own id
 * and fifteen value-item ids for amounts such as generated, owned, balance, usable, frozen, used
 * and invalid values. The ids can then be read or gathered without holding the line.
 * pourAllReferId adds those fifteen ids, but not the detail id, to a caller's set. An id shared by
 * several slots or several lines is therefore kept once.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Set;

import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 假勤额度明细表物料引用ID
 * 
 */
public class QTLineDetailItemRefer {
    /** 额度明细ID **/
    private long id;
    /** 生成额度 **/
    private long genValueId;
    /** 个人权益 **/
    private long ownValueId;
    /**
     * Unlabelled slot, copied from getOwnOdValueId and gathered by pourAllReferId like the
     * labelled ones.
     */
    private long ownOdValueId;
    /** 未使用生成额度 **/
    private long noUseGenValueId;
    /** 已过期额度 **/
    private long pastValueId;
    /** 结存 **/
    private long balanceId;
    /** 结转额度 **/
    private long carryDownedValueId;
    /** 离职结算额度 **/
    private long departValueItemId;
    /** 已结算额度 **/
    private long settlementValueId;
    /** 可用额度 **/
    private long usableValueId;
    /** 冻结额度 **/
    private long freezeValueId;
    /** 已用额度 **/
    private long usedValueId;
    /** 作废额度 **/
    private long invalidValueId;
    /**
     * These two unlabelled slots are copied from the line and gathered exactly like the others.
     */
    private long canBeOdValueId;
    private long useOdValueId;

    /**
     * Reads each getter once into primitive fields, so later changes to the line are not seen
     * here; the line must be non-null.
     */
    public QTLineDetailItemRefer(QTLineDetail line) {
        this.id = line.getId();
        this.genValueId = line.getGenValueId();
        this.ownValueId = line.getOwnValueId();
        this.ownOdValueId = line.getOwnOdValueId();
        this.noUseGenValueId = line.getNoUseGenValueId();
        this.pastValueId = line.getPastValueId();
        this.balanceId = line.getBalanceId();
        this.carryDownedValueId = line.getCarryDownedValueId();
        this.departValueItemId = line.getDepartValueItemId();
        this.settlementValueId = line.getSettlementValueId();
        this.usableValueId = line.getUsableValueId();
        this.freezeValueId = line.getFreezeValueId();
        this.usedValueId = line.getUsedValueId();
        this.invalidValueId = line.getInvalidValueId();
        this.canBeOdValueId = line.getCanBeOdValueId();
        this.useOdValueId = line.getUseOdValueId();
    }

    /**
     * The set must be non-null and modifiable, and each long is boxed to Long on insertion. For
     * example, pouring two lines that share the same balance id leaves that id in the set once.
     */
    public void pourAllReferId(Set<Long> coll) {
        coll.add(genValueId);
        coll.add(ownValueId);
        coll.add(ownOdValueId);
        coll.add(noUseGenValueId);
        coll.add(pastValueId);
        coll.add(balanceId);
        coll.add(carryDownedValueId);
        coll.add(departValueItemId);
        coll.add(settlementValueId);
        coll.add(usableValueId);
        coll.add(freezeValueId);
        coll.add(usedValueId);
        coll.add(invalidValueId);
        coll.add(canBeOdValueId);
        coll.add(useOdValueId);
    }

    /**
     * The detail id is kept for lookup but is not added by pourAllReferId.
     */
    public long getId() {
        return id;
    }

    public long getGenValueId() {
        return genValueId;
    }

    public long getOwnValueId() {
        return ownValueId;
    }

    public long getOwnOdValueId() {
        return ownOdValueId;
    }

    public long getNoUseGenValueId() {
        return noUseGenValueId;
    }

    public long getPastValueId() {
        return pastValueId;
    }

    public long getBalanceId() {
        return balanceId;
    }

    public long getCarryDownedValueId() {
        return carryDownedValueId;
    }

    public long getDepartValueItemId() {
        return departValueItemId;
    }

    public long getSettlementValueId() {
        return settlementValueId;
    }

    public long getUsableValueId() {
        return usableValueId;
    }

    public long getFreezeValueId() {
        return freezeValueId;
    }

    public long getUsedValueId() {
        return usedValueId;
    }

    public long getInvalidValueId() {
        return invalidValueId;
    }

    public long getCanBeOdValueId() {
        return canBeOdValueId;
    }

    public long getUseOdValueId() {
        return useOdValueId;
    }
}
