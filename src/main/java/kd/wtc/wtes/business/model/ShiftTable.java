/*
 * Serializable container that maps attendance-person IDs to their individual schedules, with a
 * lookup that substitutes an empty schedule for unknown people.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 排班表，按考勤人员ID存放各人的排班数据
 *
 */
public class ShiftTable implements Serializable {

    private static final long serialVersionUID = 7457581893835442388L;

    /**
     * 考勤人员ID -> 个人排班表
     */
    private Map<Long, ShiftTableSingle> shiftTableMap;

    public ShiftTable(Map<Long, ShiftTableSingle> shiftTableMap) {
        this.shiftTableMap = shiftTableMap;
    }

    public ShiftTable() {
    }

    public ShiftTableSingle getByAttPersonId(long attPersonId) {
        // The long ID is boxed for the lookup, and an absent person gets ShiftTableSingle.empty()
        // instead of null.
        return this.shiftTableMap.getOrDefault(attPersonId, ShiftTableSingle.empty());
    }

    public Map<Long, ShiftTableSingle> getShiftTableMap() {
        return shiftTableMap;
    }
}
