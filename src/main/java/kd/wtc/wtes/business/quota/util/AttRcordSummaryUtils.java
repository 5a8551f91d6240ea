/*
 * Totals the attendance-record detail values of chosen attendance items over a date range, for the
 * attendance file currently in the quota context. The list method calls the single-item method
 * once per item ID. The single-item method needs the context's "ATT_ITEM_SPEC" and
 * "QT_ATT_RECORD_DETAIL" init params. It takes the item spec in force on the end date, keeps that
 * file's records whose date falls inside the range, converts each record to the item's unit and
 * adds them up. Any negative record stops the sum with a business exception.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailSingle;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.QTService;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;

/**
 * @Description 考勤原始记录汇总
 */
public class AttRcordSummaryUtils {


  /**
   * 获取 考勤记录汇总
   *
   * @param quotaContextStd 上下文
   * @param attItemIds      考勤项目集合
   * @param startDate       开始日期
   * @param endDate         结束日期
   * @return 考勤项目ID与汇总值的映射
   */
  public static Map<String, Object> getAttRcordSummaryList(QuotaContextStd quotaContextStd, Set<String> attItemIds, Date startDate, Date endDate) {
    // A missing item set or date gives an empty map, not a map of zeros.
    if (CollectionUtils.isEmpty(attItemIds) || startDate == null || endDate == null) {
      return Maps.newHashMap();
    }
    // 封装返回结果集
    Map<String, Object> map = Maps.newHashMapWithExpectedSize(attItemIds.size());

    for (String attItemId : attItemIds) {
      // Each ID string must parse as a long, or Long.valueOf throws NumberFormatException. The
      // result stays keyed by the original string.
      BigDecimal value = getAttRcordSummary(quotaContextStd, Long.valueOf(attItemId), startDate, endDate);
      map.put(attItemId, value);
    }

    return map;
  }

  /**
   * 考勤记录汇总
   *
   * @param quotaContextStd 上下文
   * @param attItemId       考勤项目
   * @param startDate       开始日期
   * @param endDate         结束日期
   * @return 汇总值
   */
  public static BigDecimal getAttRcordSummary(QuotaContextStd quotaContextStd, Long attItemId, Date startDate, Date endDate) {
    // 验证参数
    if (attItemId == null || startDate == null || endDate == null) {
      // Missing arguments count as zero, so callers need no null checks of their own.
      return BigDecimal.ZERO;
    }
    // 当前时间范围获取 考勤项目结算对象
    AttItemSpecData attItemSpecData = quotaContextStd.getInitParamMust(
        "ATT_ITEM_SPEC", AttItemSpecData.class);
    // 根据考勤项目ID 、年月 维度获取 考勤项目
    AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemId, WTCDateUtils.toLocalDate(endDate));
    // 获取单位
    AttitemUnitEnum attitemUnitEnum = AttitemUnitEnum.of(attItemSpec.getUnit());


    // 获取考勤原始记录明细
    AttRecordDetailHolder detailHolder = quotaContextStd.getInitParamMust(
        "QT_ATT_RECORD_DETAIL", AttRecordDetailHolder.class);

    AttRecordDetailTable attRecordDetailMap = detailHolder.getAttRecordDetailTable();

    // Only records of the current chain's attendance file are summed.
    Long boId = quotaContextStd.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();

    // Records are grouped by owning date, then by attendance item ID.
    Map<LocalDate, Map<Long, AttRecordDetailSingle>> attRecordDetails = attRecordDetailMap.getByAttFileBoId(boId);

    // A file with no records sums to zero. The item spec has already been looked up by this point.
    if (CollectionUtils.isEmpty(attRecordDetails)){
      return BigDecimal.ZERO;
    }

    List<AttRecordDetailSingle> attRecordDetailSingles = new ArrayList<>(16);

    attRecordDetails.forEach((key, value) -> {
      Date ownDate = WTCDateUtils.toDate(key);

      AttRecordDetailSingle recordDetailSingle = value.get(attItemId);
      // Both range ends are inclusive, and the full Date values are compared. Dates whose map has
      // no entry for this item are skipped.
      if (startDate.compareTo(ownDate) <= 0 && endDate.compareTo(ownDate) >= 0 && recordDetailSingle != null) {
        attRecordDetailSingles.add(recordDetailSingle);
      }
    });

    BigDecimal countValue = BigDecimal.ZERO;

    for (AttRecordDetailSingle attRecordDetail : attRecordDetailSingles) {
      BigDecimal detailValue = BigDecimal.ZERO;

      // DAY and TIME items use the stored value as is. HOUR and MINUTE items convert the stored
      // seconds using the spec's accuracy and tail rule. SECOND items take the seconds unchanged.
      // Any other unit adds zero.
      if (AttitemUnitEnum.DAY.equals(attitemUnitEnum) || AttitemUnitEnum.TIME.equals(attitemUnitEnum)) {
        detailValue = attRecordDetail.getValue();
      } else if (AttitemUnitEnum.HOUR.equals(attitemUnitEnum)) {
        // 考勤项目为小时
        int precisionTail = AttRecordTrimUtil.getPrecisionTail(attItemSpec.getPrecisionTail());
        detailValue = attRecordDetail.getValueSecond();
        // Rounding is applied to each record before it is added, so the total is a sum of rounded
        // values and not a rounded sum.
        detailValue = AttRecordTrimUtil.secondToHour(detailValue, attItemSpec.getDataAccuracy(), precisionTail);
      } else if (AttitemUnitEnum.MINUTE.equals(attitemUnitEnum)) {
        // 考勤项目为分钟
        int precisionTail = AttRecordTrimUtil.getPrecisionTail(attItemSpec.getPrecisionTail());
        detailValue = attRecordDetail.getValueSecond();
        detailValue = AttRecordTrimUtil.secondToMinute(detailValue, attItemSpec.getDataAccuracy(), precisionTail);
      } else if (AttitemUnitEnum.SECOND.equals(attitemUnitEnum)) {
        // 考勤项目为秒
        detailValue = attRecordDetail.getValueSecond();
      }

      // One negative record aborts the whole summary. The quota type's name is shown in the
      // message, or its ID as text if the query finds no type.
      if (CheckUtils.isNegative(detailValue)){
        String qtTypeName = String.valueOf(quotaContextStd.getQuotaTypeId());
        List<DynamicObject> qtType = QTService.queryQtType(WTCCollections.modifiableList(new Long[]{quotaContextStd.getQuotaTypeId()}));
        if(!qtType.isEmpty()){
          qtTypeName = qtType.get(0).getString("name");
        }
        String errMsg = ResManager.loadKDString("%1$s时长为负值，无法生成%2$s的额度。", "AttRcordSummaryUtils_1",
            "wtc-wtes-business",
            new Object[]{ attItemSpec.getName(), qtTypeName});
        throw new KDBizException(errMsg);
      }
      // The running total starts at zero, so an item with no matching records sums to zero.
      countValue = countValue.add(detailValue);
    }

    return countValue;
  }


}
