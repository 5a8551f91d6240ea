/*
 * Checks, for one attendance person on one calculation date, that card matching has been run
 * before the chain goes on. It reads the card-match results and the attendance files from the
 * shared init parameters, and the person and date from the current subject entry. Dates after
 * today and days whose required attendance mode is NO_CARD pass without a check. Otherwise it
 * throws a line validation exception unless the person's map records true for that date.
 */
package kd.wtc.wtes.business.core.validator;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;

/**
 * 取卡匹配校验器
 */
public class CardMatchValidator extends AbstractTieChainValidator {

    @Override
    public void validate() throws TieParamValidatorException {
        LogicCardData logicCardData = (LogicCardData) initParams.get("LOGIC_CARD");
        Map<Long, Map<LocalDate, Boolean>> cardMatchMap = logicCardData.getCardMatchMap();
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        AttSubject.AttSubjectEntry attSubjectEntry = getAttSubjectEntry();
        long attPersonId = attSubjectEntry.getAttPersonId();
        LocalDate calDate = attSubjectEntry.getCurrentDate();
        LocalDate today = LocalDate.now();
        // Only dates strictly after today are skipped, so a calculation date equal to today is
        // still checked.
        if (today.isBefore(calDate)) {
            return;
        }
        AttFileModel attFile = attFileCabinet.getByAttPersonIdAndDate(attPersonId, calDate);
        AttModeEnum attModeMust = attFile.getAttModeMust(calDate);
        // Days that require no card need no match result, so the lookup below is not reached.
        if(AttModeEnum.NO_CARD == attModeMust){
            return;
        }
        Map<LocalDate, Boolean> localDateBooleanMap = cardMatchMap.get(attPersonId);
        // A person with no entry at all in the match map gets the same message as a person whose
        // date is unmatched.
        if (localDateBooleanMap == null) {
            throw new TieLineValidatorException(ResManager.loadKDString(
                    "人员在该日期（{0}）未执行取卡匹配，请先完成取卡匹配。",
                    "CardMatchValidator_0",
                    "wtc-wtes-business",
                    calDate));
        }
        Boolean isCardMatch = localDateBooleanMap.get(calDate);
        // A missing date entry and an explicit false both fall through to the exception below;
        // only true lets the check pass.
        if (isCardMatch != null && isCardMatch) {
            return;
        }
        throw new TieLineValidatorException(ResManager.loadKDString(
                "人员在该日期（{0}）未执行取卡匹配，请先完成取卡匹配。",
                "CardMatchValidator_0",
                "wtc-wtes-business",
                calDate));

    }
}
