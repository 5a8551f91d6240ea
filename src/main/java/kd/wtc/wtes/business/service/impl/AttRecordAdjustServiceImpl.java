/*
 * Implements IAttRecordAdjustService by handing each call unchanged to a static utility. Adjust
 * records come from AttRecordAdjustUtil, and the trim result, which also takes the period table,
 * comes from AttRecordTrimUtil. The class keeps no state, so empty or null arguments behave
 * however those utilities treat them.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrim;
import kd.wtc.wtes.business.service.IAttRecordAdjustService;
import kd.wtc.wtes.business.util.AttRecordAdjustUtil;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;

/**
 * 考勤记录修订
 */
public class AttRecordAdjustServiceImpl implements IAttRecordAdjustService {

    @Override
    public List<AttRecordAdjust> listByAttPersonIdAndRangeDate(Collection<Long> attPersonIds, LocalDate startDate,
                                                               LocalDate endDate) {
        return AttRecordAdjustUtil.listByAttPersonIdAndRangeDate(attPersonIds, startDate, endDate);
    }

    @Override
    public AttRecordTrim listRecordByAttPersonIdAndRangeDate(Collection<Long> attPersonIds, LocalDate startDate,
                                                             LocalDate endDate, AttPeriodTable periodTable) {
        // Returns one AttRecordTrim covering all the given persons and the whole range.
        return AttRecordTrimUtil.listByAttPersonIdAndRangeDate(attPersonIds, startDate, endDate, periodTable);
    }
}
