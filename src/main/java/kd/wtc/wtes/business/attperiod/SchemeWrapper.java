/*
 * Pairs a TieScheme with the LocalDate used to pick its version as an immutable value. Both equals
 * and hashCode use the two fields, so equal pairs collapse to one entry when used as a map key or
 * set element.
 */
package kd.wtc.wtes.business.attperiod;

import java.time.LocalDate;
import java.util.Objects;

import kd.wtc.wtes.business.core.scheme.TieScheme;

/**
 * 期间汇总核算方案包装：核算方案及其取版本的日期
 */
public class SchemeWrapper {

    private final TieScheme tieScheme;

    private final LocalDate localDate;

    public SchemeWrapper(TieScheme tieScheme, LocalDate localDate) {
        this.tieScheme = tieScheme;
        this.localDate = localDate;
    }

    public TieScheme getTieScheme() {
        return tieScheme;
    }

    public LocalDate getLocalDate() {
        return localDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SchemeWrapper that = (SchemeWrapper) o;
        // Two wrappers are equal only when the scheme and the date both match; Objects.equals
        // allows either field to be null on both sides.
        return Objects.equals(tieScheme, that.tieScheme) && Objects.equals(localDate, that.localDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tieScheme, localDate);
    }
}
