/*
 * Checks each attendance file entry of one person, using the file cabinet stored under ATT_FILE
 * and the cycle-error holder stored under QT_ATT_RECORD_DETAIL in initParams. An entry is marked
 * illegal with a message when a cycle error was recorded for its file, when no file is valid on
 * its end date, or when the file has no quota scheme on that date. In the last case the uncovered
 * gap between schemes is worked out and reported as dates. Entries that pass keep their existing
 * legal flag.
 */
package kd.wtc.wtes.business.quota.validator;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.validator.TieLineValidatorException;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttQuotaFileValidator extends AbstractQuotaLineValidator {
  @Override
  public void validate() {
    Long personId = attSubject.getPersonId();
    AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
    // A null list means the person has no files at all, and the whole run fails. An empty list
    // passes this check.
    List<TimeSeqBo<AttFileModel>> attFileModelTimeSeqBoList = attFileCabinet.getByAttPersonId(personId);
    if (null == attFileModelTimeSeqBoList) {
      throw new TieLineValidatorException(ResManager.loadKDString("找不到当前考勤人的档案。", "AttQuotaFileValidator_0", "wtc-wtes-business", new Object[0]));
    }
    List<AttFileInfo> attFileInfoList = attSubject.getAttFileInfoList();
    List<Long> selectBoIds = quotaRequest.getAttFileBoids();
    //按考勤档案BID记录的定额周期异常信息
    AttRecordDetailHolder holder = (AttRecordDetailHolder)initParams.get("QT_ATT_RECORD_DETAIL");
    Map<String, QuotaCycInfo> holderMap = holder.getCycSetMap();
    for (AttFileInfo attFileInfo : attFileInfoList) {
      // The entry's end date is the single day on which the file and its scheme are checked.
      LocalDate chainDate = WTCDateUtils.toLocalDate(attFileInfo.getEndDate());
      //查询chainDate当天有效考勤档案
      AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(personId, chainDate, attFileInfo.getAttFileBaseBoId());
      // 定额扣减链判断
      if (!QTAccountModeHelper.isDeductChain(this.getQuotaRequest().getAccountMode())) {
        QuotaCycInfo quotaCycInfo = attFileModel == null ? null : holderMap.get(String.valueOf(attFileModel.getBid()));
        if (quotaCycInfo != null) {
          attFileInfo.setLegal(Boolean.FALSE);
          attFileInfo.setMessage(quotaCycInfo.getErrorMsg());
          continue;
        }
      }
      // Entered when the file is missing, when there is no scheme on the date, or when the entry's
      // base id was not selected in the request. An unselected file that does have a scheme on the
      // date falls through the checks below unchanged.
      if (null == attFileModel || attFileModel.getAttQtPackage(chainDate) == null || !selectBoIds.contains(attFileInfo.getAttFileBaseBoId())) {
        if (null == attFileModel) {
          attFileInfo.setLegal(Boolean.FALSE);
          attFileInfo.setMessage(ResManager.loadKDString("“考勤档案”未配置“定额方案”，无法执行定额计算，请前往“考勤档案”执行“定额方案”的配置。", "AttQuotaFileValidator_1", "wtc-wtes-business", new Object[0]));
          continue;
        }
        List<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> attFileScheduleEntityList = attFileModel.getAttQtPackageList();
        if (CollectionUtils.isEmpty(attFileScheduleEntityList)) {
          attFileInfo.setLegal(Boolean.FALSE);
          attFileInfo.setMessage(ResManager.loadKDString("“考勤档案”未配置“定额方案”，无法执行定额计算，请前往“考勤档案”执行“定额方案”的配置。", "AttQuotaFileValidator_1", "wtc-wtes-business", new Object[0]));
          continue;
        }
        //计算需要筛选的开始时间和结束时间
        Date endDate =  null;
        Date startDate = null;
        // The gap is computed only when no scheme covers the date.
        if (attFileModel.getAttQtPackage(chainDate) == null) {
          Date fileStartDate = attFileModel.getStartDateTime();
          Date fileEndDate = attFileModel.getEndDateTime();
          Date chainDay = WTCDateUtils.toDate(chainDate);
          //按开始日期排序后查找卡链点所在的无定额方案区间
          attFileScheduleEntityList.sort(Comparator.comparing(s -> s.getStartDate()));
          if (attFileScheduleEntityList.size() > 1) {
            for (int i = 1; i < attFileScheduleEntityList.size(); i++) {
              //出现卡链点位于两个期间之间
              AttFileScheduleEntity<TimeSeqBo<QTScheme>> preSche = attFileScheduleEntityList.get(i - 1);
              LocalDate endLocalDate = preSche.getEndDate();
              LocalDate preStartLocalDate = preSche.getStartDate();
              LocalDate startLocalDate = attFileScheduleEntityList.get(i).getStartDate();
              LocalDate curLocalDate = attFileScheduleEntityList.get(i).getEndDate();
              Date startDay = WTCDateUtils.toDate(startLocalDate);
              Date endDay = WTCDateUtils.toDate(endLocalDate);
              Date preStartDay = WTCDateUtils.toDate(preStartLocalDate);
              Date curEndDay = WTCDateUtils.toDate(curLocalDate);
              // The date lies strictly between two periods. For example, if the previous period
              // ends on the 10th and the next starts on the 20th, a date of the 15th gives a gap
              // from the 11th to the 19th.
              if (endDay.compareTo(chainDay) < 0 && startDay.compareTo(chainDay) > 0) {
                endDate = WTCDateUtils.addDays(startDay, -1);
                startDate = WTCDateUtils.addDays(endDay, 1);
                break;
              }
              //出现卡链点位于最后一个期间之后
              if (curEndDay.compareTo(chainDay) < 0 && i == attFileScheduleEntityList.size() - 1) {
                endDate = fileEndDate;
                startDate = WTCDateUtils.addDays(curEndDay, 1);
                break;
              }
              //出现卡链点位于第一个期间之前
              if (preStartDay.compareTo(chainDay) > 0 && i == 1) {
                endDate = WTCDateUtils.addDays(preStartDay, -1);
                startDate = fileStartDate;
                break;
              }
            }
          } else if (attFileScheduleEntityList.size() == 1) {
            AttFileScheduleEntity<TimeSeqBo<QTScheme>> sched = attFileScheduleEntityList.get(0);
            LocalDate endLocalDate = sched.getEndDate();
            LocalDate startLocalDate = sched.getStartDate();
            Date startDay = WTCDateUtils.toDate(startLocalDate);
            Date endDay = WTCDateUtils.toDate(endLocalDate);
            //出现卡链点位于期间之后
            if (endDay.compareTo(chainDay) < 0) {
              endDate = fileEndDate;
              startDate = WTCDateUtils.addDays(endDay, 1);
            }
            //出现卡链点位于期间之前
            if (startDay.compareTo(chainDay) > 0) {
              endDate = WTCDateUtils.addDays(startDay, -1);
              startDate = fileStartDate;
            }
          }
          // If no case matched, nothing is set and the entry keeps its current flag.
          if (startDate != null && endDate != null) {
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);
            attFileInfo.setLegal(Boolean.FALSE);
            // Calendar field 1 is the year, field 2 is the zero-based month (hence the +1), and
            // field 5 is the day of the month.
            String msg = String.format(ResManager.loadKDString("考勤档案中%1$s年%2$s月%3$s日-%4$s年%5$s月%6$s日不存在定额方案，请检查考勤档案中定额方案的配置。", "AttQuotaFileValidator_2",
                "wtc-wtes-business", new Object[0]), startCalendar.get(1), (1 + startCalendar.get(2)), startCalendar.get(5),
                endCalendar.get(1), (1 + endCalendar.get(2)), endCalendar.get(5));
            attFileInfo.setMessage(msg);
          }
        }
      }
    }
  }
}
