/*
 * Works out how a quota cycle is shared or inherited when a person's attendance file changes
 * management organisation inside one cycle, and produces settlement data when a detail line is
 * closed out. crossBoConVersion returns a proportion factor. In the carry-down mode it calls
 * handleInhritDetail, which reads the previous file's line details from the line-scoped context
 * cache and from the QT_POOL holder, then hands them to handleSettlementDetail and
 * handleCrossBoCdDetail. Those two rebuild the current file's detail lines, reusing an existing
 * line when its detail source id matches the previous line's bid, and store the results in context
 * variables keyed by file, quota type and period. The two genSettlement overloads turn one detail
 * into a QUIT_SETTLEMENT item value plus zero-valued available and overdraw-available nodes. They
 * then zero the detail's usable and can-be-overdrawn amounts and mark it settled.
 */
package kd.wtc.wtes.business.quota.util;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCrossMangOrgEnum;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
* @Description : 管理组织跨期
 */
public class QuotaCrossManageOrgUtils {

    /**
     * Shared logger; it also guards the debug dump of the cycle rest object in handleInhritDetail.
     */
    private static final Log LOG = LogFactory.getLog(QuotaCrossManageOrgUtils.class);

    /**
     * Returns the factor applied to the current file segment, chosen by the generation config's
     * cross-management-org mode. The no-split mode gives one and the day mode gives the share of
     * cycle days the file covers. The carry-down mode gives one when there is no previous file,
     * and the day share when inheritance is not possible. It gives null once the previous file's
     * details were inherited into quotaAttItemValues and the context cache. Any other mode also
     * yields null, so callers must handle a null result.
     */
    public static BigDecimal crossBoConVersion(QuotaContextStd context, QTGenConfig qtGenConfig, QTCalRule qtCalRule, List<QuotaAttItemValue> quotaAttItemValues){
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // The cycle bounds come from the context's cycle rest object; the file's own dates are
        // clamped into them below so the file span used for the day share stays inside the cycle.
        Date cycStartDate = context.getCircleRestVo().getStartDate();
        //  配置的周期结束时间为考勤档案的实际结束时间；考勤档案的实际结束时间的计算是以月度来的，需要去比较周期的结束时间,只取小的
        Date cycEndDate = context.getCircleRestVo().getEndDate() ;

        //  对考勤档案的开始时间和结束时间也做下判断如果在月度的范围失效了，就取月度内的
        Date boStartDate = attFileModel.getStartDateTime().compareTo(cycStartDate) < 0 ? cycStartDate :attFileModel.getStartDateTime();
        // Example: with a cycle of Jan 1 to Jan 31 and a file from Dec 15 to Jan 20, the start is
        // raised to Jan 1 and the end stays Jan 20. A file ending Feb 10 would instead be cut back
        // to Jan 31.
        Date boEndDate = attFileModel.getEndDateTime().compareTo( cycEndDate ) < 0 ? attFileModel.getEndDateTime() : cycEndDate;

        // The mode is compared by calling equals on each enum's type value, so a null mode matches
        // none of the branches and falls through to the null return.
        if(QTCrossMangOrgEnum.CROSS_NONE.type.equals(qtGenConfig.getCrossMangOrg() )){
            return BigDecimal.ONE;
        }else if(QTCrossMangOrgEnum.CROSS_DAY.type.equals(qtGenConfig.getCrossMangOrg() )){
            // Both spans are counted inclusively by adding one to the daysBetween result. Example:
            // if daysBetween gives 30 for a Jan 1 to Jan 31 cycle and 19 for a Jan 12 to Jan 31
            // file span, the counts become 31 and 20. The factor is then 20 divided by 31, rounded
            // half-up to six places: 0.645161.
            int days  =WTCDateUtils.daysBetween(cycStartDate,cycEndDate );
            days++;
            int boDays = WTCDateUtils.daysBetween(boStartDate,boEndDate);
            boDays++;
            return BigDecimal.valueOf(boDays).divide(BigDecimal.valueOf(days),6, RoundingMode.HALF_UP);

        }else if(QTCrossMangOrgEnum.CROSS_CARYY_DOWN.type.equals(qtGenConfig.getCrossMangOrg() )) {
            // 是否需要跟前一个BO拿数据
            if (context.getCircleRestVo().getPreAttFileBoId() == null || context.getCircleRestVo().getPreAttFileBoId() == 0){

                // Without a previous file id there is nothing to inherit, so the full quota factor
                // applies.
                return BigDecimal.ONE;
            }else {
                // handleInhritDetail fills quotaAttItemValues and the line cache as a side effect.
                // Given the check above, it reports false only when the previous cycle set id is
                // null or zero, and then the day share is used instead.
                boolean isCountResultVer = handleInhritDetail(context, qtGenConfig, qtCalRule,quotaAttItemValues);
                if (!isCountResultVer){
                    // 无法从前一个BO继承时按档案在周期内的天数折算
                    int days  =WTCDateUtils.daysBetween(cycStartDate,cycEndDate );
                    days++;
                    int boDays = WTCDateUtils.daysBetween(boStartDate,boEndDate);
                    boDays++;
                    return BigDecimal.valueOf(boDays).divide(BigDecimal.valueOf(days),6, RoundingMode.HALF_UP);
                }
            }
        }
        // Reached after a successful inheritance in carry-down mode, or for an unrecognised mode.
        return null;
    }

    /**
     * True when the cycle rest object names a previous or a next file, with null and zero both
     * meaning no file; a segment with either neighbour counts as cross-file.
     */
    public static boolean isCrossBo(QuotaContextStd context){
        Long preAttFileBoId = context.getCircleRestVo().getPreAttFileBoId();
        Long nextAttFileBoId = context.getCircleRestVo().getNextAttFileBoId();

        if ((preAttFileBoId != null && preAttFileBoId != 0) || (nextAttFileBoId != null && nextAttFileBoId != 0)){
            return true;
        }
        return false;
    }

