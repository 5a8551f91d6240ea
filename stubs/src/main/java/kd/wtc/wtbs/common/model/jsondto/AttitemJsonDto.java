// Stand-in for the calculation-process JSON of an attendance item value (kd.wtc.wtbs.common.model.jsondto): a fastjson bean.
package kd.wtc.wtbs.common.model.jsondto;

import java.math.BigDecimal;
import java.util.List;

public class AttitemJsonDto implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private Long attitemId;
    private String number;
    private String dataType;
    private BigDecimal day;
    private BigDecimal itemValue;
    private String itemType;
    private Boolean originalItem;
    private Integer seconds;
    private BigDecimal secondDecimal;
    private String unit;
    private List<AttitemTrimJsonDto> attitemTrimJsonDtoList;

    public Long getAttitemId() {
        return attitemId;
    }

    public void setAttitemId(Long attitemId) {
        this.attitemId = attitemId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public BigDecimal getDay() {
        return day;
    }

    public void setDay(BigDecimal day) {
        this.day = day;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    public void setItemValue(BigDecimal itemValue) {
        this.itemValue = itemValue;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public Boolean getOriginalItem() {
        return originalItem;
    }

    public void setOriginalItem(Boolean originalItem) {
        this.originalItem = originalItem;
    }

    public Integer getSeconds() {
        return seconds;
    }

    public void setSeconds(Integer seconds) {
        this.seconds = seconds;
    }

    public BigDecimal getSecondDecimal() {
        return secondDecimal;
    }

    public void setSecondDecimal(BigDecimal secondDecimal) {
        this.secondDecimal = secondDecimal;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<AttitemTrimJsonDto> getAttitemTrimJsonDtoList() {
        return attitemTrimJsonDtoList;
    }

    public void setAttitemTrimJsonDtoList(List<AttitemTrimJsonDto> attitemTrimJsonDtoList) {
        this.attitemTrimJsonDtoList = attitemTrimJsonDtoList;
    }

}
