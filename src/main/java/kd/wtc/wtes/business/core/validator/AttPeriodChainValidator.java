/*
 * Fails a subject line when the person has no attendance period covering the entry's current date.
 * The period table comes from the ATT_PERIOD init parameter. Both failure cases raise the same
 * message, so either one reports only the missing date.
 */
package kd.wtc.wtes.business.core.validator;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;

/**
 * 个人考勤期间链条模式校验器
 */
public class AttPeriodChainValidator extends AbstractTieChainValidator {

    @Override
    public void validate() {
        AttPeriodTable attPeriodTable = (AttPeriodTable) initParams.get("ATT_PERIOD");
        AttSubject.AttSubjectEntry attSubjectEntry = getAttSubjectEntry();
        long attPersonId = attSubjectEntry.getAttPersonId();
        LocalDate calDate = attSubjectEntry.getCurrentDate();
        List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriodList(attPersonId);
        // First case: the person has no periods at all, either null or empty.
        if (null == perAttPeriodList || perAttPeriodList.isEmpty()) {
            throw new TieLineValidatorException(ValiteKDStringUtil.noPerAttPeriod(calDate));
        }
        // Second case: periods exist but none covers calDate, for example periods ending before
        // it.
        Optional<PerAttPeriod> optionalPerAttPeriod = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(attPersonId, calDate);
        if (!optionalPerAttPeriod.isPresent()) {
            throw new TieLineValidatorException(ValiteKDStringUtil.noPerAttPeriod(calDate));
        }
    }

}