    /**
     * Inherits the previous file's quota details into the current file segment. It needs both a
     * previous file id and a previous cycle set id, and returns false without doing anything when
     * either is null or zero. Past those checks it always returns true, even when no previous
     * details are found.
     */
    private static boolean handleInhritDetail(QuotaContextStd context, QTGenConfig qtGenConfig, QTCalRule qtCalRule, List<QuotaAttItemValue> quotaAttItemValues) {

        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);

        //获取上个档案id，月度id，期间号
        Long preBoId = context.getCircleRestVo().getPreAttFileBoId();
        if (preBoId == null || preBoId == 0) {
            return false;
        }
        Long preCycSet = context.getCircleRestVo().getPreCycSetId();
        if (preCycSet == null || preCycSet == 0){
            return false;
        }
        Integer prePeriodNum = context.getCircleRestVo().getPreIndex();

        if(LOG.isDebugEnabled()){
            LOG.debug("QuotaCrossManageOrgUtils restVo {}", JSON.toJSONString(context.getCircleRestVo()));


        }
        // The key addresses the lines cached for the previous file in the previous cycle set and
        // period under the current quota type. updateAndSetLineCache builds the same key shape for
        // the current file, which is how one segment's output becomes the next segment's input.
        String preKey = DetailLogicKey.getIndexKey(preBoId, context.getQuotaTypeId(),preCycSet, prePeriodNum);
        List<QTLineDetail> curOldQtDetails = new ArrayList<>();
        List<QTLineDetail> curOldCdQtDetails = new ArrayList<>();
        List<QTLineDetail> preBoQtLineDetails = new ArrayList<>();

        // The adjoining-file details are copied into a fresh list, so adding the settlement-cache
        // entries below does not change the cached list itself.
        List<QTLineDetail> preBoAdjoinQtLineDetails = (List<QTLineDetail>) context.getVariable(preKey, VScope.LINE);
        //在该期间内如果没有跨期，则preBoQtLineDetails为空
        if(CollectionUtils.isNotEmpty(preBoAdjoinQtLineDetails)){
            preBoQtLineDetails.addAll(preBoAdjoinQtLineDetails);
        }

        //缓存中存放的 prekey 包含几个含义：1. 周期段内相邻档案；2.周期段内相邻档案紧挨的期间；3.紧邻周期段内相邻的档案，相邻的期间。
        //此时 3 不是跨月时需要的数据，加上后保留就不再考虑老月度中是否含有结果的问题
        String settlementKey = QuotaContextUtil.getSettlementKey(preBoId, context.getQuotaTypeId());
        // Details cached under the previous file's settlement key are merged in as well, so
        // settlement input covers both sources; the carry-down step further down uses only the
        // adjoining-file list.
        List<QTLineDetail> prePreBoLineDetails = (List<QTLineDetail>) context.getVariable(settlementKey, VScope.LINE);
        if(CollectionUtils.isNotEmpty(prePreBoLineDetails)){
            preBoQtLineDetails.addAll(prePreBoLineDetails);
        }

        // The pool holds lines already produced for the current file, period index and quota type.
        // Only lines in the configured cycle set are sorted here into earlier settlement lines and
        // earlier carry-down lines, so they can be reused rather than duplicated.
        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
        boolean isExistenceCross = false; //是否存在跨月的数据（是否已经有本档案跨月带出的额度，因为时间相同，所以不存在部分不相同的情况，都有或都没有）
        if (qtPoolHolder != null) {
            //获取当前档案是否已经有结果带出的detail
            List<QTLineDetail> allQTLineDetails = qtPoolHolder.getQtPoolByFileBoId(attFileModel.getBid(),context.getCircleRestVo().getIndex(),qtGenConfig.getQtType().getId());
            for (QTLineDetail qtLineDetail : allQTLineDetails) {
                // Lines from other sources or other cycle sets are ignored; isExistenceCross
                // becomes true as soon as one settlement-sourced line is found.
                if (qtLineDetail.getpCycleId() == qtGenConfig.getCycSet() && QuotaDetailType.BO_SETTLEMENT.getCode().equals(qtLineDetail.getSource()) ) {
                    curOldQtDetails.add(qtLineDetail);
                      isExistenceCross = true;
                } else if (qtLineDetail.getpCycleId() == qtGenConfig.getCycSet() && QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(qtLineDetail.getSource())){
                    // 获取之前的跨期周期结转数据
                    curOldCdQtDetails.add(qtLineDetail);
                }
            }
        }
        //存在数据才去生成
        if (!WTCCollections.isEmpty(preBoQtLineDetails)) {
            // Carry-down-sourced lines are dropped before settlement because handleCrossBoCdDetail
            // handles them separately.
            List<QTLineDetail> perBoList = preBoQtLineDetails.stream().filter(dt->(!QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(dt.getSource()))).collect(Collectors.toList());
            // Passing curOldQtDetails lets handleSettlementDetail reuse the line objects produced
            // by an earlier run for the same previous lines.
            handleSettlementDetail(perBoList, qtCalRule ,context,attFileModel ,qtGenConfig,quotaAttItemValues,curOldQtDetails);

        } else if (isExistenceCross && WTCCollections.isNotEmpty(qtGenConfig.getQtGenConfigEntries())) {
            //之前存在跨月数据，当前期间数据不存在时，构造空的详情，刷掉重算之前的错误数据
            QuotaContextUtil.setEmptyDetailLineCache(attFileModel.getBid(), context, qtCalRule, qtGenConfig.getQtGenConfigEntries().get(0));
        }

        // Carry-down is driven only by the adjoining-file list, not by the settlement-cache list,
        // and it runs whether or not the settlement step ran.
        if (!WTCCollections.isEmpty(preBoAdjoinQtLineDetails)){
            // Keeps lines with business status "0" or a period carry-down source;
            // handleCrossBoCdDetail then keeps only those with a non-zero carried-down value.
            List<QTLineDetail> effecteOrBoCdLinDetails = preBoAdjoinQtLineDetails
                    .stream()
                    .filter(dt -> "0".equals(dt.getBusstatus())
                            || QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(dt.getSource()))
                    .collect(Collectors.toList());

            handleCrossBoCdDetail(effecteOrBoCdLinDetails,context,attFileModel,qtGenConfig,curOldCdQtDetails);
        }

