/*
 * Holds one conversion date-offset setting as an Entity built from an id and a number. It carries
 * a conversion method from QTConvertMethodEnum, a conversion date, a safety factor and a
 * settlement item id. Values are stored through plain setters and read back through getters with
 * no checks or derived values, so each field stays null until its setter is called.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.math.BigDecimal;
import java.util.Date;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;

/**
 * Description 折算日期偏移模型
 */
public class QTTurnOverConvert extends Entity {
    private static final long serialVersionUID = -7951588003563891137L;

    /**
     * 折算方式，QTConvertMethodEnum值
     */
    private QTConvertMethodEnum convertMethod;
    /**
     * 折算日期
     */
    private Date convertDate;
    /**
     * 安全系数
     */
    private BigDecimal safActor;
    /**
     * 清算项
     */
    private Long settlementItem;


    /**
     * Passes id and number straight to Entity and sets none of the four setting fields, so callers
     * must set whichever ones their calculation later reads.
     */
    public QTTurnOverConvert(long id, String number) {
        super(id, number);
    }

    public QTConvertMethodEnum getConvertMethod() {
        return convertMethod;
    }

    public void setConvertMethod(QTConvertMethodEnum convertMethod) {
        this.convertMethod = convertMethod;
    }

    public Date getConvertDate() {
        return convertDate;
    }

    public void setConvertDate(Date convertDate) {
        this.convertDate = convertDate;
    }

    public BigDecimal getSafActor() {
        return safActor;
    }

    public void setSafActor(BigDecimal safActor) {
        this.safActor = safActor;
    }

    /**
     * Returns the boxed Long, which is null when never set, so unboxing it into a long throws
     * NullPointerException.
     */
    public Long getSettlementItem() {
        return settlementItem;
    }

    public void setSettlementItem(Long settlementItem) {
        this.settlementItem = settlementItem;
    }
}
