/*
 * Mutable holder used at storage time for a data package's date range and a map of extension
 * parameters keyed by string. Every field is null until set, and getExtendParams returns the very
 * map that was stored, so edits made through it are shared.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Map;

/**
 * 存储时的上下文扩展数据：数据包的日期范围及按步骤取的扩展参数
 */
public class StoreExtendDataInfo {

    private LocalDate startDate;

    private LocalDate endDate;

    private Map<String, Object> extendParams;

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(Map<String, Object> extendParams) {
        this.extendParams = extendParams;
    }
}