        return true;
    }

    /**
     * Builds BO_PERIOD_CARRY_DOWN lines for the current file from the previous file's carried-down
     * amounts. They are stored under the cross carry-down key for this file, quota type and
     * period. When the filtered list is empty nothing is set, so the key keeps whatever it held.
     */
    private static void handleCrossBoCdDetail(List<QTLineDetail> preBoQtLineDetails, QuotaContextStd context
                                              ,AttFileModel attFileModel, QTGenConfig qtGenConfig,List<QTLineDetail> curOldCdQtDetails){
        // The file's own start date, not clamped to the cycle, decides whether this segment is the
        // first one in the cycle.
        Date boStartDate = attFileModel.getStartDateTime();

        List<QTLineDetail> curCdQtDetails = new ArrayList<>();

        // Earlier carry-down lines are indexed by detail source id, which is the bid of the
        // previous-file line they came from; if several share a source id, the first one wins.
        Map<Long, QTLineDetail> oldCdQtLineDetailMap = new HashMap<>();
        if (!WTCCollections.isEmpty(curOldCdQtDetails)){
            oldCdQtLineDetailMap = curOldCdQtDetails.stream().collect(Collectors.groupingBy(QTLineDetail::getDetailSourceId,Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        }
        //存在数据且非粒度周期第一期
        if (boStartDate.compareTo(context.getCircleRestVo().getStartDate()) != 0 && !WTCCollections.isEmpty(preBoQtLineDetails)){

            // Runs only when the file does not start on the cycle start date. Lines with a zero
            // carried-down value, or with a business area or department vest type, are left out.
            // Example: a previous line with carried-down 3 and another vest type is kept, while
            // one with carried-down 0 is dropped.
            curCdQtDetails.addAll(preBoQtLineDetails.stream().filter(dt->BigDecimal.ZERO.compareTo(dt.getCarryDownedValue()) != 0 ).filter(dt->(!VestTypeEnum.BUSINESS_AREA.getCode().equals(dt.getVestType())
                    && !VestTypeEnum.DEPART.getCode().equals(dt.getVestType()))).collect(Collectors.toList()));;

        }
        if (WTCCollections.isEmpty(curCdQtDetails)){
            return;
        }
        // One fresh id is drawn per line, so ids[index] lines up with the index in curCdQtDetails.
        long[] ids = IDService.get().genLongIds(curCdQtDetails.size());
        List<QTLineDetail> qtLineDetails = Lists.newArrayListWithCapacity(curCdQtDetails.size());

        for (int index = 0; index < curCdQtDetails.size(); index++) {
            QTLineDetail qtLineDetail = curCdQtDetails.get(index);
            // A match reuses the earlier line object, so its create time survives while its id,
            // owner and amounts are overwritten below.
            QTLineDetail newCdQtLineDetail = oldCdQtLineDetailMap.get(qtLineDetail.getBid());
            newCdQtLineDetail = newCdQtLineDetail == null ? new QTLineDetail() : newCdQtLineDetail;

            Date createTime = newCdQtLineDetail.getCreateTime();
            if (createTime == null) {
                newCdQtLineDetail.setCreateTime(new Date());
            }
            // Runs before setId below, so for a reused line it sees the id from the earlier run.
            newCdQtLineDetail.rememberOriginalId();
            // 可生成、可透支均记录原值，因后续粒度周期处理时需要判断当前额度明细有无因封存失效造成需要生成的数据
            QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(newCdQtLineDetail);
            newCdQtLineDetail.setId(ids[index]);
            newCdQtLineDetail.setAttFileBoId(attFileModel.getBid());
            newCdQtLineDetail.setOrgId(attFileModel.getOrgId());
            newCdQtLineDetail.setAttFileVid(attFileModel.getId());
            newCdQtLineDetail.setQtTypeId(context.getQuotaTypeId());
            // Cycle set and period come from the current cycle rest object, which ties the line to
            // this segment rather than to the previous file's period.
            newCdQtLineDetail.setpCycleId(context.getCircleRestVo().getCycSetId());
            newCdQtLineDetail.setPeriodNum(context.getCircleRestVo().getIndex());
            newCdQtLineDetail.setSource(QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode());
            // The previous line's carry-down window becomes this line's use window.
            newCdQtLineDetail.setUseEndDate(qtLineDetail.getCarryDownedend());
            newCdQtLineDetail.setUseStartDate(qtLineDetail.getCarryDownedStart());
            newCdQtLineDetail.setGenStartDate(qtLineDetail.getGenStartDate());
            newCdQtLineDetail.setGenEndDate(qtLineDetail.getGenEndDate());
            newCdQtLineDetail.setCarryDownedValue(qtLineDetail.getCarryDownedValue());
            newCdQtLineDetail.setCarryDownedValueId(qtLineDetail.getCarryDownedValueId());

            newCdQtLineDetail.setGenValue(qtLineDetail.getGenValue());
            newCdQtLineDetail.setOwnValue(qtLineDetail.getOwnValue());
            // A zero can-be-overdrawn value is not copied. A reused line then keeps whatever value
            // it holds after rememberOldReferAndClearNoGenValue, and a new line keeps its default.
            if( BigDecimal.ZERO.compareTo(qtLineDetail.getCanBeOdValue()) != 0){
                newCdQtLineDetail.setCanBeOdValue(qtLineDetail.getCanBeOdValue());
            }

            // The previous line's bid becomes the detail source id, which is the key the lookup
            // above matches on in later runs.
            newCdQtLineDetail.setDetailSourceId(qtLineDetail.getBid());
            newCdQtLineDetail.setBusstatus("1");

            qtLineDetails.add(newCdQtLineDetail);
        }
        String corssCarryDownKey = QuotaContextUtil.getCrossCarryDwon(attFileModel.getBid(),context.getQuotaTypeId(), context.getCircleRestVo().getIndex());
        // The list is set in line scope under a key built from file bid, quota type and period
        // index.
        context.setVariable(corssCarryDownKey, qtLineDetails, VScope.LINE);
    }

    // 初始化的周期数据，需要跟前一段BO拿数据，生成结算数据，未当期使用，
    private static void handleSettlementDetail(List<QTLineDetail> preBoQtLineDetails, QTCalRule qtCalRule, QuotaContextStd context,AttFileModel attFileModel,  QTGenConfig qtGenConfig,
                                               List<QuotaAttItemValue> quotaAttItemValues, List<QTLineDetail> curOldQtDetails){
        // Turns the previous file's remaining balance into BO_SETTLEMENT lines for the current
        // file and adds matching item values to quotaAttItemValues. The chain date is the version
        // date for the overdraw rule and the result item, and the org end day of each generated
        // item.
        LocalDate endDate = context.getChainDate();
        Date boStartDate = attFileModel.getStartDateTime();
        // preBoEndDate is the day before the current file starts, taken as the previous file's
        // last day. Example: a file starting Mar 16 gives Mar 15, so a previous line whose use
        // ends Mar 14 is filtered out below.
        Date preBoEndDate = WTCDateUtils.addDays(boStartDate,-1);
        //获取透支配置，决定是否将未当期使用做可透支
        QTOverDraw qtOverConfig = null;
        // With no overdraw version, carried can-be-overdrawn amounts neither admit a line nor get
        // copied onto it.
        if (qtCalRule.getOverDraw() != null) {
            qtOverConfig = (QTOverDraw) qtCalRule.getOverDraw().getVersionByDate(context.getChainDate());
        }
        //获取产生规则配置 考勤项目与考勤规则
        List<QTGenConfigEntry> entries = qtGenConfig.getQtGenConfigEntries();
        // Returning here with no entries also skips the empty-cache step at the end.
        if (WTCCollections.isEmpty(entries)) {
            return;
        }
        //获取考勤项目
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        //构建一个结算进项目的
        Long attItemId = entries.get(0).getResultAttItem();
        // The result item of the first generation entry is used for every generated line; later
        // entries are not read.
        AttItemSpec starAttItemSpec = attItemSpecData.getByBidAndDate(attItemId, endDate);

        //定义当期的需要结余的明细 这里从前一段BO中获取
        List<QTLineDetail> curQtDetails = new ArrayList<>();
        if (!WTCCollections.isEmpty(preBoQtLineDetails)) {
            // A line passes if its settlement value is zero or more, or if it has a positive
            // carried can-be-overdrawn value while an overdraw version exists and its settlement
            // value id is non-zero (&& binds before ||). It must also have zero carried-down and
            // past values and a use end on or after preBoEndDate. Example: settlement -2 with
            // carried can-be-overdrawn 4 passes when overdraw is on and the id is set; the same
            // line with carried-down 1 does not.
            QTOverDraw finalQtOverConfig = qtOverConfig;

            // 结算值大于等于0或存在未当期可透支，周期结转值与过期值必须为0，前一个段最后一天之前失效的数据不需要进行处理
            curQtDetails.addAll(preBoQtLineDetails.stream().filter(dt -> (BigDecimal.ZERO.compareTo(dt.getSettlementValue()) <= 0 || BigDecimal.ZERO.compareTo(dt.getCdCanBeOdValue()) < 0 && finalQtOverConfig != null && dt.getSettlementValueId() != 0))
                    .filter(dt-> BigDecimal.ZERO.compareTo(dt.getCarryDownedValue()) == 0 && BigDecimal.ZERO.compareTo(dt.getPastValue()) == 0)
                    .filter(dt ->dt.getUseEndDate().compareTo(preBoEndDate) >= 0)
                    .collect(Collectors.toList()));
        }
        // Earlier settlement lines of this file, keyed by the previous-file bid they were built
        // from; the first one wins on duplicates.
        Map<Long, QTLineDetail> oldQtLineDetailMap = new HashMap<>();
        if (!WTCCollections.isEmpty(curOldQtDetails)) {
            oldQtLineDetailMap = curOldQtDetails.stream().collect(Collectors.groupingBy(QTLineDetail::getDetailSourceId, Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        }

        // The returned list is the instance held in the context cache, so appending to it below
        // publishes the new lines without another setVariable.
        List<QTLineDetail> qtLineDetails = updateAndSetLineCache(attFileModel, qtGenConfig, context);

        //合计结果来自多个BO的结算值
        if (!WTCCollections.isEmpty(curQtDetails)) {
            // Ids are drawn for every candidate, including ones skipped below, so ids[index] stays
            // aligned with the candidate index.
            long[] ids = IDService.get().genLongIds(curQtDetails.size());

            for (int index = 0; index < curQtDetails.size(); index++) {
                QTLineDetail qtLineDetail = curQtDetails.get(index);
                // Manual grants with every amount at zero produce no line and no item value.
                if (isZeroManueDetail(qtLineDetail)) {
                    continue;
                }

                // Reusing the earlier object keeps its create time and replaces its id, owner,
                // dates and amounts.
                QTLineDetail newQtLineDetail = oldQtLineDetailMap.get(qtLineDetail.getBid());

                newQtLineDetail = newQtLineDetail == null ? new QTLineDetail() : newQtLineDetail;
                Date createTime = newQtLineDetail.getCreateTime();
                if (createTime == null) {
                    newQtLineDetail.setCreateTime(new Date());
                }
                newQtLineDetail.rememberOriginalId();
                // 可生成、可透支均记录原值，因后续粒度周期处理时需要判断当前额度明细有无因封存失效造成需要生成的数据
                QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(newQtLineDetail);
                newQtLineDetail.setId(ids[index]);
                newQtLineDetail.setAttFileBoId(attFileModel.getBid());
                newQtLineDetail.setOrgId(attFileModel.getOrgId());
                newQtLineDetail.setAttFileVid(attFileModel.getId());
                newQtLineDetail.setQtTypeId(context.getQuotaTypeId());
                newQtLineDetail.setpCycleId(context.getCircleRestVo().getCycSetId());
                newQtLineDetail.setPeriodNum(context.getCircleRestVo().getIndex());
                newQtLineDetail.setSource(QuotaDetailType.BO_SETTLEMENT.getCode());
                newQtLineDetail.setUseEndDate(qtLineDetail.getUseEndDate());
                newQtLineDetail.setUseStartDate(qtLineDetail.getUseStartDate());

                newQtLineDetail.setGenStartDate(qtLineDetail.getGenStartDate());
                newQtLineDetail.setGenEndDate(qtLineDetail.getGenEndDate());

                //结算值
                BigDecimal genvalue = BigDecimal.ZERO;
                // Example: settlement 5 with an effective status gives a gen and own value of 5,
                // while the same line in lose-effect status gives 0. A settlement of 0 gives 0
                // either way.
                if (BigDecimal.ZERO.compareTo(qtLineDetail.getSettlementValue()) != 0){
                    genvalue = QuotaAttItemStatus.LOSE_EFFECT.getCode().equals(qtLineDetail.getBusstatus()) ? BigDecimal.ZERO : qtLineDetail.getSettlementValue();
                }
                newQtLineDetail.setGenValue( genvalue );
                newQtLineDetail.setOwnValue( genvalue );

                // The carried can-be-overdrawn amount lands in the can-be-overdrawn field only
                // when an overdraw version exists and the amount is non-zero; lose-effect lines
                // get zero here too.
                if (qtOverConfig != null && BigDecimal.ZERO.compareTo(qtLineDetail.getCdCanBeOdValue()) != 0){
                    BigDecimal value = QuotaAttItemStatus.LOSE_EFFECT.getCode().equals(qtLineDetail.getBusstatus()) ? BigDecimal.ZERO : qtLineDetail.getCdCanBeOdValue();
                    newQtLineDetail.setCanBeOdValue(value); // 未当期使用的可透支放在可透支字段上面,等待BO结算
                }

                newQtLineDetail.setDetailSourceId(qtLineDetail.getBid());
                // The item value takes the generated gen value and the first entry's result item,
                // so its unit follows that item; it is typed STANDARD with a BO_SETTLEMENT source.
                QuotaAttItemInstance starQuotaAttItemInstance = new QuotaAttItemInstance(newQtLineDetail.getBid(), starAttItemSpec, newQtLineDetail.getGenValue(), AttitemUnitEnum.of(starAttItemSpec.getUnit()), QuotaAttItemType.STANDARD,
                        QuotaDetailType.BO_SETTLEMENT, qtGenConfig.getQtType().getId(), qtGenConfig.getCycSet(), context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate());
                starQuotaAttItemInstance.setGenEndDate(newQtLineDetail.getGenEndDate());
                starQuotaAttItemInstance.setGenStartDate(newQtLineDetail.getGenStartDate());
                starQuotaAttItemInstance.setOrgEndDay(endDate);
                starQuotaAttItemInstance.setAttFileBoId(newQtLineDetail.getAttFileBoId());
                starQuotaAttItemInstance.setAttFileVId(newQtLineDetail.getAttFileVid());
                QuotaAttItemValue starAttItemValue = QuotaAttItemValue.builder().attItemInstance(starQuotaAttItemInstance).build();
                starAttItemValue.setMatchedRule(qtCalRule);
                starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtGenConfig.getId(), "wtp_qtgenconfig"));
                starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtGenConfig.getCycSet(), "wtbd_cycset"));

                // Added to the caller's list, which is the same list crossBoConVersion received.
                quotaAttItemValues.add(starAttItemValue);
                // Maps this line's bid to the first generation entry on the config.
                qtGenConfig.putQtGenCfEntryByDetail(newQtLineDetail.getBid(), entries.get(0));
                qtLineDetails.add(newQtLineDetail);
            }
        }

        // The emptiness test covers the caller's whole list, so values already in it suppress the
        // empty-cache step even when no line was generated here.
        if (!WTCCollections.isEmpty(preBoQtLineDetails) && WTCCollections.isEmpty(quotaAttItemValues)) {
            //之前存在跨月数据，当前期间 构造空的详情，刷掉重算之前的错误数据
            QuotaContextUtil.setEmptyDetailLineCache(attFileModel.getBid(), context, qtCalRule, entries.get(0));
        }

    }

    /**
     * True only for a MANUAL_GIVE line whose usable, past, carried-down, settlement and carried
     * can-be-overdrawn values are all zero; any other source returns false at once.
     */
    private static boolean isZeroManueDetail(QTLineDetail qtLineDetail){
        if (!QuotaDetailType.MANUAL_GIVE.getCode().equals(qtLineDetail.getSource())) {
            return false;
        }
        return BigDecimal.ZERO.compareTo(qtLineDetail.getUsableValue()) == 0
                && BigDecimal.ZERO.compareTo(qtLineDetail.getPastValue()) == 0
                && BigDecimal.ZERO.compareTo(qtLineDetail.getCarryDownedValue()) == 0
                && BigDecimal.ZERO.compareTo(qtLineDetail.getSettlementValue()) == 0
                && BigDecimal.ZERO.compareTo(qtLineDetail.getCdCanBeOdValue()) == 0;
    }


    /**
     * Gets or creates the current file's line list under the same key shape used for the previous
     * file in handleInhritDetail. A new empty list is stored in line scope before being returned,
     * so callers always receive the cached instance.
     */
    private static List<QTLineDetail> updateAndSetLineCache(AttFileModel attFileModel, QTGenConfig qtGenConfig, QuotaContextStd context) {

        // The period index must be non-null, since intValue unboxes it.
        String qtLineKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), qtGenConfig.getQtType().getId(), qtGenConfig.getCycSet(), context.getCircleRestVo().getIndex().intValue());
        List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) context.getVariable(qtLineKey, VScope.LINE);

        if (qtLineDetails == null) {
            qtLineDetails = new ArrayList<>();
            context.setVariable(qtLineKey, qtLineDetails, VScope.LINE);
        }
        return qtLineDetails;
    }

    /**
     * Settles one item value when the rule, its carry-down and generation config, their versions
     * at the instance's org end day and the settlement item spec are all found. If the value is
     * not negative, it adds a QUIT_SETTLEMENT value carrying the whole amount and a zero AVAILABLE
     * value, then clears the matching cached detail. It also adds a zero OVERDRAW_AVAILABLE value
     * when canBeOdStd has an instance. Each missing piece is logged as a warning and ends the
     * method with nothing added.
     */
    public static void genSettlement(QuotaAttItemValueStd attItemValueStd, List<QuotaAttItemValue> quotaDataNodeList, QuotaContextStd contextStd,QuotaAttItemValueStd canBeOdStd) {

        QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();

        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        // Key for the current file's cached lines in the instance's cycle and period; the same
        // lines are updated at the end.
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(key, VScope.LINE);


        QTCalRule qtCalRule = (QTCalRule)attItemValueStd.getMatchedRule();
        if (qtCalRule == null || qtCalRule.getCarryDown() == null || qtCalRule.getGenConfig() == null){

            LOG.warn("QTCarryOverEvaluator not found qtCalRule");
            return;
        }

        // Versions are looked up by the instance's org end day, while the settlement item spec
        // below uses the chain date.
        QTGenConfig qtGenConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(instance.getOrgEndDay());
        if (qtGenConfig == null){

            LOG.warn("QTCarryOverEvaluator not found qtGenConfig version");
            return;
        }

        AttItemSpecData attItemSpecData = contextStd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);

        QTCarryDown carryDown = (QTCarryDown) qtCalRule.getCarryDown().getVersionByDate(instance.getOrgEndDay());
        if (carryDown == null){
            LOG.warn("QTCarryOverEvaluator not found carryDown version");
            return;
        }

        long settlementId = carryDown.getSlmentAttItem();
        if (settlementId == 0){
            LOG.warn("QTCarryOverEvaluator not found settlementId ");
            return;
        }

        AttItemSpec slmentAttItemSpec = attItemSpecData.getByBidAndDate(settlementId,contextStd.getChainDate());
        if (null == slmentAttItemSpec){
            LOG.warn("QTCarryOverEvaluator not found slmentAttItemSpec");
            return;
        }

        // The settlement and zero values are all keyed by this detail id, which is also matched
        // against the cached lines at the end.
        long qtDetailId = instance.getQtDetailId(); //具体的detail id
        BigDecimal settlementResult = instance.getItemValue();
        // A negative result ends the method here without a warning and leaves the detail
        // untouched; zero still produces a settlement value.
        if (BigDecimal.ZERO.compareTo( settlementResult ) > 0 ){
            return;

        }

        // The settlement value keeps the instance's source, cycle, period and attribution and is
        // tagged with the settlement vest type.
        QuotaAttItemInstance slemnetInstance = new QuotaAttItemInstance(qtDetailId, slmentAttItemSpec, settlementResult, AttitemUnitEnum.of(slmentAttItemSpec.getUnit()), QuotaAttItemType.QUIT_SETTLEMENT,
                instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum(), instance.getPeriodAttribtion());
        slemnetInstance.setGenStartDate(instance.getGenStartDate());
        slemnetInstance.setGenEndDate(instance.getGenEndDate());
        slemnetInstance.setUseStartDate(instance.getUseStartDate());
        slemnetInstance.setUseEndDate(instance.getUseEndDate());
        slemnetInstance.setOrgEndDay(instance.getOrgEndDay());
        slemnetInstance.setVestType(VestTypeEnum.SETTLEMENT.getCode());
        slemnetInstance.setAttFileVId(instance.getAttFileVId());
        slemnetInstance.setAttFileBoId(instance.getAttFileBoId());
        // 生成结算项目值
        QuotaAttItemValue sdtAttItemValue = QuotaAttItemValue.builder().attItemInstance(slemnetInstance).matchedRule(attItemValueStd.getMatchedRule()).
                evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
        quotaDataNodeList.add(sdtAttItemValue);
        // 生成标准工时项目
        QuotaAttItemInstance stdInstance = new QuotaAttItemInstance(qtDetailId,  instance.getAttItemSpec(),BigDecimal.ZERO, AttitemUnitEnum.of(instance.getAttItemSpec().getUnit()), QuotaAttItemType.AVAILABLE,
                instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum(), instance.getPeriodAttribtion());
        stdInstance.setGenStartDate(instance.getGenStartDate());
        stdInstance.setGenEndDate(instance.getGenEndDate());
        stdInstance.setUseStartDate(instance.getUseStartDate());
        stdInstance.setUseEndDate(instance.getUseEndDate());
        stdInstance.setOrgEndDay(instance.getOrgEndDay());
        stdInstance.setAttFileVId(instance.getAttFileVId());
        stdInstance.setAttFileBoId(instance.getAttFileBoId());

        // 不生成，只用作可生成标准工时依赖
        QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder().attItemInstance(stdInstance).matchedRule(attItemValueStd.getMatchedRule()).parentDataNodes(Collections.singletonList(attItemValueStd)).
                evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
        quotaDataNodeList.add(quotaSdtAttItemValue);
        // 生成结束后不需要关注旧生可生成工时及可透支值

        if (canBeOdStd != null && canBeOdStd.getAttItemInstance() != null) {
            QuotaAttItemInstance canBeOdInstance = canBeOdStd.getAttItemInstance();
            // Built from the overdraw-available instance passed in, using its own item spec and
            // detail id and a value of zero; unlike the other two values, it gets no org end day.
            QuotaAttItemInstance canBeOdstdInstance = new QuotaAttItemInstance(canBeOdInstance.getQtDetailId(), canBeOdInstance.getAttItemSpec(), BigDecimal.ZERO,
                    AttitemUnitEnum.of(canBeOdInstance.getAttItemSpec().getUnit()), QuotaAttItemType.OVERDRAW_AVAILABLE,
                    canBeOdInstance.getSource(), canBeOdInstance.getQttypeId(), canBeOdInstance.getPeriodcircleId(), canBeOdInstance.getPeriodNum(), canBeOdInstance.getPeriodAttribtion());
            canBeOdstdInstance.setGenStartDate(canBeOdInstance.getGenStartDate());
            canBeOdstdInstance.setGenEndDate(canBeOdInstance.getGenEndDate());
            canBeOdstdInstance.setUseStartDate(canBeOdInstance.getUseStartDate());
            canBeOdstdInstance.setUseEndDate(canBeOdInstance.getUseEndDate());
            canBeOdstdInstance.setAttFileBoId(canBeOdInstance.getAttFileBoId());
            canBeOdstdInstance.setAttFileVId(canBeOdInstance.getAttFileVId());

            // 不生成，只用作可生成标准工时依赖
            QuotaAttItemValue canBeOdSdtAttItemValue = QuotaAttItemValue.builder().attItemInstance(canBeOdstdInstance).matchedRule(canBeOdStd.getMatchedRule())
                    .parentDataNodes(Collections.singletonList(canBeOdStd)).
                    evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
            quotaDataNodeList.add(canBeOdSdtAttItemValue);
        }

        // 清空结余当期使用
        if (!CollectionUtils.isEmpty(qtDetails)) {
            // Only lines whose bid equals the detail id change; a null or empty cache skips this
            // step, while the values above stay added.
            qtDetails.forEach(qtLineDetail -> {
                if (qtLineDetail.getBid() == qtDetailId) {
                    // 可结算值赋值
                    if (slemnetInstance != null)
                        qtLineDetail.setSettlementValue(slemnetInstance.getItemValue());

                    qtLineDetail.setUsableValue(BigDecimal.ZERO);
                    // The current can-be-overdrawn amount is moved into the carried field before
                    // the source field is zeroed; swapping these two lines would lose it. Example:
                    // can-be-overdrawn 3 becomes carried 3 and can-be-overdrawn 0, while usable
                    // drops to 0 and settlement becomes the item value.
                    qtLineDetail.setCdCanBeOdValue(qtLineDetail.getCanBeOdValue());
                    qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
                    qtLineDetail.setSettlement(Boolean.TRUE);
                }
            });
        }
    }

    /**
     * Settles a detail line directly, once the rule, carry-down version, settlement item,
     * generation entry and usable item are all found at the chain date. It works out the
     * settlement amount and the carried can-be-overdrawn amount, then adds a QUIT_SETTLEMENT value
     * and a zero AVAILABLE value. A zero OVERDRAW_AVAILABLE value follows when the overdraw rule
     * and its item resolve. Last, it zeroes the line's usable and can-be-overdrawn fields, marks
     * it settled and appends it to needUpdateDetails. Any failed lookup logs a warning and returns
     * with no changes.
     */
    public static void genSettlement(QTLineDetail qtLineDetail, List<QuotaAttItemValue> quotaDataNodeList, QuotaContextStd contextStd, QTCalRule qtCalRule
            , List<QTLineDetail> needUpdateDetails, QTGenConfigEntry qtGenConfigEntry) {

        if (qtCalRule == null) {
            LOG.warn("QTCarryOverEvaluator not found qtCalRule");
            return;
        }

        AttItemSpecData attItemSpecData = contextStd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);

        QTCarryDown carryDown = (QTCarryDown) qtCalRule.getCarryDown().getVersionByDate(contextStd.getChainDate());
        if (carryDown == null) {
            LOG.warn("QTCarryOverEvaluator not found carryDown version");
            return;
        }

        long settlementId = carryDown.getSlmentAttItem();
        if (settlementId == 0) {
            LOG.warn("QTCarryOverEvaluator not found settlementId ");
            return;
        }

        AttItemSpec slmentAttItemSpec = attItemSpecData.getByBidAndDate(settlementId, contextStd.getChainDate());
        if (null == slmentAttItemSpec) {
            LOG.warn("QTCarryOverEvaluator not found slmentAttItemSpec");
            return;
        }
        if (qtGenConfigEntry == null) {
            LOG.warn("QTCarryOverEvaluator not found qtGenConfigEntry");
            return;
        }
        // The zero AVAILABLE value uses the entry's usable item, whereas the other overload reuses
        // the item of the value it settles.
        AttItemSpec stdAttItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getUsableAttItem(), contextStd.getChainDate());
        if (null == stdAttItemSpec) {
            LOG.warn("QTCarryOverEvaluator not found stdAttItemSpec");
            return;
        }
        long qtDetailId = qtLineDetail.getBid(); //具体的detail id
        BigDecimal settlementResult;
        // An already settled line reuses its stored settlement value, so running this again yields
        // the same amount rather than the usable value, which is now zero.
        if (qtLineDetail.isSettlement()) {
            settlementResult = qtLineDetail.getSettlementValue();
        } else {
            // For an unsettled line, the settlement value is taken when usable is zero and
            // settlement is non-zero; otherwise usable is taken. Example: usable 0 and settlement
            // 6 gives 6, usable 4 and settlement 6 gives 4, and both zero gives 0.
            settlementResult = BigDecimal.ZERO.compareTo(qtLineDetail.getUsableValue()) == 0 && BigDecimal.ZERO.compareTo(qtLineDetail.getSettlementValue()) != 0 ? qtLineDetail.getSettlementValue() : qtLineDetail.getUsableValue();
        }
        // A negative amount ends the method without a warning and without touching the line.
        if (BigDecimal.ZERO.compareTo(settlementResult) > 0) {
            return;
        }

        BigDecimal cdCanBeOdValue;
        if (qtLineDetail.isSettlement()) {
            cdCanBeOdValue = qtLineDetail.getCdCanBeOdValue();
        } else {
            // For an unsettled line, the carried value wins only when a settlement id exists,
            // can-be-overdrawn is zero and the carried value is non-zero; otherwise the current
            // can-be-overdrawn value is used. Example: settlement id set, can-be-overdrawn 0 and
            // carried 2 gives 2, while can-be-overdrawn 5 gives 5.
            cdCanBeOdValue = qtLineDetail.getSettlementValueId() != 0 && BigDecimal.ZERO.compareTo(qtLineDetail.getCanBeOdValue()) == 0 && BigDecimal.ZERO.compareTo(qtLineDetail.getCdCanBeOdValue()) != 0
                    ? qtLineDetail.getCdCanBeOdValue() : qtLineDetail.getCanBeOdValue();
        }
        // 结算值可结算、可透支均为0，不生成数据
        if (BigDecimal.ZERO.compareTo(settlementResult) == 0 && BigDecimal.ZERO.compareTo(cdCanBeOdValue) == 0) {
            // When both are zero, nothing is added and the line is not listed for update.
            return;
        }

        // The source type is resolved from the line's source code, and the assign date comes from
        // the current cycle rest object rather than from the line.
        QuotaAttItemInstance slemnetInstance = new QuotaAttItemInstance(qtDetailId, slmentAttItemSpec, settlementResult, AttitemUnitEnum.of(slmentAttItemSpec.getUnit()), QuotaAttItemType.QUIT_SETTLEMENT,
                QuotaDetailType.of(qtLineDetail.getSource()), qtLineDetail.getQtTypeId(), qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), contextStd.getCircleRestVo().getAssignDate());
        slemnetInstance.setGenStartDate(qtLineDetail.getGenStartDate());
        slemnetInstance.setGenEndDate(qtLineDetail.getGenEndDate());
        slemnetInstance.setUseStartDate(qtLineDetail.getUseStartDate());
        slemnetInstance.setUseEndDate(qtLineDetail.getUseEndDate());
        slemnetInstance.setOrgEndDay(contextStd.getChainDate());
        slemnetInstance.setVestType(VestTypeEnum.SETTLEMENT.getCode());
        slemnetInstance.setAttFileVId(qtLineDetail.getAttFileVid());
        slemnetInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
        // 生成结算项目值
        QuotaAttItemValue sdtAttItemValue = QuotaAttItemValue.builder().attItemInstance(slemnetInstance).matchedRule(qtCalRule).
                evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
        quotaDataNodeList.add(sdtAttItemValue);
        // 生成标准工时项目
        QuotaAttItemInstance stdInstance = new QuotaAttItemInstance(qtDetailId, stdAttItemSpec, BigDecimal.ZERO, AttitemUnitEnum.of(stdAttItemSpec.getUnit()), QuotaAttItemType.AVAILABLE,
                QuotaDetailType.of(qtLineDetail.getSource()), qtLineDetail.getQtTypeId(), qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), contextStd.getCircleRestVo().getAssignDate());
        stdInstance.setGenStartDate(qtLineDetail.getGenStartDate());
        stdInstance.setGenEndDate(qtLineDetail.getGenEndDate());
        stdInstance.setUseStartDate(qtLineDetail.getUseStartDate());
        stdInstance.setUseEndDate(qtLineDetail.getUseEndDate());
        stdInstance.setOrgEndDay(contextStd.getChainDate());
        stdInstance.setAttFileVId(qtLineDetail.getAttFileVid());
        stdInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());

        // 不生成，只用作可生成标准工时依赖
        QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder().attItemInstance(stdInstance).matchedRule(qtCalRule).
                evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
        quotaDataNodeList.add(quotaSdtAttItemValue);

        // With no overdraw rule, or no version of it at the chain date, the line is updated and
        // listed without an overdraw-available value.
        if (qtCalRule.getOverDraw() == null || qtCalRule.getOverDraw().getVersionByDate(contextStd.getChainDate()) == null) {
            qtLineDetail.setSettlementValue(slemnetInstance.getItemValue());
            qtLineDetail.setUsableValue(BigDecimal.ZERO);
            qtLineDetail.setCdCanBeOdValue(cdCanBeOdValue);
            qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
            qtLineDetail.setSettlement(Boolean.TRUE);
            needUpdateDetails.add(qtLineDetail);
            return;
        }
        // Looked up again by the same date, so this is the version already found non-null above.
        QTOverDraw qtOverDraw = (QTOverDraw) qtCalRule.getOverDraw().getVersionByDate(contextStd.getChainDate());

        // A missing overdraw item spec takes the same no-overdraw path as above.
        AttItemSpec overAttItemSpec = attItemSpecData.getByBidAndDate(qtOverDraw.getCanOdValue(), contextStd.getChainDate());
        if (null == overAttItemSpec) {
            qtLineDetail.setSettlementValue(slemnetInstance.getItemValue());
            qtLineDetail.setUsableValue(BigDecimal.ZERO);
            qtLineDetail.setCdCanBeOdValue(cdCanBeOdValue);
            qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
            qtLineDetail.setSettlement(Boolean.TRUE);
            needUpdateDetails.add(qtLineDetail);
            return;
        }

        // The zero overdraw-available value is keyed by the line's bid and uses the overdraw
        // rule's can-overdraw item.
        QuotaAttItemInstance canBeOdstdInstance = new QuotaAttItemInstance(qtLineDetail.getBid(), overAttItemSpec,
                BigDecimal.ZERO, AttitemUnitEnum.of(overAttItemSpec.getUnit()), QuotaAttItemType.OVERDRAW_AVAILABLE,
                QuotaDetailType.of(qtLineDetail.getSource()), qtLineDetail.getQtTypeId(), qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), contextStd.getCircleRestVo().getAssignDate());
        canBeOdstdInstance.setGenStartDate(qtLineDetail.getGenStartDate());
        canBeOdstdInstance.setGenEndDate(qtLineDetail.getGenEndDate());
        canBeOdstdInstance.setUseStartDate(qtLineDetail.getUseStartDate());
        canBeOdstdInstance.setUseEndDate(qtLineDetail.getUseEndDate());
        canBeOdstdInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
        canBeOdstdInstance.setAttFileVId(qtLineDetail.getAttFileVid());

        // 不生成，只用作可生成标准工时依赖
        QuotaAttItemValue canBeOdSdtAttItemValue = QuotaAttItemValue.builder().attItemInstance(canBeOdstdInstance).matchedRule(qtCalRule).
                evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
        quotaDataNodeList.add(canBeOdSdtAttItemValue);
        // 清空结余当期使用
        qtLineDetail.setSettlementValue(slemnetInstance.getItemValue());
        // The carried value written here is the computed cdCanBeOdValue; for an already settled
        // line that is its existing carried value, not the current can-be-overdrawn amount.
        qtLineDetail.setUsableValue(BigDecimal.ZERO);
        qtLineDetail.setCdCanBeOdValue(cdCanBeOdValue);
        qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
        qtLineDetail.setSettlement(Boolean.TRUE);

        // Each of the three success paths adds the line to needUpdateDetails exactly once.
        needUpdateDetails.add(qtLineDetail);
    }

}
