// Stand-in for the reference dates of quota cycles (kd.wtc.wtbs.common.enums.circle); ids are the cycle reference-date predata ids.
package kd.wtc.wtbs.common.enums.circle;

import kd.wtc.wtbs.common.predata.wtbd.PreDataCycRefDate;

public enum CycRefDateEnum {

    FIRST_WORKING_DATE(PreDataCycRefDate.PD_1010_S),
    WORKING_BEGIN_DATE(PreDataCycRefDate.PD_1020_S),
    WORKING_END_DATE(PreDataCycRefDate.PD_1030_S),
    EXIT_DATE(PreDataCycRefDate.PD_1040_S),
    LAST_DATE(PreDataCycRefDate.PD_1050_S),
    REGULAR_DATE(PreDataCycRefDate.PD_1060_S),
    JOIN_WORK_DATE(PreDataCycRefDate.PD_1070_S),
    MARRIED_DATE(PreDataCycRefDate.PD_1080_S),
    CHILD_BIRTH_DATE(PreDataCycRefDate.PD_1110_S),
    SYS_GENG_END_DATE(PreDataCycRefDate.PD_1120_S);

    private final Long id;

    CycRefDateEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
