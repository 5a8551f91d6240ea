/*
 * Describes one adjustment made to an attendance record: which person and file, which item on
 * which calculation date, the adjustment type, the new value and audit times. It is built only
 * through with() and the nested Builder, and once built it has getters but no setters, so its
 * fields cannot be changed later. AttRecordAdjustData groups these objects by trimType,
 * calculateDate and attfileId and orders each group by createTime. AttRecordAdjustResult and
 * AttRecordTrim wrap them for output.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

public class AttRecordAdjust {
    /**
     * Fields of type long and int read as 0 when the builder never sets them, while
     * adjustDetailId, the dates and the strings read as null.
     */
    private long attPersonId;
    /**
     * AttRecordAdjustData sends an adjustment to its reset group only when this equals "reset";
     * any other value puts it in the other group.
     */
    private String trimType;
    private String revisionType;
    /**
     * Serves as the outer map key in AttRecordAdjustData, so lookups there must pass an equal
     * LocalDate.
     */
    private LocalDate calculateDate;
    private long itemId;
    private String itemName;
    private long bemoveItemId;
    private String itemUnit;
    /**
     * Whole-number amount that is marked deprecated; the BigDecimal amount travels separately in
     * valueUpdate, and the two are not linked.
     */
    @Deprecated
    private int value;
    /**
     * Serves as the inner map key in AttRecordAdjustData, under calculateDate.
     */
    private long attfileId;
    private long adjustTrimId;
    /**
     * AttRecordAdjustData.of sorts by this field, so with two or more adjustments a null value
     * here makes that sort throw NullPointerException.
     */
    private Date createTime;
    private long modifier;
    private Date modifyTime;
    private String datastatus;
    private BigDecimal valueUpdate;
    private LocalDate startDate;
    private LocalDate endDate;
    private Long adjustDetailId;

    /**
     * Protected, so instances come only from with() or from a subclass.
     */
    protected AttRecordAdjust() {
    }

    public static Builder with() {
        return new Builder(new AttRecordAdjust());
    }

    /**
     * Each setter writes straight into the object being built and returns the same builder, so
     * calls can be chained in any order.
     */
    public static class Builder {

        protected AttRecordAdjust attrecordAdjust;

        protected Builder(AttRecordAdjust attrecordAdjust) {
            this.attrecordAdjust = attrecordAdjust;
        }

        public Builder adjustTrimId(long adjustTrimId) {
            this.attrecordAdjust.adjustTrimId = adjustTrimId;
            return this;
        }

        public Builder attPersonId(long attPersonId) {
            this.attrecordAdjust.attPersonId = attPersonId;
            return this;
        }

        public Builder trimType(String trimType) {
            this.attrecordAdjust.trimType = trimType;
            return this;
        }

        public Builder calculateDate(LocalDate calculateDate) {
            this.attrecordAdjust.calculateDate = calculateDate;
            return this;
        }

        public Builder createTime(Date createTime) {
            this.attrecordAdjust.createTime = createTime;
            return this;
        }

        public Builder itemId(long itemId) {
            this.attrecordAdjust.itemId = itemId;
            return this;
        }

        public Builder itemName(String itemName) {
            this.attrecordAdjust.itemName = itemName;
            return this;
        }

        public Builder bemoveItemId(long bemoveItemId) {
            this.attrecordAdjust.bemoveItemId = bemoveItemId;
            return this;
        }

        public Builder itemUnit(String itemUnit) {
            this.attrecordAdjust.itemUnit = itemUnit;
            return this;
        }

        public Builder value(int value) {
            this.attrecordAdjust.value = value;
            return this;
        }

        public Builder attfileId(long attfileId) {
            this.attrecordAdjust.attfileId = attfileId;
            return this;
        }

        public Builder datastatus(String datastatus) {
            this.attrecordAdjust.datastatus = datastatus;
            return this;
        }

        /**
         * The builder drops its reference before returning, so one builder yields one object, and
         * any setter or build call after this throws NullPointerException.
         */
        public AttRecordAdjust build() {
            AttRecordAdjust tmp = this.attrecordAdjust;
            this.attrecordAdjust = null;
            return tmp;
        }

        public Builder modifyTime(Date modifyTime) {
            this.attrecordAdjust.modifyTime = modifyTime;
            return this;

        }

        public Builder modifier(long modifier) {
            this.attrecordAdjust.modifier = modifier;
            return this;
        }

        public Builder revisionType(String revisionType) {
            this.attrecordAdjust.revisionType = revisionType;
            return this;
        }

        public Builder valueUpdate(BigDecimal valueUpdate) {
            this.attrecordAdjust.valueUpdate = valueUpdate;
            return this;
        }

        public Builder startDate(LocalDate startDate) {
            this.attrecordAdjust.startDate = startDate;
            return this;
        }

        public Builder endDate(LocalDate endDate) {
            this.attrecordAdjust.endDate = endDate;
            return this;
        }

        public Builder adjustDetailId(Long adjustDetailId) {
            this.attrecordAdjust.adjustDetailId = adjustDetailId;
            return this;
        }
    }

    public long getAdjustTrimId() {
        return adjustTrimId;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public String getTrimType() {
        return trimType;
    }

    public LocalDate getCalculateDate() {
        return calculateDate;
    }

    public long getItemId() {
        return itemId;
    }

    public long getBemoveItemId() {
        return bemoveItemId;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public long getAttfileId() {
        return attfileId;
    }

    public int getValue() {
        return value;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public long getModifier() {
        return modifier;
    }

    public String getRevisionType() {
        return revisionType;
    }

    public String getDatastatus() {
        return datastatus;
    }

    public BigDecimal getValueUpdate() {
        return valueUpdate;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public String getItemName() {
        return itemName;
    }

    public Long getAdjustDetailId() {
        return adjustDetailId;
    }

}
