/*
 * Describes a quota conversion configuration identified through Entity by an id and a number. It
 * holds a conversion method, a type, a conversion factor and a list of QTInConvertEntry rows, each
 * giving a proportion for a start and end date. No conversion is calculated here; the values are
 * only stored and read back.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.math.BigDecimal;
import java.util.List;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertTypeEnum;

/**
 * 额度转换配置
 */
public class QTInConvert extends Entity {

    private static final long serialVersionUID = 3568263698451468664L;

    private QTConvertMethodEnum convertMethod;

    private QTConvertTypeEnum convertType;

    private BigDecimal convertFactor;

    /**
     * Null until setInConvertEntries runs. The getter hands back this same list, not a copy.
     */
    private List<QTInConvertEntry> inConvertEntries;

    /**
     * Only the id and number are set here; the method, type, factor and entries stay null until
     * their setters run.
     */
    public QTInConvert(long id, String number) {
        super(id, number);
    }

    public QTConvertMethodEnum getConvertMethod() {
        return convertMethod;
    }

    public void setConvertMethod(QTConvertMethodEnum convertMethod) {
        this.convertMethod = convertMethod;
    }

    public QTConvertTypeEnum getConvertType() {
        return convertType;
    }

    public void setConvertType(QTConvertTypeEnum convertType) {
        this.convertType = convertType;
    }

    public BigDecimal getConvertFactor() {
        return convertFactor;
    }

    public void setConvertFactor(BigDecimal convertFactor) {
        this.convertFactor = convertFactor;
    }

    public List<QTInConvertEntry> getInConvertEntries() {
        return inConvertEntries;
    }

    public void setInConvertEntries(List<QTInConvertEntry> inConvertEntries) {
        this.inConvertEntries = inConvertEntries;
    }
}
