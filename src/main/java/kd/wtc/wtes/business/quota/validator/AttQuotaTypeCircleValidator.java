/*
 * Rechecks entries that are still legal: each one needs at least one quota cycle whose rest
 * periods overlap the entry's start-to-end range. Otherwise the entry is marked illegal with the
 * cycle's error or a generic message. The check is skipped entirely in deduct-chain mode.
 */
package kd.wtc.wtes.business.quota.validator;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 校验考勤档案的定额周期是否在此次核算范围内
 */
public class AttQuotaTypeCircleValidator extends AbstractQuotaLineValidator {

  private final Log log = LogFactory.getLog(AttQuotaTypeCircleValidator.class);

  @Override
  public void validate() {
    // Keeps only entries whose legal flag is exactly TRUE, so entries failed earlier or with a
    // null flag are not rechecked.
    List<AttFileInfo> hasCircleAttFileInfoList = this.attSubject.getAttFileInfoList().stream().filter(attFileInfo -> Boolean.TRUE.equals(attFileInfo.getLegal())).collect(Collectors.toList());
    if (CollectionUtils.isEmpty(hasCircleAttFileInfoList)) {
      return;
    }
    // 定额扣减链判断
    if (QTAccountModeHelper.isDeductChain(this.getQuotaRequest().getAccountMode())) {
      return;
    }
    for (AttFileInfo attFileInfo : hasCircleAttFileInfoList) {
      Date startDate = attFileInfo.getStartDate();
      Date endDate = attFileInfo.getEndDate();
      if (CollectionUtils.isEmpty(attFileInfo.getTypeCircleMap())) {
        attFileInfo.setLegal(Boolean.FALSE);
        attFileInfo.setMessage(ResManager.loadKDString("生成有效期间不在此次核算范围内，请重新选择核算时间执行定额核算。", "AttQuotaTypeCircleValidator_0", "wtc-wtes-business", new Object[0]));
      } else {
        boolean boEmptyFlag = false;
        String errorMsg = "";
        for (Map.Entry<Long, QuotaCycInfo> mapEntry : attFileInfo.getTypeCircleMap().entrySet()) {
          // A null cycle, a cycle with no rest periods, or a cycle with an error counts as a miss
          // and records its message. The loop still continues, so a later overlapping cycle clears
          // the flag.
          if (null == mapEntry.getValue() || CollectionUtils.isEmpty(mapEntry.getValue().getRestVos()) || StringUtils.isNotEmpty(mapEntry.getValue().getErrorMsg())) {
            boEmptyFlag = true;
            errorMsg = null == mapEntry.getValue() ? "" : mapEntry.getValue().getErrorMsg();
            continue;
          }
          // The overlap test is inclusive. A cycle ending on the 31st overlaps a range starting on
          // the 31st.
          List<CircleRestVo> effectCircleRestVos = mapEntry.getValue().getRestVos().stream().filter(vo -> vo.getStartDate().compareTo(endDate) <= 0 && vo.getEndDate().compareTo(startDate) >= 0).collect(Collectors.toList());
          if (!CollectionUtils.isEmpty(effectCircleRestVos)) {
            boEmptyFlag = false;
            break;
          }
          // The flag ends true only when no cycle overlapped, because any overlap breaks out of
          // the loop with false.
          boEmptyFlag = true;
        }
        if (boEmptyFlag) {
          attFileInfo.setLegal(Boolean.FALSE);
          // The message comes from the last missed cycle. A null cycle resets it to blank, which
          // falls back to the generic text.
          String errMsg = StringUtils.isNotEmpty(errorMsg) ? errorMsg : ResManager.loadKDString("生成有效期间均不在此次核算范围内，请重新选择核算时间执行定额核算。", "AttQuotaTypeCircleValidator_1", "wtc-wtes-business", new Object[0]);
          attFileInfo.setMessage(errMsg);
        }
      }
    }
  }
}
