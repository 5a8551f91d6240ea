package kd.wtc.wtes.business.quota.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.wtc.wtes.business.quota.model.QuotaChageDay;

/**
 * 定额按年龄分段：周期内每个生日是一次年龄变更
 */
class QTConditionsUtilsTest {

    /**
     * Local midnight, so these dates compare equal to the change dates the utility returns.
     */
    private static Date date(int y, int m, int d) {
        return Date.from(LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void ageChangesOnEachBirthdayInsideThePeriod() {
        // Born 1990-03-15: the period contains the birthdays on 2025-03-15 (35) and 2026-03-15
        // (36). The age at the period start is not a change.
        List<QuotaChageDay> days = QTConditionsUtils.calculateChangeAge(date(1990, 3, 15), date(2025, 1, 1),
                date(2026, 6, 30), "age");
        assertEquals(2, days.size());
        assertEquals(date(2025, 3, 15), days.get(0).getChangeDate());
        assertEquals(35, days.get(0).getChangeValue());
        assertEquals(date(2026, 3, 15), days.get(1).getChangeDate());
        assertEquals(36, days.get(1).getChangeValue());
    }

    @Test
    void noChangeWhenThePeriodEndsBeforeTheBirthDate() {
        // A birth date after the period end gives no birthday in range, so the list is empty
        // rather than holding a negative age.
        assertTrue(QTConditionsUtils.calculateChangeAge(date(2030, 1, 1), date(2025, 1, 1), date(2025, 12, 31), "age")
                .isEmpty());
    }
}
