/*
 * Offsets the amount one quota line has consumed against the usable space of the other quota
 * lines, but only when the carry-down scheme uses the current-period offset method. The current
 * line is found in qtDetails by the detail id of the flowing standard. The other lines with
 * positive usable value are optionally ordered, and each in turn absorbs as much of the
 * outstanding amount as its usable value allows. Progress is kept in the current line's
 * balanceUseOdValue, and each touched line has its usable value and balance changed in place. For
 * each touched line, the AVAILABLE and QUIT_CODE nodes in quotaDataNodeList are updated if
 * present, or appended through bulidAttItem.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOffsetMethodEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOffsetSeqEnum;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * @Description 额度结转工具
 */
public class QTCaryyOverUtils {

  /**
   * 额度生效余额->额度失效余额
   *
   * @param carryDown         额度结转方案
   * @param qtDetails         承接当前业务的全部的额度
   * @param attItemValueStd   当前流转额度的标准对象
   * @param quotaDataNodeList 当前节点的额度明细生成数据集
   * @param availableStds     当前方案下所有可用的额度
   */
  public static void carryToNextOffset(QTCarryDown carryDown,
      List<QTLineDetail> qtDetails, QuotaAttItemValueStd attItemValueStd,
      List<QuotaAttItemValue> quotaDataNodeList, List<QuotaAttItemValueStd> availableStds) {

    String offsetMethod = carryDown.getOffsetMethod();
    Long qtDetailId = attItemValueStd.getAttItemInstance().getQtDetailId();
    // Any other offset method leaves all arguments untouched.
    if (QTOffsetMethodEnum.TO_CUR_PERIOD.getMethod().equals(offsetMethod)) {
      //获取当前可用额度线
      QTLineDetail qtLineDetail = qtDetails.stream()
          .filter(qt -> qt.getBid() == qtDetailId.longValue())
          .findFirst().orElse(null);

      // No matching line, or a consumed amount of zero or less, means there is nothing to offset.
      if (qtLineDetail == null) {
        return;
      }
      if (BigDecimal.ZERO.compareTo(qtLineDetail.getUseOdValue()) >= 0) {
        return;
      }
      // Available standards keyed by detail id; the loop takes the first one of each receiving
      // line as the parent of new nodes and as the standard whose item value is reset.
      Map<Long, List<QuotaAttItemValueStd>> map = availableStds.stream()
          .collect(Collectors.groupingBy(std -> std.getAttItemInstance().getQtDetailId()));
      //获取除当前额度之外未结转完的额度
      List<QTLineDetail> needQtLineDetails = qtDetails.stream()
          .filter(
              qt -> qt.getBid() != qtDetailId.longValue() && BigDecimal.ZERO.compareTo(qt.getUsableValue()) < 0)
          .collect(Collectors.toList());

      // Candidates are ordered by usage end date or usage start date, with creation time breaking
      // ties; any other sequence code keeps the order of qtDetails.
      if (QTOffsetSeqEnum.OFFSET_USEENDDATE.getCode().equals(carryDown.getOffsetSeq())) {
        needQtLineDetails = needQtLineDetails.stream()
            .sorted(Comparator.comparing(QTLineDetail::getUseEndDate)
                .thenComparing((Function<QTLineDetail, Date>) QTLineDetail::getCreateTime))
            .collect(Collectors.toList());
      } else if (QTOffsetSeqEnum.OFFSET_USESTARTDATE.getCode().equals(carryDown.getOffsetSeq())) {
        needQtLineDetails = needQtLineDetails.stream()
            .sorted(Comparator.comparing(QTLineDetail::getUseStartDate)
                .thenComparing((Function<QTLineDetail, Date>) QTLineDetail::getCreateTime))
            .collect(Collectors.toList());
      }

      // Existing nodes of this run keyed by detail id, so a receiving line's nodes can be updated
      // instead of added a second time.
      Map<Long, List<QuotaAttItemValue>> useMap = quotaDataNodeList.stream()
          .map(QuotaAttItemValue.class::cast)
          .collect(Collectors.groupingBy(dt -> dt.getAttItemInstance().getQtDetailId()));
      BigDecimal useOdValue = qtLineDetail.getUseOdValue();
      // Example: consumed 10 with nothing offset yet. Line A (usable 4, balance 1) ends with
      // usable 0, balance 5 and offset progress 4. Line B (usable 8, balance 2) then takes the
      // remaining 6 and ends with usable 2 and balance 8, and the method returns.
      for (QTLineDetail useQtLineDetail : needQtLineDetails) {

        // 更新结转抵销的额度
        BigDecimal balanceUseOdValue = qtLineDetail.getBalanceUseOdValue();

        // 如果结转抵销完成
        if (balanceUseOdValue.compareTo(qtLineDetail.getUseOdValue()) == 0) {
          // compareTo ignores scale, so 10 and 10.00 count as fully offset.
          return;
        }
        Map<String, List<QuotaAttItemValue>> quotaMap = new HashMap<>();
        // The map stays empty when the line has no nodes yet, so both types below get new nodes.
        List<QuotaAttItemValue> quotaAttItemValueStds = useMap.get(useQtLineDetail.getBid());
        if (!WTCCollections.isEmpty(quotaAttItemValueStds)) {
          quotaMap = quotaAttItemValueStds.stream()
              .collect(Collectors.groupingBy(dt -> dt.getAttItemInstance().getQuotaAttItemType().code));
        }
        QuotaAttItemValueStd balanceAttItemValueStd = map.get(useQtLineDetail.getBid()).get(0);
        // 被结转额度可用余额的可用余额空间
        BigDecimal usableValue = useQtLineDetail.getUsableValue();
        // 还需抵销的额度
        useOdValue = qtLineDetail.getUseOdValue().subtract(balanceUseOdValue);
        // 预留额度空间大于等于需要抵销的额度,则表示本次已抵销完成
        if (usableValue.compareTo(useOdValue) >= 0) {
          // 预留的额度空间-需要抵销的额度=可用余额
          BigDecimal balanceValue = useQtLineDetail.getUsableValue().subtract(useOdValue);
          // The receiving line absorbs the whole remainder: its usable space shrinks by it and its
          // balance grows by it.
          useQtLineDetail.setUsableValue(balanceValue);
          // 结转后的余额=余额+需要抵销的额度
          BigDecimal balance = useQtLineDetail.getBalance().add(useOdValue);
          useQtLineDetail.setBalance(balance);
          // Recording the full consumed amount as offset marks the current line as done.
          qtLineDetail.setBalanceUseOdValue(qtLineDetail.getUseOdValue());


          // Only the first node of each type is updated; any further nodes of that type keep their
          // old values.
          List<QuotaAttItemValue> avstds = quotaMap.get(QuotaAttItemType.AVAILABLE.code);
          balanceAttItemValueStd.getAttItemInstance().setItemValue(balanceValue);
          if (WTCCollections.isEmpty(avstds)) {
            quotaDataNodeList.add(bulidAttItem(balanceAttItemValueStd, balanceValue, carryDown, QuotaAttItemType.AVAILABLE));
          } else {
            QuotaAttItemValue quotaAttItemValue = avstds.get(0);
            quotaAttItemValue.getAttItemInstance().setItemValue(balanceValue);
          }
          List<QuotaAttItemValue> quitstds = quotaMap.get(QuotaAttItemType.QUIT_CODE.code);
          if (WTCCollections.isEmpty(quitstds)) {
            quotaDataNodeList.add(bulidAttItem(balanceAttItemValueStd, balance, carryDown, QuotaAttItemType.QUIT_CODE));
          } else {
            QuotaAttItemValue quotaAttItemValue = quitstds.get(0);
            quotaAttItemValue.getAttItemInstance().setItemValue(balance);
          }
          // Nothing remains to offset, so later candidates are left untouched.
          return;
          // 预留额度空间小于需要抵销的额度,则表示本次未抵销完成
        } else {
          // The receiving line is drained: its whole usable value moves into its balance, and only
          // that much counts as offset progress.
          BigDecimal balanceValue = useQtLineDetail.getBalance();
          //结转后余额等于原来余额+预留额度空间
          balanceValue = balanceValue.add(usableValue);
          useQtLineDetail.setBalance(balanceValue);
          //结转后可用余额=0.额度已被全部结转
          useQtLineDetail.setUsableValue(BigDecimal.ZERO);

          //已抵销的可用额度=上笔结转完成的余额+下笔需要结转的可用额度
          balanceUseOdValue = balanceUseOdValue.add(usableValue);
          qtLineDetail.setBalanceUseOdValue(balanceUseOdValue);

          List<QuotaAttItemValue> avstds = quotaMap.get(QuotaAttItemType.AVAILABLE.code);
          balanceAttItemValueStd.getAttItemInstance().setItemValue(balanceValue);
          // The standard's item value ends at zero, matching the drained usable space.
          balanceAttItemValueStd.getAttItemInstance().setItemValue(BigDecimal.ZERO);
          if (WTCCollections.isEmpty(avstds)) {
            quotaDataNodeList.add(bulidAttItem(balanceAttItemValueStd, BigDecimal.ZERO, carryDown, QuotaAttItemType.AVAILABLE));
          } else {
            QuotaAttItemValue quotaAttItemValue = avstds.get(0);
            quotaAttItemValue.getAttItemInstance().setItemValue(BigDecimal.ZERO);
          }
          List<QuotaAttItemValue> quitstds = quotaMap.get(QuotaAttItemType.QUIT_CODE.code);
          if (WTCCollections.isEmpty(quitstds)) {
            quotaDataNodeList.add(bulidAttItem(balanceAttItemValueStd, balanceValue, carryDown, QuotaAttItemType.QUIT_CODE));
          } else {
            QuotaAttItemValue quotaAttItemValue = quitstds.get(0);
            quotaAttItemValue.getAttItemInstance().setItemValue(balanceValue);
          }
        }
      }
    }
  }

