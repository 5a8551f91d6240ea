package kd.wtc.wtes.business.ext.model.attitem;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.wtc.wtes.business.ext.common.AbstractDataAttributeExtEnableTimeSeqVersionExt;
import kd.wtc.wtes.business.model.AttItemSpec;

/**
 * <p>
 * <strong>Description</strong>: 工时项规格扩展对象
 */
public class AttItemSpecExtImpl extends AbstractDataAttributeExtEnableTimeSeqVersionExt implements AttItemSpecExt {
    private AttItemSpec attItemSpec;

    public AttItemSpecExtImpl(AttItemSpec attItemSpec){
        super(attItemSpec.getExtAttribute(),attItemSpec.getTimeSeqInfo());
        this.attItemSpec = attItemSpec;
    }
    /**
     * Gets data type.
     *
     * @return the data type
     */
    @Override
    public String dataType() {
        return attItemSpec.getDataType().code;
    }

    /**
     * 获取工时项类型
     *
     * @return item type
     */
    @Override
    public String itemType() {
        return attItemSpec.getItemType();
    }

    /**
     * Gets unit.
     *
     * @return the unit
     */
    @Override
    public String unit() {
        return attItemSpec.getUnit();
    }

    /**
     * Data accuracy int.
     *
     * @return the int
     */
    @Override
    public int dataAccuracy() {
        return attItemSpec.getDataAccuracy();
    }

    /**
     * Gets precision tail.
     *
     * @return the precision tail
     */
    @Override
    public String precisionTail() {
        return attItemSpec.getPrecisionTail();
    }

    /**
     * 流转模式
     *
     * @return transfer type
     */
    @Override
    public String getTransferType() {
        return attItemSpec.getTransferType();
    }

    /**
     * 上一期间的工时项bid
     *
     * @return last term item bid
     */
    @Override
    public long lastTermItemBid() {
        return attItemSpec.getLastTermItemBid();
    }

    /**
     * 上一年度的工时项bid
     *
     * @return last year item bid
     */
    @Override
    public long lastYearItemBid() {
        return attItemSpec.getLastYearItemBid();
    }

    /**
     * 是否组合汇总工时项
     *
     * @return combo
     */
    @Override
    public boolean combo() {
        return attItemSpec.isCombo();
    }

    /**
     * 组合汇总工时项关联的工时项业务主键
     *
     * @return combo item bids
     */
    @Override
    public List<Long> comboItemBids() {
        return attItemSpec.getComboItemBids();
    }

    /**
     * Is salary item boolean.
     *
     * @return the boolean
     */
    @Override
    public boolean salaryItem() {
        return attItemSpec.isSalaryItem();
    }

    /**
     * Original item boolean.
     *
     * @return the boolean
     */
    @Override
    public boolean originalItem() {
        return attItemSpec.isOriginalItem();
    }

    /**
     * 持久化
     * @return the persistence boolean
     */
    @Override
    public boolean persistence() {
        return attItemSpec.isPersistence();
    }

    /**
     * 获取工时项规格实例
     * @return 工时项实例Obj
     */
    @Override
    public Object getInstance() {
        return attItemSpec;
    }
}
