/*
 * After a calculation run, writes each attendance file's account-to date to the state-info
 * service. The last successful day and the failed day per file are read from the event and keyed
 * by file id as Date. A failed date is cleared when it falls on or before the day before the
 * file's earliest version. updateAccountToDate then drops success dates that would move a stored
 * date backward, lets error entries override, and writes everything in one call.
 */
package kd.wtc.wtes.business.wtteinfo;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class WtteInfoUpdateCallback implements ICalFinishAfterProcessService {
    private static final Log log = LogFactory.getLog(WtteInfoUpdateCallback.class);

    @Override
    public void completedCallback(TieEngineCallbackEvent callbackEvent) {
        Map<AttSubject.AttFileBo, LocalDate> lastTieDateMap = callbackEvent.getLastTieDateMap();
        Map<AttSubject.AttFileBo, LocalDate> errorDateMap = callbackEvent.getErrorDateMap();

        // With no successes and no failures there is nothing to write, so the service is never
        // called.
        if (WTCMaps.isEmpty(lastTieDateMap) && WTCMaps.isEmpty(errorDateMap)) {
            log.debug("没有需要更新核算信息的考勤主体，计算版本={}", callbackEvent.getRequest().getVersion());
            return;
        }
        Map<Long, Date> successMap = Maps.newHashMapWithExpectedSize(lastTieDateMap.size());
        Map<Long, Date> errorMap = Maps.newHashMapWithExpectedSize(errorDateMap.size());

        // The file cabinet from the init params supplies each person's file versions, which are
        // used below to find when a file starts.
        AttFileCabinet attFileCabinet = (AttFileCabinet) callbackEvent.getInitParams().get("ATT_FILE");
        lastTieDateMap.forEach((attFileBo, localDate) -> successMap.put(attFileBo.getAttFileBoid(), WTCDateUtils.toDate(localDate)));
        log.debug("TieEngine completedCallback try to update wtp_attstateInfo lastTieDateMap={}，errorDateMap={}", lastTieDateMap, errorDateMap);
        errorDateMap.forEach((attFileBo, localDate) -> {
            errorMap.put(attFileBo.getAttFileBoid(), WTCDateUtils.toDate(localDate));
            List<TimeSeqBo<AttFileModel>> attFileModelList = attFileCabinet.getByAttPersonId(attFileBo.getAttSubject().getAttPersonId());
            LocalDate startDate = getStartDate(attFileModelList, attFileBo.getAttFileBoid());

            // If the earliest version starts on day 10, startDate is day 9. An error on day 9 or
            // earlier is then written as null instead of the error day.
            if (localDate != null && startDate != null && startDate.compareTo(localDate) >= 0) {
                errorMap.put(attFileBo.getAttFileBoid(), null);
            }
        });

        updateAccountToDate(successMap, errorMap);
    }

    /**
     * Returns the day before the earliest start date among the versions of the file with this id,
     * or null when the list is empty or yields no such version.
     */
    private LocalDate getStartDate(List<TimeSeqBo<AttFileModel>> attFileModelList, long attFileBoid) {
        if (!CollectionUtils.isEmpty(attFileModelList)) {
            for (TimeSeqBo<AttFileModel> attFileModel : attFileModelList) {
                if (attFileModel.getBid() != attFileBoid) {
                    continue;
                }
                Optional<AttFileModel> optional = attFileModel.getVersions().stream().min(Comparator.comparing(AttFileModel::getStartDate));
                if (optional.isPresent()) {
                    return optional.get().getStartDate().plusDays(-1);
                }
            }
        }
        return null;
    }


    private void updateAccountToDate(Map<Long, Date> successMap, Map<Long, Date> errorMap) {
        AttStateInfoService instance = AttStateInfoService.getInstance();
        List<AttStateInfoBO> infoBOS = instance.queryAttStateInfoByBoid(new ArrayList<>(successMap.keySet()));
        for (AttStateInfoBO infoBO : infoBOS) {
            Long fileBoId = infoBO.getFileBoid();
            Date date = successMap.get(fileBoId);
            // Only success ids are queried. A success date earlier than the stored account-to date
            // is dropped, so a stored day 20 with a new day 15 keeps day 20.
            if (infoBO.getAccountTo() != null && date != null && date.before(infoBO.getAccountTo())) {
                successMap.remove(fileBoId);
            }
        }
        // Error entries are added after the filtering, so they are never checked against the
        // stored date and replace any success entry with the same id.
        successMap.putAll(errorMap);
        log.debug("TieEngine try to update wtp_attstateInfo accountTo successMap={},errorMap={}", successMap, errorMap);

        instance.accountTo(successMap);
    }
}
