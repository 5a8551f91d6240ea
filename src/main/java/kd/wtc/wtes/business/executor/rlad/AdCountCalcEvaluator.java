/*
 * Turns a person's card records for the chain date into count-based attendance item values,
 * following a count-limit configuration. doEvaluate loads the card records by date and the
 * configuration package, and stops with an INFO exclusion if either is missing. In card mode
 * (limit type "A") a single detail package covers all of the day's records. In any other mode,
 * each reason-level detail package handles only the records with its reason id. For each detail,
 * initAttItemValue and getApplyCount split the day's records into within-limit and above-limit
 * counts, judged against earlier records in the time scope. Every positive count with a known item
 * spec becomes an AttItemValue. The results accumulate in one shared list.
 */
package kd.wtc.wtes.business.executor.rlad;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlad.AdCalcData;
import kd.wtc.wtes.business.model.rlad.AdConfigDetailPackage;
import kd.wtc.wtes.business.model.rlad.AdConfigPackage;
import kd.wtc.wtes.business.model.util.AdEntityUtils;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AdCountCalcEvaluator implements TieEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(AdCountCalcEvaluator.class);

    private AttItemSpecData attItemSpecData;
    private LocalDate chainDate;
    /**
     * Maps each date to that day's card records. The chain date's entry supplies today's records,
     * and earlier entries supply the history count.
     */
    private Map<LocalDate, List<AdCalcData>> punchCardDataMap;
    private TieContextStd context;
    /**
     * This is reassigned for each detail package in reason mode. The helper methods read it, so it
     * must be set before they run.
     */
    private AdConfigDetailPackage adConfigDetailPackage;
    private AttPeriodTable attPeriodTable;
    private AdConfigPackage adConfigPackage;
    /**
     * Collects the output of every detail package processed in one doEvaluate call.
     */
    private List<AttItemValue> attItemValues;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Delegates to the two-argument form, passing all of the context's data nodes.
        return doEvaluate(context,context.getAllDataNodes());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // These fields hold per-call state that initAttItemValue, getApplyCount and
        // buildAttItemValue read later.
        this.context = context;
        chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();
        punchCardDataMap = AdEntityUtils.getCardDataOfPerson(context,attPersonId);
        // With no card data for the person, the call ends with an INFO exclusion and produces no
        // items.
        if (CollectionUtils.isEmpty(punchCardDataMap)) {
            LOG.debug("AdCountCalcEvaluator,AttPersonId:{},no card data", attPersonId);
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "no card data"));
        }

        adConfigPackage = AdEntityUtils.getAdConfigPackage(context);
        if (adConfigPackage == null) {
            LOG.debug("AdCountCalcEvaluator,AttPersonId:{},no ad rule or count limit config", attPersonId);
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "no ad rule or count limit config"));
        }

        attItemSpecData = ContextUtil.getAttItemSpecData(context);
        String limitType = adConfigPackage.getLimitType();
        // The attendance period table is read from the init param "ATT_PERIOD". getTimeScopeRange
        // later uses it to find the start of the counting window.
        attPeriodTable = (AttPeriodTable) context.getInitParam("ATT_PERIOD");
        // "A": limit by card
        boolean isLimitByCard = "A".equals(limitType);
        // A fresh list per call keeps values from an earlier evaluation out of this result.
        attItemValues = new LinkedList<>();
        // Card mode processes one detail package over all records. Reason mode adds items from
        // every reason package to the same list, so one call can yield several values.
        if (isLimitByCard) {
            adConfigDetailPackage = adConfigPackage.getAdConfigByCardPackage();
            initAttItemValue(true);
        } else {
            List<AdConfigDetailPackage> adConfigByReasonPackageList = adConfigPackage.getAdConfigByReasonPackageList();
            for (AdConfigDetailPackage detailPackage:adConfigByReasonPackageList){
                adConfigDetailPackage = detailPackage;
                initAttItemValue(false);
            }
        }

        // The list is empty when every detail has both item ids at 0, when all counts are zero, or
        // when no item spec is found for the chain date.
        if (CollectionUtils.isEmpty(attItemValues)){
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, "count limit set no config attitem or not exists card."));
        }
        return TieDataResultStd.success(attItemValues);
    }


    private void initAttItemValue(boolean isLimitByCard) {
        // With both the normal and the above item id at 0, there is nothing to emit, so the detail
        // is skipped.
        if (adConfigDetailPackage.getAttItemId() == 0 && adConfigDetailPackage.getAboveAttItemId() == 0) {
            return;
        }
        boolean allowAbove = adConfigDetailPackage.isAllowAbove();
        // Only records on the chain date are counted. In reason mode they are further restricted
        // to the detail's reason id.
        List<AdCalcData> adCalcDataList = punchCardDataMap.get(chainDate);
        if(CollectionUtils.isNotEmpty(adCalcDataList) && !isLimitByCard){
            long reasonId = adConfigDetailPackage.getReasonId();
            adCalcDataList = adCalcDataList.stream().filter(item -> item.getApplyReasonId() == reasonId).collect(Collectors.toList());
        }
        int applyCount;
        int aboveApplyCount;
        // With no matching records, both counts are zero, so no value is added for this detail.
        if (CollectionUtils.isEmpty(adCalcDataList)) {
            applyCount = 0;
            aboveApplyCount = 0;
        } else {
            Tuple<Integer, Integer> applyCountTuple = getApplyCount(adCalcDataList, isLimitByCard);
            applyCount = applyCountTuple.getKey();
            aboveApplyCount = applyCountTuple.getValue();
        }
        if (applyCount > 0) {
            // The item spec is looked up by bid as of the chain date. If it is missing, the value
            // is skipped without any message.
            AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(adConfigDetailPackage.getAttItemId(), chainDate);
            if (attItemSpec != null) {
                AttItemInstance attItemInstance = new AttItemInstance(attItemSpec, BigDecimal.valueOf(applyCount));
                attItemValues.add(buildAttItemValue(attItemInstance));
            }
        }

        // Above-limit records produce a separate item value, using the above item id and the same
        // chain-date lookup.
        if (allowAbove && aboveApplyCount > 0) {
            AttItemSpec aboveAttItemSpec = attItemSpecData.getByBidAndDate(adConfigDetailPackage.getAboveAttItemId(), chainDate);
            if (aboveAttItemSpec != null) {
                AttItemInstance aboveAttItemInstance = new AttItemInstance(aboveAttItemSpec, BigDecimal.valueOf(aboveApplyCount));
                attItemValues.add(buildAttItemValue(aboveAttItemInstance));
            }
        }
    }

    /**
     * Counts earlier records in the window from the time scope's begin date (inclusive) to the
     * chain date (exclusive). It then splits today's records between the remaining quota and the
     * excess. Example with allowAbove: count 3, history 2 and 4 records today give min(1, 4) = 1
     * within the limit and 3 above it. History of 5 gives 0 and 4. Without allowAbove, all 4 count
     * as within the limit.
     */
    private Tuple<Integer, Integer> getApplyCount(List<AdCalcData> adCalcDataList, boolean isLimitByCard) {
        boolean allowAbove = adConfigDetailPackage.isAllowAbove();
        String timeScope = adConfigDetailPackage.getTimeScope();
        Tuple<LocalDate, LocalDate> timeScopeRange = AdEntityUtils.getTimeScopeRange(timeScope, context.getAttPersonId(), context.getChainDate(), attPeriodTable);
        int count = adConfigDetailPackage.getCount();
        int hisApplyCount = 0;
        LocalDate beginDate = timeScopeRange.getKey();
        if (isLimitByCard) {
            // Card mode sums the size of every earlier day's record list, regardless of reason.
            hisApplyCount = punchCardDataMap.entrySet().stream().filter(item -> item.getKey().compareTo(beginDate) >= 0 && item.getKey().compareTo(chainDate) < 0).mapToInt(item->item.getValue().size()).sum();
        } else {
            long reasonId = adConfigDetailPackage.getReasonId();
            for (Map.Entry<LocalDate, List<AdCalcData>> entry : punchCardDataMap.entrySet()) {
                if (entry.getKey().compareTo(beginDate) >= 0 && entry.getKey().compareTo(chainDate) < 0) {
                    // Reason mode counts only earlier records whose reason id matches. The long
                    // count is narrowed to int by the compound assignment.
                    hisApplyCount += entry.getValue().stream().filter(item -> item.getApplyReasonId() == reasonId).count();
                }
            }
        }

        int applyCount;
        int aboveApplyCount;
        int size = adCalcDataList.size();
        if (allowAbove) {
            // Once history has reached the limit, every record today counts as above the limit.
            if (hisApplyCount >= count) {
                applyCount = 0;
                aboveApplyCount = size;
            } else {
                applyCount = Math.min(count - hisApplyCount, size);
                aboveApplyCount = size - applyCount;
            }
        } else {
            applyCount = size;
            aboveApplyCount = 0;
        }

        return new Tuple<>(applyCount, aboveApplyCount);
    }

    private AttItemValue buildAttItemValue(AttItemInstance attItemInstance) {
        // The evaluation rule pairs the package id with "wtp_countset". Parent nodes are empty,
        // and the whole configuration package is recorded as the matched rule.
        return AttItemValue.builder().attItemInstance(attItemInstance).evaluationRule(EvaluationRuleModel.of(adConfigPackage.getId(), "wtp_countset")).parentDataNodes(Collections.emptyList()).matchedRule(adConfigPackage).build();
    }
}