  /**
   * Creates a node of the given type and value from the standard's instance, keeping its detail
   * id, spec, getUntil value, source, quota type and period fields. The node is linked to the
   * standard as parent, and its evaluation rule points to the carry-down scheme id.
   */
  private static QuotaAttItemValue bulidAttItem(QuotaAttItemValueStd attItemValueStd, BigDecimal carryRoundResult, QTCarryDown carryDown, QuotaAttItemType quotaAttItemType) {
    QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();

    QuotaAttItemInstance carryInstance = new QuotaAttItemInstance(
        instance.getQtDetailId(), instance.getAttItemSpec(), carryRoundResult,
        instance.getUntil(), quotaAttItemType,
        instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),
        instance.getPeriodNum(), instance.getPeriodAttribtion());

    QuotaAttItemValue carryAttItemValue = QuotaAttItemValue.builder()
        .attItemInstance(carryInstance)
        .matchedRule(attItemValueStd.getMatchedRule())
        .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
        .appendParentDataNode(attItemValueStd)
        .build();

    // Generation and usage date ranges and the org and attendance-file ids are set after
    // construction, so the new node covers the same span as its parent.
    carryAttItemValue.getAttItemInstance().setGenStartDate(instance.getGenStartDate());
    carryAttItemValue.getAttItemInstance().setGenEndDate(instance.getGenEndDate());
    carryAttItemValue.getAttItemInstance().setUseStartDate(instance.getUseStartDate());
    carryAttItemValue.getAttItemInstance().setUseEndDate(instance.getUseEndDate());

    carryAttItemValue.getAttItemInstance().setOrgEndDay(instance.getOrgEndDay());
    carryAttItemValue.getAttItemInstance().setAttFileVId(instance.getAttFileVId());
    carryAttItemValue.getAttItemInstance().setAttFileBoId(instance.getAttFileBoId());
    return carryAttItemValue;
  }
}
