/*
 * Read-only extension view of one attendance config version, with both getters passing values
 * straight from the wrapped config. Its protected constructor is used by AttRuleExtImpl, which
 * wraps the version picked for a date.
 */
package kd.wtc.wtes.business.ext.model.attconfig;

import kd.sdk.wtc.wtes.business.tie.model.attconfig.AttendConfigExt;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;
import kd.wtc.wtes.business.model.attconfig.AttendConfig;

public class AttendConfigExtImpl extends AbstractTimeSeqVersionExt implements AttendConfigExt {

    private final AttendConfig attendConfig;

    protected AttendConfigExtImpl(AttendConfig attendConfig) {
        super(attendConfig.getTimeSeqInfo());
        this.attendConfig = attendConfig;
    }

    @Override
    public String getAttendDays() {
        return attendConfig.getAttendDays();
    }

    @Override
    public String getShiftConditionJsonTag() {
        return attendConfig.getShiftConditionJsonTag();
    }
}
