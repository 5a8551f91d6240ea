/*
 * Matches quota detail adjustment records to the quota line details being recalculated and fills a
 * caller-supplied map keyed by line detail id. The public entry splits the adjustments by source:
 * manual grant, BO settlement and current-period generation. Manual and settlement adjustments are
 * grouped by their detail id, while current-period ones are grouped by a composite string of
 * AttFileBoId, quota type, period circle and period number. Each group is then matched against the
 * value standards of the same source. Matches go into one map in the order manual, settlement,
 * current period, so a later match for the same id replaces an earlier one.
 */
package kd.wtc.wtes.business.quota.util;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTAdjustDetailInfo;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QuotaDetailAdjustUtils {


    /**
     * Returns without touching the map when it is null or when the adjustments, value standards or
     * line details list is empty. An empty starAttItemValueStds only disables current-period
     * matching. Adjustments whose source is none of the three codes are ignored.
     */
    public static <T extends QTAdjustDetailInfo>  void  matchQtDetailAdjust(
            Map<Long,List<T>> matchQTDetailAdjusts ,
            List<T> allQTDetailAdjusts,
            List<QuotaAttItemValueStd> quotaAttItemValueStds,
            List<QuotaAttItemValueStd> starAttItemValueStds,
            List<QTLineDetail> qtDetails) {


        if (matchQTDetailAdjusts == null || WTCCollections.isEmpty(allQTDetailAdjusts)
                || WTCCollections.isEmpty(quotaAttItemValueStds) || WTCCollections.isEmpty(qtDetails)) {
            return;
        }

        //手动
        List<T> manuals = allQTDetailAdjusts.stream().
                filter(adjust -> QuotaDetailType.MANUAL_GIVE.getCode().equals(adjust.getSource())).
                collect(Collectors.toList());
        //结算
        List<T> boSettlements = allQTDetailAdjusts.stream().
                filter(adjust -> QuotaDetailType.BO_SETTLEMENT.getCode().equals(adjust.getSource())).
                collect(Collectors.toList());
        //本期
        List<T> sysLists = allQTDetailAdjusts.stream().
                filter(adjust -> QuotaDetailType.CUR_PERIOD_GEN.getCode().equals(adjust.getSource())).
                collect(Collectors.toList());

        Map<Long, List<T>> manualMap  =  manuals.stream().
                collect(Collectors.groupingBy(QTAdjustDetailInfo::getQtDetailId));
        Map<Long, List<T>> settlementMap  =  boSettlements.stream().
                collect(Collectors.groupingBy(QTAdjustDetailInfo::getQtDetailId));
        // The composite key lets current-period adjustments be found without a detail id. For
        // example, AttFileBoId 1001, qttype 5, period circle 3 and period number 2 give
        // "1001_5_3_2".
        Map<String, List<T>> sysMap  =  sysLists.stream().
                collect(Collectors.groupingBy(e -> groupByKey(e)));
        // The three calls run in this order because each uses put on the shared map, so the last
        // source to match an id decides its list.
        if(!WTCCollections.isEmpty(manualMap)) {
            manualDetailMatch(matchQTDetailAdjusts, manualMap, quotaAttItemValueStds);
        }
        if(!WTCCollections.isEmpty(settlementMap)) {
            settlementDetailMatch(matchQTDetailAdjusts, settlementMap, quotaAttItemValueStds);
        }
        if(!WTCCollections.isEmpty(sysMap)) {
            sysDetailMatch(matchQTDetailAdjusts, sysMap ,quotaAttItemValueStds,qtDetails,starAttItemValueStds);
        }

    }

    /**
     * Only value standards whose item instance source is MANUAL_GIVE are checked. Each one whose
     * detail id has a non-empty adjustment group gets that whole group put under the id. Standards
     * with no group leave any existing entry as it is.
     */
    private static <T extends QTAdjustDetailInfo> void manualDetailMatch(
            Map<Long, List<T>> matchQTDetailAdjusts, Map<Long, List<T>> manualMap,
            List<QuotaAttItemValueStd> quotaAttItemValueStds) {
        List<QuotaAttItemValueStd> manualAttItemValueStds = quotaAttItemValueStds.stream().filter(std -> QuotaDetailType.MANUAL_GIVE == std.getAttItemInstance().getSource()).collect(Collectors.toList());
        for (QuotaAttItemValueStd attItemValueStd : manualAttItemValueStds) {
            Long qtLineDetailId = attItemValueStd.getAttItemInstance().getQtDetailId();
            List<T> qtDetailAdjusts = manualMap.get(qtLineDetailId);
            if(!WTCCollections.isEmpty(qtDetailAdjusts)) {
                matchQTDetailAdjusts.put(qtLineDetailId, qtDetailAdjusts);
            }
        }
    }

    /**
     * Same as the manual matcher, but it selects standards and adjustments of source
     * BO_SETTLEMENT.
     */
    private static <T extends QTAdjustDetailInfo>  void settlementDetailMatch(
            Map<Long, List<T>> matchQTDetailAdjusts, Map<Long, List<T>> settlementMap,
            List<QuotaAttItemValueStd> quotaAttItemValueStds) {
        List<QuotaAttItemValueStd> manualAttItemValueStds = quotaAttItemValueStds.stream().filter(std -> QuotaDetailType.BO_SETTLEMENT == std.getAttItemInstance().getSource()).collect(Collectors.toList());
        for (QuotaAttItemValueStd attItemValueStd : manualAttItemValueStds) {
            Long qtLineDetailId = attItemValueStd.getAttItemInstance().getQtDetailId();
            List<T> qtDetailAdjusts = settlementMap.get(qtLineDetailId);
            if(!WTCCollections.isEmpty(qtDetailAdjusts)) {
                matchQTDetailAdjusts.put(qtLineDetailId, qtDetailAdjusts);
            }
        }
    }


    /**
     * Rebuilds the composite key for each current-period standard and looks up its adjustments. It
     * needs both the line detail whose bid equals the instance's detail id and a start standard
     * with the same detail id; without either, that standard is skipped.
     */
    private static <T extends QTAdjustDetailInfo>  void sysDetailMatch(
            Map<Long, List<T>> matchQTDetailAdjusts,Map<String, List<T>> sysyMap,
            List<QuotaAttItemValueStd> quotaAttItemValueStds,
            List<QTLineDetail> qtDetails, List<QuotaAttItemValueStd> starAttItemValueStds) {
        if (WTCCollections.isEmpty(starAttItemValueStds)) {
            return;
        }
        List<QuotaAttItemValueStd> sysAttItemValueStds = quotaAttItemValueStds.stream().
                filter(std -> QuotaDetailType.CUR_PERIOD_GEN == std.getAttItemInstance().getSource()).
                collect(Collectors.toList());
        for (QuotaAttItemValueStd attItemValueStd : sysAttItemValueStds) {
            QTCalRule matchedRule = (QTCalRule)attItemValueStd.getMatchedRule();
            // The rule and its gen config are resolved before the skip checks below. Every
            // current-period standard must therefore carry a QTCalRule with a gen config version
            // at its OrgEndDay.
            QTGenConfig qtGenConfig = (QTGenConfig)matchedRule.getGenConfig().getVersionByDate(attItemValueStd.getAttItemInstance().getOrgEndDay());
            String key = getKey(attItemValueStd.getAttItemInstance());
            Long qtLineDetailId = attItemValueStd.getAttItemInstance().getQtDetailId();
            //寻找定额流水行
            QTLineDetail qtLineDetail = qtDetails.stream()
                    .filter(qt -> qt.getBid()==qtLineDetailId)
                    .findFirst().orElse(null);
            QuotaAttItemValueStd startAttItemValueStd = starAttItemValueStds.stream().
                    filter(qt -> qtLineDetailId.equals(qt.getAttItemInstance().getQtDetailId())).
                    findFirst().orElse(null);
            if (qtLineDetail == null || startAttItemValueStd == null) {
                continue;
            }
            // Prefixing the line's AttFileBoId makes the key match the groupByKey format. For
            // example, 1001 and "5_3_2" give "1001_5_3_2".
            key = qtLineDetail.getAttFileBoId() + "_"  +  key;
            List<T> qtDetailAdjusts = sysyMap.get(key);
            if (WTCCollections.isEmpty(qtDetailAdjusts)) {
                continue;
            }
            // For dynamic generation, the list is narrowed to adjustments whose detail id equals
            // this line's bid. Otherwise the whole group is kept, so several lines with the same
            // key receive the same list.
            if (QTGenTypeEnum.GEN_DYNAMIC == qtGenConfig.getQtType().getqTGenTypeEnum()) {
                //多次定额重算 取该定额流水生成的规则
                qtDetailAdjusts =  qtDetailAdjusts.stream().filter(qt -> qtLineDetail.getBid()==qt.getQtDetailId()).collect(Collectors.toList());
            }
            // Narrowing can remove every adjustment, and an empty list is never stored.
            if (WTCCollections.isEmpty(qtDetailAdjusts)) {
                continue;
            }

            // The cross flag comes from the start standard with the same detail id, not from the
            // current standard.
            if (!startAttItemValueStd.getAttItemInstance().isCross()) {
                // 非跨档
                matchQTDetailAdjusts.put(qtLineDetailId, qtDetailAdjusts);
            } else {
                //跨档匹配归属日期等于跨档日期
                crossOrgMatch(startAttItemValueStd, matchQTDetailAdjusts, qtLineDetail, qtDetailAdjusts);
            }

        }

    }

    /**
     * Keeps only the adjustments whose cross day falls on the start instance's change-end day. It
     * stores them under the line's bid only when at least one remains, so a cross case with no
     * such adjustment adds nothing.
     */
    private static <T extends QTAdjustDetailInfo>  void crossOrgMatch(
            QuotaAttItemValueStd starAttItemValueStd, Map<Long, List<T>> matchQTDetailAdjusts,
            QTLineDetail qtLineDetail, List<T> qtDetailAdjusts) {
        List<T> orderLitst = qtDetailAdjusts.stream().
                filter(adjust -> filterCrossDay(adjust, starAttItemValueStd)).
                collect(Collectors.toList());
        if(!WTCCollections.isEmpty(orderLitst)) {
            matchQTDetailAdjusts.put(qtLineDetail.getBid(), orderLitst);
        }
    }

    private static <T extends QTAdjustDetailInfo>   boolean filterCrossDay(T adjust, QuotaAttItemValueStd starAttItemValueStd) {
        // A null cross day never matches; otherwise the two dates must compare equal.
        boolean isSameChangeDay = (adjust.getCrossDay() != null &&adjust.getCrossDay().compareTo(starAttItemValueStd.getAttItemInstance().getChangeEnd()) == 0);
        return isSameChangeDay;
    }

    /**
     * 判断  生效起始属性集合 是否跨组织 的跨结束日期调整
     * @param sysAttItemValueStds 定额数值项集合
     * @param qtDetails 待生成集合
     * @return true 跨组织，false 非跨组织
     */
    private static boolean isCrossOrg(List<QuotaAttItemValueStd> sysAttItemValueStds, List<QTLineDetail> qtDetails) {
        Set<Long> qtDetailIds = sysAttItemValueStds.stream().map(qt -> qt.getAttItemInstance().getQtDetailId()).collect(Collectors.toSet());
        List<QTLineDetail> qtLineDetails = qtDetails.stream().filter(qtLineDetail -> qtDetailIds.contains(qtLineDetail.getBid())).collect(Collectors.toList());
        if (!WTCCollections.isEmpty(qtLineDetails)) {
            // For example, lines with AttFileVid 7 and 8 give true, and lines that all have 7 give
            // false. If none of the line details is referenced by the standards, the result is
            // false.
            Set<Long> attFileVids = qtLineDetails.stream().map(QTLineDetail::getAttFileVid).collect(Collectors.toSet());
            //判断本期维度下 是否跨档
            if (!WTCCollections.isEmpty(qtLineDetails) && attFileVids.size() > 1) {
                return true;
            }
        }
        return false;

    }
    /**
     * This format must stay aligned with getKey plus the AttFileBoId prefix added in
     * sysDetailMatch, or current-period lookups find nothing.
     */
    private static <T extends QTAdjustDetailInfo> String groupByKey(T adjust ) {
        return adjust.getAttFileBoId() + "_"  + adjust.getQttype()
                + "_" + adjust.getPeriodCircle() + "_" + adjust.getPeriodNum();
    }

    /**
     * Omits the AttFileBoId part, because the caller prepends it from the line detail.
     */
    private static String getKey(QuotaAttItemInstance attItemValue) {

        String keyStr = attItemValue.getQttypeId() + "_" + attItemValue.getPeriodcircleId() + "_" + attItemValue.getPeriodNum();
        return keyStr;
    }
}
