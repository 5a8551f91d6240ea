/*
 * Produces the standard quota attendance items for one attendance person and one quota period.
 * doEvaluate finds the quota scheme, rule and calculation rule in effect on the chain date and
 * gets a cross-BO ratio. genByQuotaAttItem then, for fixed quotas, splits the period at admin-org
 * changes through preOrgChangeAttItem and calls genAttItem once per segment. genAttItem builds the
 * condition parameters (age, social work age, company age, workplace, extension values), picks the
 * matching generation entries and any tier crossing at a change date, and produces items through
 * genByFix (a configured value) or genByDy (a summed attendance item times a percent, capped). The
 * steps share line-scope context variables: QTLineDetail lists under the DetailLogicKey index key,
 * a first-miss rule cache and the list of calculated period indexes, plus the detail-bid-to-entry
 * map on the generation config that the final rounding pass reads.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailStandard;
import kd.sdk.wtc.wtes.business.qte.init.model.QuotaGenConditionExt;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonData;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonInfo;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConverTimeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTRoundPriorityEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaChageDay;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.AttRcordSummaryUtils;
import kd.wtc.wtes.business.quota.util.QTConditionsUtils;
import kd.wtc.wtes.business.quota.util.QTGenDateUtils;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaCrossManageOrgUtils;
import kd.wtc.wtes.business.quota.util.QuotaDetailClearUtils;
import kd.wtc.wtes.business.quota.util.QuotaRuleConfigUtils;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 标准定额生成
 *
 */
public class QTStandardDurationEvaluator implements QuotaEvaluatorStd {

    /**
     * Writes debug traces of the employment date, the condition parameters and the number of file
     * versions found in the date range.
     */
    private static final Log logger = LogFactory.getLog(QTStandardDurationEvaluator.class);
    /**
     * Key of the share before the change date in the ratio maps built by genPercent; upateVaule
     * and getPreCrossValue read it.
     */
    private static final String PRE_KEY="pre";
    /**
     * Key of the share from the change date onward in the genPercent ratio maps; its value is one
     * minus the PRE_KEY share.
     */
    private static final String CURR_KEY="curr";
    /**
     * Condition parameter name for social work age, also used as the QuotaChageDay type;
     * convertTypeKey turns it into the key the employee date recorder expects.
     */
    private static final String WORK_AGE = "workage";
    /**
     * Condition parameter name for company age, used the same way as WORK_AGE and mapped by
     * convertTypeKey to the recorder's key.
     */
    private static final String COMPANY_AGE = "companyage";
    /**
     * Rule-source type recorded on each generated item together with the generation config id.
     */
    private static final String WTP_QTGENCONFIG = "wtp_qtgenconfig";
    /**
     * Key in the map returned by preOrgChangeAttItem for the date of the last admin-org change; it
     * is absent when the range holds no change.
     */
    private static final String ORG_CHANG_DATE="orgChangDate";
    /**
     * Key in the map returned by preOrgChangeAttItem for the ratio that applies after the last
     * admin-org change.
     */
    private static final String ORG_AFTER_CONVERT="afterconvert";

    /**
     * The single-argument form passes null for the data nodes; the two-argument form below never
     * reads that parameter.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context,null);
    }
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextstd, List<QuotaDataNodeStd> dataNodes) {
        // The chain date is the reference date used to pick the scheme, rule and generation config
        // versions, and it is the end of the generation range.
        LocalDate endDate = contextstd.getChainDate();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        QTScheme qtScheme = attFileModel.getAttQtPackage(endDate);
        // A missing scheme on the chain date is reported as an INFO exclusion rather than an
        // error, so the person is skipped without failing the run.
        if (qtScheme == null) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString("{}未找到有效定额方案。", "QTStandardDurationEvaluator_3", "wtc-wtes-business",
                            new Object[] {WTCDateUtils.format(endDate)})));
        }
        QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig(contextstd, qtScheme, endDate);
        // A scheme without a rule config is treated as a configuration error and aborts evaluation
        // with an exception.
        if (qtRule == null) {
            throw new KDBizException(ResManager.loadKDString("没有配置规则。", "QTStandardDurationEvaluator_0",
                    "wtc-wtes-business", new Object[0]));
        }
        // The matched rule is stored in line scope under a key built from the attendance file
        // version id; preOrgChangeAttItem stores earlier file versions' rules under the same kind
        // of key.
        String ruleKey = "matchRuleLineVar" + attFileModel.getId();
        contextstd.setVariable(ruleKey,qtRule,VScope.LINE);
        List<QTCalRule> qtCalRules = qtRule.getQtRules();
        // Picks the calculation rule whose generation config, at the chain date, has the quota
        // type being evaluated; a null result ends with an INFO exclusion below.
        QTCalRule qtCalRule = getQTCalRule(qtCalRules, contextstd,endDate);
        if (qtCalRule == null) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString(
                            "未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。",
                            "QTStandardDurationEvaluator_1", "wtc-wtes-business", new Object[0])));
        }
        // The version of the generation config in effect on the chain date drives everything that
        // follows.
        QTGenConfig genConfig =
            (QTGenConfig)qtCalRule.getGenConfig().getVersionByDate(endDate);
        //跨bo数据换算的结果
        List<QuotaAttItemValue> attItemValues = new ArrayList<>(16);
        //跨BO定额生成：先获取换算比例，生成时再乘以比例
        BigDecimal crossBoConversion = BigDecimal.ONE;
        // For a cross-BO context the utility returns the ratio and is also handed the result list;
        // a null ratio means no generation for this BO unless the next check resets it.
        if (QuotaCrossManageOrgUtils.isCrossBo(contextstd)){
            crossBoConversion = QuotaCrossManageOrgUtils.crossBoConVersion(contextstd,genConfig, qtCalRule,attItemValues);
        }
        // Decides whether the previous period and this one belong to the same cycle setting but
        // have different indexes.
        CircleRestVo circleRestVo = contextstd.getCircleRestVo();
        //上个周期与当前周期属于同一周期设置，且不是同一期
        Boolean isCompletePer = circleRestVo.getPreCycSetId()!=null
                && circleRestVo.getPreCycSetId().equals(circleRestVo.getCycSetId())
                && !circleRestVo.getPreIndex().equals(circleRestVo.getIndex());
        // In that case a null cross-BO ratio is replaced by one, so the period is still generated
        // in full.
        if (isCompletePer && crossBoConversion==null){
            crossBoConversion = BigDecimal.ONE;
        }
        // With a null ratio generation is skipped, but the period is still recorded and the
        // extension hook still runs on whatever is already in the list.
        if (crossBoConversion != null) {
            genByQuotaAttItem(qtCalRule, genConfig, contextstd, attItemValues, crossBoConversion);
        }
        // Recorded after generation, whether or not any item was produced.
        setCalculatePeriod(contextstd,attFileModel.getBid());

        // The extension hook receives the result list and buildQuotaDetail as the converter from
        // line details to SDK quota details.
        QteGenExtPluginUtils.afterDoEvalua(contextstd, attItemValues,"standardgen",QTStandardDurationEvaluator::buildQuotaDetail);

        return QuotaDataResultStd.success(attItemValues);
    }
    // 记录已计算的期数
    private void setCalculatePeriod(QuotaContextStd contextstd, Long attFileBid) {
        // The key depends on the attendance file BO and the quota type, so each file and quota
        // type pair keeps its own list for the line scope.
        String calculatePeriodKey = QuotaContextUtil.getCalculatePeriodNums(attFileBid, contextstd.getQuotaTypeId());
        // The list is created only on the first call within the line scope; later calls append to
        // the same list.
        if (!contextstd.containsVariable(calculatePeriodKey,VScope.LINE)) {
            List<Long> periodNums =new ArrayList<>();
            contextstd.setVariable(calculatePeriodKey,periodNums,VScope.LINE);
        }
        List<Integer> periodNums = (List<Integer>)contextstd.getVariable(calculatePeriodKey,VScope.LINE);
        // Appends the current period index; calling this twice for one period leaves the index in
        // the list twice.
        periodNums.add(contextstd.getCircleRestVo().getIndex());
    }

    /**
     * 获取定额计算规则
     * 
     * @param qtCalRules 定额计算规则
     * @param contextstd 上下文
     * @param endDate 日期
     * @return QTCalRule
     */
    private QTCalRule getQTCalRule(final List<QTCalRule> qtCalRules, final QuotaContextStd contextstd, final LocalDate endDate) {
        // Null or empty rule lists give null, which doEvaluate and preOrgChangeAttItem both treat
        // as no match.
        if (CollectionUtils.isEmpty(qtCalRules)) {
            return null;
        }
        for (final QTCalRule qtCalRule : qtCalRules) {
            final QTGenConfig genConfig =
                (QTGenConfig)qtCalRule.getGenConfig().getVersionByDate(endDate);
            // The first rule in list order whose dated generation config has the evaluated quota
            // type wins; later matching rules are ignored.
            if (contextstd.getQuotaTypeId().equals(genConfig.getQtType().getId())) {
                return qtCalRule;
            }
        }
        return null;
    }

    /**
     * Maps the condition parameter names to the keys used by EmployeeDateRecorder; any other type
     * is returned unchanged.
     */
    private String convertTypeKey(String type){
        if (type.equals(WORK_AGE)){
            return "socialWork";
        }
        if (type.equals(COMPANY_AGE)){
            return "companyWork";
        }
        return type;
    }

    /**
     * Returns the change dates of one age type inside the given range, or an empty list when there
     * is no date recorder.
     */
    private List<QuotaChageDay> getQuotaChangeDay(EmployeeDateRecorder dateRecorder,String type,Date start,Date end){
        if (dateRecorder == null){
            return new ArrayList<>(16);
        }
        // The recorder is queried with its own key for the type.
        String newType = convertTypeKey(type);
        List<QuotaChageDay> quotaChageDays = dateRecorder.computeChangeDay(newType,start,end);
        // Each change is re-tagged with the condition name, because getConditionEntry writes
        // change values into the parameter map under that name.
        if (!WTCCollections.isEmpty(quotaChageDays)){
            quotaChageDays.forEach(quotaChageDay -> quotaChageDay.setType(type));
        }
        return quotaChageDays;
    }

    /**
     * Gives the age of the given type on the date, or zero without a recorder; the recorder's
     * result is cast to int.
     */
    private int computeTypeAge(EmployeeDateRecorder dateRecorder,String type,Date date){
        if (dateRecorder == null){
            return 0;
        }
        type = convertTypeKey(type);
        return (int)dateRecorder.getTypeAgeInDate(type,date);
    }

    /**
     * 生成定额
     * 
     * @param qtCalRule 定额计算规则
     * @param genConfig 生成配置
     * @param contextstd 上下文
     * @param attItemValues 定额考勤项目
     * @param crossBoConversion 跨BO换算比例
     */
    private void genByQuotaAttItem(final QTCalRule qtCalRule, final QTGenConfig genConfig, final QuotaContextStd contextstd,
        final List<QuotaAttItemValue> attItemValues, final BigDecimal crossBoConversion) {
        // The range starts at the later of the BO start day and the period start; for example a BO
        // starting on the 10th in a period starting on the 1st gives the 10th.
        Date startDate = QuotaContextUtil.getBoStartDay(contextstd);
        Date periodstartDay = contextstd.getCircleRestVo().getStartDate();
        startDate = startDate.compareTo(periodstartDay) >= 0 ? startDate : periodstartDay;
        // The range ends on the chain date, not the period end.
        Date endDate = WTCDateUtils.toDate(contextstd.getChainDate());
        final List<QTGenConfigEntry> entries = genConfig.getQtGenConfigEntries();
        // Without generation rows nothing is produced for this config.
        if (CollectionUtils.isEmpty(entries)) {
            return;
        }
        // Conversion mode for segments split by admin-org changes.
        QTConvertEnum qtConvertEnumOrg = genConfig.getConvertByOrg();
        // Whether earlier org segments are generated pro rata (true) or just once in full (false).
        Boolean transferOrgTag = genConfig.getTransferOrg();
        // One means the final segment is not scaled; dynamic quotas never change it.
        BigDecimal afterOrg =
            BigDecimal.ONE;
        Date orgChangDate = null;
        // The file cabinet holds all attendance file versions of the person and is required in the
        // init params.
        AttFileCabinet attFileCabinet = contextstd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        List<QuotaAttItemValue> orgAttItemValues = new ArrayList<>(16);
        // Only fixed quotas are split at admin-org changes; dynamic quotas go straight to
        // genAttItem with the full range.
        if (QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum()) {
            // 管理单元异动：先生成异动前各管理单元的考勤项
            Map<String, Object> map =
                preOrgChangeAttItem(attFileCabinet, contextstd, qtConvertEnumOrg, genConfig, orgAttItemValues, crossBoConversion);
            // Ratio for the part after the last org change, later passed to genAttItem as
            // orgConvert.
            afterOrg = (BigDecimal)map.get(ORG_AFTER_CONVERT);
            // Null when no org change fell in the range, which leaves startDate unchanged below.
            orgChangDate = (Date)map.get(ORG_CHANG_DATE);
        }
        // Items produced for the earlier org segments are part of the result.
        if (CollectionUtils.isNotEmpty(orgAttItemValues)) {
            attItemValues.addAll(orgAttItemValues);
        }
        // 异动不换算，且已按异动前管理单元生成，则不再继续生成
        if (QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum() && !transferOrgTag
                && CollectionUtils.isNotEmpty(orgAttItemValues)) {
            // Without pro-rata conversion, an earlier segment that produced items has already
            // granted the full quota, so the final segment is not generated.
            return;
        }
        // 异动日期晚于开始日期时，从异动日期开始生成
        startDate = orgChangDate != null && startDate.before(orgChangDate) ? orgChangDate : startDate;
        // Here the generation config doubles as lastGenConfig, since this is the config of the
        // current file version.
        genAttItem(contextstd, genConfig, attItemValues, startDate, afterOrg, qtCalRule, endDate, genConfig, crossBoConversion);
    }

    /**
     * Generates the items of one segment [startDay, endDay] for one generation config; orgConvert
     * scales the result, and lastGenConfig supplies the cross-tier switch read by upateVaule.
     */
    private void genAttItem(final QuotaContextStd contextstd, final QTGenConfig genConfig, final List<QuotaAttItemValue> attItemValues,
        final Date startDay, BigDecimal orgConvert, final QTCalRule qtCalRule, Date endDay, final QTGenConfig lastGenConfig,
        final BigDecimal crossBoConversion) {
        //条件换算方式
        final QTConvertEnum qtConvertEnum = genConfig.getConvertByCondition();
        // Every entry is visited in configuration order in the loop below, and that order decides
        // which entry is the fallback.
        final List<QTGenConfigEntry> entries = genConfig.getQtGenConfigEntries();
        // Person data comes from the init params; the attendance person is looked up by the
        // context's person id.
        AttendPersonData attendPersonData = (AttendPersonData)contextstd.getInitParam("ATT_PERINFO");
        final AttItemSpecData attItemSpecData = contextstd.getInitParamMust("ATT_ITEM_SPEC",AttItemSpecData.class);
        final AttendPerson attendPerson =
                (AttendPerson)attendPersonData.getBid2AttendPersonMap().get(contextstd.getAttPersonId());
        // Period bounds, as opposed to the segment bounds, are used as the denominator when
        // change-date ratios are computed.
        Date startDate = contextstd.getCircleRestVo().getStartDate();
        Date endDate = contextstd.getCircleRestVo().getEndDate();
        // Stays null when the person model has no employee, which makes every work-age and
        // company-age change list empty and every such age zero.
        EmployeeDateRecorder dateRecorder = null;
        final AttendPersonModel attendPersonModel = QuotaContextUtil.getAttendPersonData(contextstd);
        if (attendPersonModel != null && attendPersonModel.getEmployee()!=null) {
            long bid = attendPersonModel.getEmployee().getBid();
            //查询员工历史日期记录
            dateRecorder = attendPersonData.getEmployeeDateRecorder(bid,contextstd.getChainDate());
        }
        //生日日期
        final PerNonTsProp perNonTsProp = attendPerson.getPerNonTsProp();
        // A missing non-time-sequenced property leaves the birthday null, which is handed to
        // QTConditionsUtils unchanged.
        final Date birthDay = perNonTsProp != null ? perNonTsProp.getBirthDay() : null;
        //条件变化日期
        List<QuotaChageDay> chageDays = new ArrayList<>(16);
        //1.年龄变化日期
        List<QuotaChageDay> chageAgeDates = QTConditionsUtils.calculateChangeAge(birthDay, startDay, endDay, "age");
        if (!CollectionUtils.isEmpty(chageAgeDates)){
            chageDays.addAll(chageAgeDates);
        }
        // Starting values below are taken on the segment start, not on the period start.
        int startAge = QTConditionsUtils.calculateAge(birthDay, startDay);
        //2.社会工龄变化日期
        List<QuotaChageDay> chageWorkDates = getQuotaChangeDay(dateRecorder,WORK_AGE,startDay,endDay);
        // Social work age changes inside the segment join the combined change list.
        if (!CollectionUtils.isEmpty(chageWorkDates)){
            chageDays.addAll(chageWorkDates);
        }
        // Social work age at the segment start feeds the initial condition check.
        int startWorkAge = computeTypeAge(dateRecorder,WORK_AGE,startDay);
        //3.用工日期
        Date employDay = null;
        // The employment start date is read only when the person model has an employee.
        if (attendPersonModel != null && attendPersonModel.getEmployee()!=null) {
            employDay = attendPersonModel.getEmployee().getStartDate();
            if (logger.isDebugEnabled()){
                logger.debug("用工日期" + WTCDateUtils.date2Str(employDay, "yyyy-MM-dd"));
            }
        }
        // Without an employment start date nothing is generated for this segment, and no exception
        // is raised.
        if (employDay == null) {
            return;
        }

        //4.司龄变化日期
        List<QuotaChageDay> chageEmployDates = getQuotaChangeDay(dateRecorder,COMPANY_AGE,startDay,endDay);
        // Company age changes inside the segment join the combined change list.
        if (!CollectionUtils.isEmpty(chageEmployDates)){
            chageDays.addAll(chageEmployDates);
        }
        // Company age at the segment start feeds the initial condition check.
        int startCmpAge = computeTypeAge(dateRecorder,COMPANY_AGE,startDay);
        // Changes are sorted by date so getConditionEntry applies them in time order and each
        // later change value overwrites the earlier one in the parameter map.
        chageDays = chageDays.stream().sorted(Comparator.comparing(QuotaChageDay::getChangeDate)).collect(Collectors.toList());
        //获取工作地的信息
        Long workPlace = getWorkpalce(contextstd);
        //开始日期检查条件
        Map<String,Object> paramMp = buidStartParamMp(startAge,startWorkAge,startCmpAge,workPlace);
        // Extension condition values are added after the base values, so an extension key equal to
        // a base key replaces it.
        Map<String,Object> extParamMp = buidParamExtMp(contextstd);
        if (extParamMp!=null){
            // Generation config condition values are written into the same map afterwards by
            // QTConditionsUtils.
            paramMp.putAll(extParamMp);
        }
        //获取生成配置的条件值
        QTConditionsUtils.getGenConfigConditionParam(contextstd, genConfig, paramMp);
        //变化日期节点校验的条件项
        Map<String,List<QTGenConfigEntry>> curConditionMap = new LinkedHashMap<>(2);
        // Both maps are filled by getConditionEntry, keyed by change type: entries that start
        // matching at a change, and entries that stop matching there; insertion order is kept.
        Map<String,List<QTGenConfigEntry>> preConditionMap = new LinkedHashMap<>(2);
        // Collects every parameter named in any entry's condition, to detect a work-age condition
        // below.
        Set<String> paramSet = new HashSet<>();
        //满足条件的生成行
        List<QTGenConfigEntry> entriesConditions =
                getConditionEntry(chageDays,genConfig, paramMp,curConditionMap,preConditionMap,paramSet);
        //移除年龄，目前只看变化日期
        List<String> changNames = chageDays.stream().filter(chageDay -> !"age".equals(chageDay.getType()))
                .map(QuotaChageDay::getType).collect(Collectors.toList());
        // Age changes were filtered out first, so the tier-crossing parameter can only be a
        // work-age or company-age change, or empty when there is none.
        String paramName = getCrossName(changNames,preConditionMap,curConditionMap);
        // Date of the first change of that parameter inside the segment; for any other name it is
        // null and no ratio is computed.
        Date chageDate = getChangeDate(paramName,chageEmployDates,chageWorkDates);
        // A condition on social work age needs at least one social work date record, otherwise
        // generation fails with the quota type name in the message.
        if (paramSet.contains(WORK_AGE) && (null==dateRecorder || CollectionUtils.isEmpty(dateRecorder.getSocialWorkDPListAsc()))) {
            // Only the quota type name is needed for the message.
            String qtTypeName = genConfig.getQtType().getName();
            throw new KDBizException(ResManager.loadKDString("{0}生成失败，参加工作日期为空，请维护。", "QTStandardDurationEvaluator_4",
                    "wtc-wtes-business", new Object[]{qtTypeName}));
        }
        //发生跨档情况，对应的档期
        AtomicReference<QTGenConfigEntry> firstEntry =new AtomicReference<>();
        // The reference entry is the first entry of the first change type that has newly matching
        // entries; without such changes it is the first entry that matched at all.
        if (!CollectionUtils.isEmpty(curConditionMap)){
            for (Map.Entry<String,List<QTGenConfigEntry>> entry:curConditionMap.entrySet()){
                if (!CollectionUtils.isEmpty(entry.getValue())){
                    firstEntry.set(entry.getValue().get(0));
                    break;
                }
            }
        }else {
            if (!CollectionUtils.isEmpty(entriesConditions)){
                firstEntry.set(entriesConditions.get(0));
            }
        }
        //条件换算比例
        Map<String,BigDecimal> map = new HashMap<>(2);
        //变化日期发生在计算期间内
        if (genConfig.getGenCondition() && chageDate!=null){
            // Ratios are computed only when tier crossing is enabled and a change date exists;
            // otherwise the map stays empty and must not be read.
            map = genPercent(qtConvertEnum, chageDate, startDate, endDate);
        }
        // Copied into effectively final locals because the lambda in the final pass reads them.
        BigDecimal finalAfterOrg = orgConvert;
        Date finalChageDate = chageDate;
        // Entries chosen before and after the change, taken for the tier-crossing parameter only.
        QTGenConfigEntry preFirstEntry = null;
        QTGenConfigEntry curFirstEntry = null;
        // Only looked up when some entry stopped matching at a change and a crossing parameter
        // exists.
        if (!CollectionUtils.isEmpty(preConditionMap) && !StringUtils.isEmpty(paramName)){
            preFirstEntry = getFirstEntry(preConditionMap,paramName);
        }
        // Only looked up when some entry started matching at a change and a crossing parameter
        // exists.
        if (!CollectionUtils.isEmpty(curConditionMap) && !StringUtils.isEmpty(paramName)){
            curFirstEntry = getFirstEntry(curConditionMap,paramName);
        }
        //变化日期前后选中的生成行的值不同，则发生跨档
        boolean crossTag = false;
        // A tier is crossed only when the two chosen entries have different values; for example 5
        // days before the change and 10 after sets crossTag, while 5 and 5 does not.
        if (preFirstEntry != null && curFirstEntry != null){
            crossTag = preFirstEntry.getValue().compareTo(curFirstEntry.getValue()) != 0;
        }
        // Effectively final copy of the ratio map for the lambdas below.
        Map<String,BigDecimal> finalMap = map;
        // Stays true until some entry generates, so the fallback on the last entry applies only
        // when nothing before it did.
        AtomicBoolean isAllNoCondition = new AtomicBoolean(true);
        // The file version is needed for the pool lookup and for the line-detail key of the final
        // pass.
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        //当期已生成的行数据
        List<QTLineDetail> qtLineDetails = getCurperiodLineDetail(contextstd,genConfig,attFileModel);
        // Collects the fixed-quota items of this segment for the conversion pass after the loop;
        // dynamic items are not added.
        List<QuotaAttItemValue> quotaAttItemValues = new ArrayList<>() ;
        // A multi-condition dynamic config generates every matching entry; in other cases
        // checkCondition accepts only the reference entry or the two tier-crossing entries.
        for (int index = 0;index<entries.size();index++) {
            //每个生成行
            QTGenConfigEntry entry = entries.get(index);
            // Read through the holder filled above.
            QTGenConfigEntry qtEntry =  firstEntry.get();
            //多档的判断根据满足条件的生成行来确定
            boolean conditionTag = isMultCondition(genConfig)? checkMultCondition(entry,entriesConditions) : checkCondition(entry,qtEntry,preFirstEntry,curFirstEntry);
            // 都不满足条件时，最后一次取第一条生成行作为结果
            entry = !conditionTag && index+1==entries.size() ? entries.get(0): entry;
            //满足条件或最后一行
            if (!(conditionTag || (index>=entries.size()-1))){
                // A non-matching entry is skipped unless it is the last one, where the fallback
                // logic applies.
                continue;
            }
            //最后一行兜底：仅在之前都没有生成时使用
            if (!isAllNoCondition.get() && index==entries.size()-1 && !conditionTag)
                continue;
            // 标记已有生成行
            isAllNoCondition.set(false);
            // Both stay null when the entry does not cross a tier, so updateGenStartday clears the
            // change range on its items.
            Date changStartDate = null;
            Date changEndDate = null;
            // For the fallback entry of a fixed quota the value is zero, because the condition did
            // not hold.
            if (QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum()) {
                //不满足条件的按0生成
                BigDecimal value = conditionTag ? entry.getValue() : BigDecimal.ZERO;
                //启用跨档生成
                if (genConfig.getGenCondition()) {
                    // Tier splitting needs both the before and after entries.
                    if (preFirstEntry != null && curFirstEntry != null){
                        // The before-change entry generates only on a crossing; without one it is
                        // skipped, because the after-change entry has the same value and generates
                        // it in full.
                        if(entry.equals(preFirstEntry)){
                            //变化日期前后选中的生成行不是同一档
                            if (crossTag){
                                // The before part runs from the segment start to the day before
                                // the change.
                                changStartDate = startDay;
                                if(finalChageDate !=null){
                                    // For example a change on 11 January gives a before part
                                    // ending on 10 January.
                                    changEndDate = WTCDateUtils.addDays(finalChageDate, -1);
                                }
                                // The before value follows the conversion rules of
                                // getPreCrossValue.
                                value = getPreCrossValue(genConfig,value,preFirstEntry,finalMap);
                                // Null means no-conversion with generation-date timing, where only
                                // the after-change entry generates.
                                if (value == null){
                                    continue;
                                }
                            }else {
                                // Without a crossing, the before-change entry is skipped as
                                // explained above.
                                continue;
                            }
                        }else if(crossTag && entry.equals(curFirstEntry)){
                            // The after part runs from the change date to the segment end.
                            changStartDate =  finalChageDate;
                            changEndDate = endDay;
                            // The after value follows the conversion rules of getCurCrossValue.
                            value = getCurCrossValue(genConfig,value,preFirstEntry,finalMap);
                        }
                    }
                }
                // Creates the item and its line detail for this entry with the value worked out
                // above.
                List<QuotaAttItemValue> curAttItemValues = genByFix(entry, qtCalRule, attItemSpecData, contextstd, genConfig, value,qtLineDetails,crossTag,endDay);
                //缓存当期生成的行数据
                quotaAttItemValues.addAll(curAttItemValues);
                // genByFix returns an empty list when the period lies before the no-generation
                // date; such entries add nothing.
                if (!CollectionUtils.isEmpty(curAttItemValues)) {
                    boolean isCross = false;
                    // Only the after-change item of a crossing counts as crossed, which can move
                    // its generation start to the change date.
                    if (crossTag && entry.equals(curFirstEntry) && genConfig.getGenCondition()){
                        isCross = true;
                    }
                    if(changEndDate !=null){
                        // The change end is reduced to its zero date before it is stored.
                        changEndDate = WTCDateUtils.getZeroDate(changEndDate);
                    }
                    // Writes the change range, and for a crossed item under change-date timing the
                    // generation start.
                    updateGenStartday(curAttItemValues,changStartDate,changEndDate,genConfig,isCross);
                    attItemValues.addAll(curAttItemValues);
                }
            } else {
                // Dynamic quotas sum attendance values over the period; the condition flag decides
                // whether the sum is taken or left at zero.
                List<QuotaAttItemValue> dyQuotaAttItemValues = genByDy(entry, qtCalRule, attItemSpecData, contextstd, genConfig,conditionTag,qtLineDetails,crossBoConversion);
                if (!CollectionUtils.isEmpty(dyQuotaAttItemValues)) {
                    dyQuotaAttItemValues.forEach(qt -> {
                        // Each dynamic item records the chain date as its org end day.
                        qt.getAttItemInstance().setOrgEndDay(contextstd.getChainDate());
                    });
                    attItemValues.addAll(dyQuotaAttItemValues);
                }
            }
        }
        // 按换算比例对生成项的值重新赋值
        if (!CollectionUtils.isEmpty(quotaAttItemValues)){
            // Redistribution runs only when an org ratio or cross-BO ratio is in play; with both
            // equal to one the split values stay as generated.
            if(BigDecimal.ONE.compareTo(finalAfterOrg)!=0 || BigDecimal.ONE.compareTo(crossBoConversion)!=0){
                // The segment's change date, start and end are passed for the redistribution
                // ratios.
                upateVaule(lastGenConfig,genConfig,chageDate,quotaAttItemValues,startDay,endDay);
            }
            // 更新qtLineDetail
            int periodNum = contextstd.getCircleRestVo().getIndex();
            // Same key genByFix used to store this period's line details, so the list read here
            // holds the details just created.
            String qtLineKey = DetailLogicKey.getIndexKey(attFileModel.getBid(),genConfig.getQtType().getId(), genConfig.getCycSet(), periodNum);
            // These are the line details whose values upateLineDetail overwrites.
            List<QTLineDetail> qtUpdateLineDetails = (List<QTLineDetail>)contextstd.getVariable(qtLineKey,VScope.LINE);
            // Every fixed item is rescaled and rounded, even when both ratios are one.
            quotaAttItemValues.forEach(qt -> {
                // Value before the org or cross-BO ratio is applied.
                BigDecimal value = qt.getAttItemInstance().getItemValue();
                //跨组换算优先，否则跨bo换算
                if(BigDecimal.ONE.compareTo(finalAfterOrg)!=0){
                    // The org ratio wins over the cross-BO ratio; for example a value of 10 with
                    // an org ratio of 0.5 becomes 5 before rounding, whatever the cross-BO ratio
                    // is.
                    value = value.multiply(finalAfterOrg);
                }else {
                    // Otherwise the cross-BO ratio applies; a ratio of one leaves the value
                    // unchanged.
                    value = value.multiply(crossBoConversion);
                }
                // The entry is found through the detail-bid mapping that genByFix registered, so
                // its round rule applies.
                QTGenConfigEntry entry = genConfig.getQtGenCfEntryByDetail(qt.getAttItemInstance().getQtDetailId());
                // Rounding comes after scaling, using the round rule of the entry that produced
                // the item.
                value = QuotaContextUtil.roundValue(contextstd,entry.getRoundRule(),value);
                //更新对应qtLinedetail
                upateLineDetail(qt,value,startDay,endDay,startDate,endDate,qtUpdateLineDetails);
            });
        }
    }

    /**
     * 更新考勤项的值及对应明细行
     * @param qt
     * @param value
     * @param startDay
     * @param endDay
     * @param startDate
     * @param endDate
     * @param qtUpdateLineDetails
     */
    private void upateLineDetail(QuotaAttItemValue qt,BigDecimal value,Date startDay,Date endDay, Date startDate,
                                 Date endDate,List<QTLineDetail>qtUpdateLineDetails){
        // All four dates are reduced to the start of their day so that times of day do not affect
        // the comparison.
        Date startBeginDay = WTCDateUtils.getDayBegin(startDay);
        Date endBeginDay = WTCDateUtils.getDayBegin(endDay);
        Date startBeginDayVo = WTCDateUtils.getDayBegin(startDate);
        Date endBeginDayVo = WTCDateUtils.getDayBegin(endDate);
        // The scaled and rounded value replaces the item value.
        qt.getAttItemInstance().setItemValue(value);
        // When the segment differs from the period and no change end is set yet, the segment
        // becomes the item's change range; for example period 1–31 January and segment 1–14
        // January store 1–14.
        if ((startBeginDayVo.compareTo(startBeginDay) != 0 || endBeginDayVo.compareTo(endBeginDay) != 0) && qt.getAttItemInstance().getChangeEnd()==null){
            // Items that already carry a change end from a tier crossing keep their narrower
            // range.
            qt.getAttItemInstance().setChangeSatrt(startDay);
            qt.getAttItemInstance().setChangeEnd(endDay);
        }
        // Every line detail with the item's detail id gets the new value as both own and generated
        // value, and the item's generation start.
        if (CollectionUtils.isNotEmpty(qtUpdateLineDetails)){
            for (int index = 0;index<qtUpdateLineDetails.size();index++){
                QTLineDetail qtLineDetail = qtUpdateLineDetails.get(index);
                // Matched by comparing the detail's bid with the item's detail id.
                if (qtLineDetail.getBid()== qt.getAttItemInstance().getQtDetailId().longValue()){
                    qtLineDetail.setOwnValue(value) ;
                    qtLineDetail.setGenValue(value) ;
                    qtLineDetail.setGenStartDate(qt.getAttItemInstance().getGenStartDate());
                }
            }
        }
    }

    /**
     * 跨档时按条件换算比例重新分配两条生成项的值
     * @param lastGenConfig
     * @param genConfig
     * @param chageDate
     * @param quotaAttItemValues
     * @param startDay
     * @param endDay
     */
    private void upateVaule(QTGenConfig lastGenConfig,QTGenConfig genConfig,Date chageDate,List<QuotaAttItemValue> quotaAttItemValues,Date startDay,Date endDay) {
        // The conversion mode comes from the segment's config, while the tier-crossing switch
        // comes from lastGenConfig.
        QTConvertEnum convertByCondition = genConfig.getConvertByCondition();
        Boolean genCondition = lastGenConfig.getGenCondition();
        // Fewer than two items leaves nothing to redistribute.
        if (quotaAttItemValues.size() < 2) {
            return;
        }
        // Redistribution needs tier crossing to be enabled and a conversion mode other than none.
        if (genCondition && QTConvertEnum.CONVERT_NONE != convertByCondition) {
            BigDecimal sum = BigDecimal.ZERO;
            final Map<String, BigDecimal> map;
            // Sorted by change end so the before-change item comes first and the after-change item
            // second.
            quotaAttItemValues.sort(Comparator.comparing(qt -> qt.
                    getAttItemInstance().getChangeEnd()));
            // The values of all items are summed first, then split again by the change-date
            // ratios.
            for (QuotaAttItemValue qt : quotaAttItemValues) {
                sum = sum.add(qt.getAttItemInstance().getItemValue());
            }
            // Ratios are computed over the segment bounds here.
            map = genPercent(convertByCondition, chageDate, startDay, endDay);
            // Only a pair is redistributed; with more than two items the list is just sorted. For
            // example a sum of 15 with shares 0.4 and 0.6 gives 6 and 9.
            if (quotaAttItemValues.size() == 2) {
                // The first item, ending earlier, takes the PRE_KEY share.
                quotaAttItemValues.get(0).getAttItemInstance().setItemValue(sum.multiply((BigDecimal) map.get(PRE_KEY)));
                // The second item takes the CURR_KEY share.
                quotaAttItemValues.get(1).getAttItemInstance().setItemValue(sum.multiply((BigDecimal) map.get(CURR_KEY)));
            }
        }
    }

    /**
     * 获取发生跨档的条件名：优先取期前期后都存在的条件
     * @param changNames
     * @param preConditionMap
     * @param curConditionMap
     * @return
     */
    private String getCrossName(List<String> changNames,Map<String,List<QTGenConfigEntry>> preConditionMap,Map<String,List<QTGenConfigEntry>> curConditionMap){
        // Without work-age or company-age changes there is no crossing parameter, so the empty
        // string is returned.
        if (CollectionUtils.isEmpty(changNames)){
            return "";
        }
        // When both maps have entries, the first change name present in both wins, because only
        // then do a before and an after entry exist.
        if (CollectionUtils.isNotEmpty(curConditionMap) && CollectionUtils.isNotEmpty(preConditionMap)){
            // A copy is used so that retainAll does not change the key set of curConditionMap.
            Set<String> curCrossName = new HashSet<>(curConditionMap.keySet());
            Set<String> preCrossName = preConditionMap.keySet();
            curCrossName.retainAll(preCrossName);
            for (String name:changNames){
                if (curCrossName.contains(name)){
                    return name;
                }
            }
        }else if (CollectionUtils.isNotEmpty(curConditionMap)){
            // With only newly matching entries, the first change name that has them wins.
            for (String name:changNames){
                if (curConditionMap.containsKey(name)){
                    return name;
                }
            }
        }
        // Otherwise the first change name in date order is returned, even if neither map has it.
        return changNames.get(0);
    }

    /**
     * Returns the first change date of the chosen type inside the segment.
     */
    private Date getChangeDate(String name,List<QuotaChageDay> chageEmployDates,List<QuotaChageDay> chageWorkDates){
        if (COMPANY_AGE.equals(name) && !CollectionUtils.isEmpty(chageEmployDates)){
            return chageEmployDates.get(0).getChangeDate();
        }
        if (WORK_AGE.equals(name) && !CollectionUtils.isEmpty(chageWorkDates)){
            return chageWorkDates.get(0).getChangeDate();
        }
        // Null for an empty name or one without changes, which disables the ratio computation in
        // genAttItem.
        return null;
    }

    /**
     * 跨档时变化日期前的生成值
     * 不换算且按变化日期生成：取期前生成行的值；不换算且按生成日期生成：不生成；其他按期前比例换算
     * @param genConfig
     * @param value
     * @param preFirstEntry
     * @param finalMap
     * @return
     */
    private BigDecimal getPreCrossValue(QTGenConfig genConfig,BigDecimal value,QTGenConfigEntry preFirstEntry,Map<String,BigDecimal> finalMap){
        // No conversion with change-date timing: the before part gets the full value of the
        // before-change entry.
        if (genConfig.getConvertByCondition()==QTConvertEnum.CONVERT_NONE
                && genConfig.getConverTime() == QTConverTimeEnum.CONVERT_CHANGEDATE){
            value = preFirstEntry.getValue();
        }else if (genConfig.getConvertByCondition()== QTConvertEnum.CONVERT_NONE
                && genConfig.getConverTime() == QTConverTimeEnum.CONVERT_GENDATE){
            // No conversion with generation-date timing: the before part is not generated, and the
            // caller skips the entry.
            value = null;
        }else {
            // Any other mode scales by the before-change share; for example 5 × 0.322581 ≈
            // 1.612905.
            BigDecimal conditionPrecent = finalMap.get(PRE_KEY);
            value = value.multiply(conditionPrecent);
        }
        return value;
    }

    /**
     * 跨档时变化日期后的生成值
     * 不换算且按变化日期生成：取与期前值的差额；不换算且按生成日期生成：原值；其他按期后比例换算
     * @param genConfig
     * @param value
     * @param preFirstEntry
     * @param finalMap
     * @return
     */
    private BigDecimal getCurCrossValue(QTGenConfig genConfig,BigDecimal value, final QTGenConfigEntry preFirstEntry,Map<String,BigDecimal> finalMap){
        // No conversion with change-date timing: the after part gets only the increase over the
        // before value.
        if (genConfig.getConvertByCondition()==QTConvertEnum.CONVERT_NONE
                && genConfig.getConverTime() == QTConverTimeEnum.CONVERT_CHANGEDATE){
            BigDecimal preValue = preFirstEntry.getValue();
            // For example 10 after and 5 before gives 5, while 4 after and 5 before gives zero
            // instead of a negative value.
            value = value.compareTo(preValue) <= 0 ? BigDecimal.ZERO : value.subtract(preValue);
        }else if(!(genConfig.getConvertByCondition()==QTConvertEnum.CONVERT_NONE
                && genConfig.getConverTime() == QTConverTimeEnum.CONVERT_GENDATE)){
            // With generation-date timing and no conversion the value stays whole; any other mode
            // scales by the after-change share.
            BigDecimal conditionPrecent = finalMap.get(CURR_KEY);
            value = value.multiply(conditionPrecent);
        }
        return value;
    }

    /**
     * 更新考勤项的生成日期及变化起止日期
     * @param quotaAttItemValues
     * @param changStartDate
     * @param changEndDate
     * @param genConfig
     * @param isCross
     */
    private void updateGenStartday(final List<QuotaAttItemValue> quotaAttItemValues,Date changStartDate,Date changEndDate,QTGenConfig genConfig,final boolean isCross){
        // The change range is written on each item, even when both dates are null.
        for (QuotaAttItemValue quotaAttItemValue :quotaAttItemValues){
            //跨档且按变化日期生成：生成开始日期为变化日期
            if (genConfig.getConverTime() == QTConverTimeEnum.CONVERT_CHANGEDATE && isCross){
                // Only a crossed item under change-date timing moves its generation start to the
                // start of its part.
                quotaAttItemValue.getAttItemInstance().setGenStartDate(changStartDate);
            }
            quotaAttItemValue.getAttItemInstance().setChangeSatrt(changStartDate);
            quotaAttItemValue.getAttItemInstance().setChangeEnd(changEndDate);
        }
    }

    /**
     * Returns the workplace of the employee's position relation, or zero when there is none.
     */
    private Long getWorkpalce(QuotaContextStd contextstd){
        QuotaContextUtil.getAttFileModle(contextstd);
        AttendPersonModel attendPersonModel = QuotaContextUtil.getAttendPersonData(contextstd);
        EmpPosOrgRel empPosOrgRel = attendPersonModel.getEmpPosOrgRel();
        if (empPosOrgRel != null){
            return empPosOrgRel.getWorkplace();
        }
        return 0L;
    }

    private boolean checkCondition(final QTGenConfigEntry entry, final QTGenConfigEntry qtEntry,
                                   final QTGenConfigEntry preFirstEntry,final QTGenConfigEntry curFirstEntry){
        // Without tier-crossing entries, only the reference entry matches; otherwise both crossing
        // entries match.
        if (curFirstEntry==null && preFirstEntry==null){
            return entry.equals(qtEntry);
        }else {
            return entry.equals(preFirstEntry) || entry.equals(curFirstEntry);
        }
    }

    private boolean isMultCondition(QTGenConfig genConfig){
        // A config counts as multi-condition only when it is dynamic and generates details.
        return QTGenTypeEnum.GEN_DYNAMIC == genConfig.getQtType().getqTGenTypeEnum() && genConfig.isGenDetails();
    }

    private boolean checkMultCondition(final QTGenConfigEntry entry,final List<QTGenConfigEntry> entriesConditions){
        // Membership in the matching list, so every matching entry generates.
        return entriesConditions.contains(entry);
    }

    /**
     * 计算换算比例
     * @param qtConvertEnumOrg
     * @param orgStart
     * @param orgEnd
     * @param startDate
     * @param endDate
     * @return
     */
    private BigDecimal getPercent(QTConvertEnum qtConvertEnumOrg,Date orgStart,Date orgEnd,Date startDate,Date endDate){
        // Share of the [orgStart, orgEnd] part in the [startDate, endDate] range; any mode other
        // than day or month gives zero.
        BigDecimal percent = BigDecimal.ZERO;
        switch (qtConvertEnumOrg){
            case CONVERT_DAY:
                // Both counts add one so that both end days are included; for example a 10-day
                // part in a 31-day period gives 10/31 = 0.322581 at six decimal places.
                int days = WTCDateUtils.daysBetween(startDate,endDate);
                days = days+1;
                int orgDays = WTCDateUtils.daysBetween(orgStart,orgEnd);
                orgDays = orgDays+1;
                percent = BigDecimal.valueOf(orgDays).divide(BigDecimal.valueOf(days),6,
                        RoundingMode.HALF_UP);
                break;
            case CONVERT_MONTH:
                int startDay ;
                int endDay ;
                int startLastDay ;
                int endLastDay ;
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(endDate);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(startDate);
                Calendar startOrgCalendar = Calendar.getInstance();
                startOrgCalendar.setTime(orgStart);
                Calendar endOrgCalendar = Calendar.getInstance();
                endOrgCalendar.setTime(orgEnd);
                //按月份计算，由月份和天数决定，月份看年份的不同，和月份的不同
                int periodYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
                // Whole months between the start and end months, counted across years.
                int periodMonth = periodYear*12 + endCalendar.get(Calendar.MONTH)-startCalendar.get(Calendar.MONTH);
                //天数的话根据每个月的天数
                startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                // Month sizes come from Calendar, so February counts 28 or 29 days.
                startLastDay = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                endLastDay = endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                BigDecimal periodProMonth;
                // Start and end in one month give the covered days over that month's length; for
                // example 5 to 20 January gives 16/31 = 0.516129.
                if (periodMonth == 0) {
                    periodProMonth = BigDecimal.valueOf(endDay - startDay + 1)
                            .divide(BigDecimal.valueOf(endLastDay), 6, RoundingMode.HALF_UP);
                } else {
                    // Otherwise the covered share of the first month plus the covered share of the
                    // last month plus the full months in between.
                    BigDecimal startProportion = BigDecimal.valueOf(startLastDay - startDay + 1)
                            .divide(BigDecimal.valueOf(startLastDay), 6, RoundingMode.HALF_UP);
                    BigDecimal endProportion = BigDecimal.valueOf(endDay)
                            .divide(BigDecimal.valueOf(endLastDay), 6, RoundingMode.HALF_UP);
                    // For example 1 January to 31 December gives 10 + 31/31 + 31/31 = 12 months.
                    periodProMonth =
                            BigDecimal.valueOf(periodMonth - 1).add(startProportion).add(endProportion);
                }
                //按月份计算，由月份和天数决定，月份看年份的不同，和月份的不同
                int chageYear = endOrgCalendar.get(Calendar.YEAR) - startOrgCalendar.get(Calendar.YEAR);
                // The part is measured in fractional months the same way as the range.
                int chageMonth = chageYear*12 + endOrgCalendar.get(Calendar.MONTH)-startOrgCalendar.get(Calendar.MONTH);
                //天数的话根据每个月的天数
                int startOrgDay = startOrgCalendar.get(Calendar.DAY_OF_MONTH);
                int startOrgLastDay = startOrgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                int endOrgDay = endOrgCalendar.get(Calendar.DAY_OF_MONTH);
                int endOrgLastDay = endOrgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                BigDecimal chageProMonth;
                // For example 15 January to 10 March of a non-leap year gives 1 + 17/31 + 10/31 =
                // 1.870968 months.
                if (chageMonth == 0) {
                    chageProMonth = BigDecimal.valueOf(endOrgDay - startOrgDay + 1)
                            .divide(BigDecimal.valueOf(endOrgLastDay), 6, RoundingMode.HALF_UP);
                } else {
                    BigDecimal startOrgPro = BigDecimal.valueOf(startOrgLastDay - startOrgDay + 1)
                            .divide(BigDecimal.valueOf(startOrgLastDay), 6, RoundingMode.HALF_UP);
                    BigDecimal endOrgPro = BigDecimal.valueOf(endOrgDay)
                            .divide(BigDecimal.valueOf(endOrgLastDay), 6, RoundingMode.HALF_UP);
                    chageProMonth =
                            BigDecimal.valueOf(chageMonth - 1).add(startOrgPro).add(endOrgPro);
                }
                // The part over the range, at six places; for example 1.870968 / 12 = 0.155914.
                percent = chageProMonth.divide(periodProMonth, 6, RoundingMode.HALF_UP);
                break;
            default:
                break;
        }
        return percent;
    }

    /**
     * 计算变化日期前后的换算比例
     * @param qtConvertEnumOrg
     * @param chageDate
     * @param startDate
     * @param endDate
     * @return
     */
    private Map<String,BigDecimal> genPercent(QTConvertEnum qtConvertEnumOrg,Date chageDate,Date startDate,Date endDate){
        // Returns the before and after shares of a change date, or an empty map for any mode other
        // than day, month or none.
        Map<String,BigDecimal> map = new HashMap<>(2);
        BigDecimal prePercent = BigDecimal.ZERO;
        BigDecimal afterPercent = BigDecimal.ONE;
        switch (qtConvertEnumOrg){
            case CONVERT_DAY:
            case CONVERT_MONTH:
                // The before share covers the range start to the day before the change; for
                // example period 1–31 January with a change on 11 January gives 10/31 = 0.322581
                // by day.
                prePercent = getPercent(qtConvertEnumOrg, startDate, WTCDateUtils.addDays(chageDate, -1),
                        startDate, endDate);
                // The after share is the remainder, so the two always add up to one, here
                // 0.677419.
                afterPercent = BigDecimal.ONE.subtract(prePercent);
                map.put(PRE_KEY, prePercent);
                map.put(CURR_KEY, afterPercent);
                break;
            // Without conversion the before share is zero and the after share one.
            case CONVERT_NONE:
                map.put(PRE_KEY, prePercent);
                map.put(CURR_KEY, afterPercent);
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * 固定定额生成
     * @param qtGenConfigEntry
     * @param qtCalRule
     * @param contextstd
     * @param genConfig
     * @return
     */
    private List<QuotaAttItemValue> genByFix(final QTGenConfigEntry qtGenConfigEntry, final QTCalRule qtCalRule, final AttItemSpecData attItemSpecData,
         final QuotaContextStd contextstd, final QTGenConfig genConfig,final BigDecimal value,
        final List<QTLineDetail> qtLineDetailPools,final boolean crosTag,Date endDay) {
        // Period bounds are written on the line detail and the item, whatever the segment is.
        Date startDate = contextstd.getCircleRestVo().getStartDate();
        Date endDate = contextstd.getCircleRestVo().getEndDate();
        AttFileCabinet attFileCabinet = contextstd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        LocalDate chainDate = contextstd.getChainDate();
        // The org end day is the earlier of the segment end and the chain date.
        LocalDate endLocal = WTCDateUtils.toLocalDate(endDay);
        endLocal = chainDate.isAfter(endLocal) ? endLocal : chainDate;
        Long curBoId = null;
        // When there is a current chain file, lookups are limited to its BO.
        if (contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo()!=null) {
            curBoId =  contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();
        }
        // The file version in effect on that day owns the generated detail.
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(),endLocal,curBoId);
        //无需生成的日期
        Date noGenDate = getNoGenDate(contextstd, genConfig,attFileModel);
        //当期生成的有效行
        List<QTLineDetail> effectLists = qtLineDetailPools.stream().filter(qt -> qt.isEffect()).collect(Collectors.toList());
        //小于无需生成的日期
        boolean isNoGenDetails = false;
        // A period starting on or before the no-generation date counts as before generation.
        if (noGenDate != null && startDate.compareTo(noGenDate)<=0){
            isNoGenDetails = true;
        }
        int periodNum = contextstd.getCircleRestVo().getIndex();
        // Before generation, and with no effective detail already in the pool, nothing is
        // produced; the first rule and entry are cached instead.
        if (WTCCollections.isEmpty(effectLists) && isNoGenDetails) {
            setGenCache(attFileModel, contextstd, qtCalRule, qtGenConfigEntry, genConfig,periodNum);
            return Collections.emptyList();
        }
        List<QuotaAttItemValue> list = new ArrayList<>(16);
        // The period assignment date is copied onto the item.
        String periodAttribtion = contextstd.getCircleRestVo().getAssignDate();
        Long attItemId = qtGenConfigEntry.getResultAttItem();
        // The result attendance item spec is taken at the chain date; its unit sets the item unit.
        AttItemSpec starAttItemSpec = attItemSpecData.getByBidAndDate(attItemId, contextstd.getChainDate());
        //填充qt
        String qtLineKey = DetailLogicKey.getIndexKey(attFileModel.getBid(),genConfig.getQtType().getId(), genConfig.getCycSet(), periodNum);
        // Line details already created for this period and quota type in the line scope, used by
        // getQTLineDetail to avoid reusing one twice.
        List<QTLineDetail> qtLineDetails = (List<QTLineDetail>)contextstd.getVariable(qtLineKey,VScope.LINE);
        // Either reuses the single pool detail under a fresh id or creates a new one.
        QTLineDetail qtDetail = getQTLineDetail(qtLineDetailPools,genConfig,crosTag,qtLineDetails);
        qtDetail.setAttFileBoId(attFileModel.getBid());
        qtDetail.setOrgId(attFileModel.getOrgId());
        qtDetail.setAttFileVid(attFileModel.getId());
        qtDetail.setQtTypeId(genConfig.getQtType().getId());
        qtDetail.setpCycleId(genConfig.getCycSet());
        qtDetail.setPeriodNum(periodNum);
        qtDetail.setSource(QuotaDetailType.CUR_PERIOD_GEN.getCode());
        qtDetail.setGenStartDate(startDate);
        qtDetail.setGenEndDate(endDate);
        // Generated and own value start equal; the final pass in genAttItem overwrites both after
        // scaling and rounding.
        qtDetail.setGenValue(value);
        qtDetail.setOwnValue(value);
        // The item is tied to its line detail through the detail's bid.
        QuotaAttItemInstance starQuotaAttItemInstance =
                new QuotaAttItemInstance(Long.valueOf(qtDetail.getBid()), starAttItemSpec, value,
                        AttitemUnitEnum.of(starAttItemSpec.getUnit()), QuotaAttItemType.STANDARD,
                        QuotaDetailType.CUR_PERIOD_GEN, genConfig.getQtType().getId(),
                        genConfig.getCycSet(), Integer.valueOf(periodNum), periodAttribtion);
        starQuotaAttItemInstance.setGenEndDate(endDate);
        starQuotaAttItemInstance.setGenStartDate(startDate);
        // The org end day recorded on the item is the endLocal computed above.
        starQuotaAttItemInstance.setOrgEndDay(endLocal);
        starQuotaAttItemInstance.setAttFileBoId(attFileModel.getBid());
        starQuotaAttItemInstance.setAttFileVId(attFileModel.getId());
        QuotaAttItemValue starAttItemValue =
            QuotaAttItemValue.builder().attItemInstance(starQuotaAttItemInstance).build();
        // The matched calculation rule travels with the item.
        starAttItemValue.setMatchedRule(qtCalRule);
        //规则来源
        starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getId(), WTP_QTGENCONFIG));
        // The rule source is set twice, first with the generation config, then with the cycle
        // setting.
        starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getCycSet(), "wtbd_cycset"));
        list.add(starAttItemValue);
        // Registers which entry produced this detail, so the final pass can find its round rule.
        genConfig.putQtGenCfEntryByDetail(qtDetail.getBid(), qtGenConfigEntry);
        // The line-scope list is created on first use and shared by later entries and segments of
        // the same period.
        if (CollectionUtils.isEmpty(qtLineDetails)){
            qtLineDetails = new ArrayList<>(16);
            contextstd.setVariable(qtLineKey,qtLineDetails,VScope.LINE);
        }
        qtLineDetails.add(qtDetail);
        // The list holds exactly one standard item.
        return list;
    }

    /**
     * 获取明细行：
     * 1.已有且只有一条明细行，且非跨档换算，未被当前计算使用过，则复用该行并重新分配ID
     * 2.其他情况新增
     * @param qtLineDetails
     * @param genConfig
     * @param crosTag
     * @param curQtLineDetails
     * @return
     */
    private QTLineDetail getQTLineDetail(final List<QTLineDetail> qtLineDetails,QTGenConfig genConfig,boolean crosTag, List<QTLineDetail> curQtLineDetails){
        // A fresh id is generated on every call and ends up on the returned detail, new or reused.
        long id = IDService.get().genLongId();
        QTLineDetail newQtDetail = new QTLineDetail();
        newQtDetail.setCreateTime(new Date());
        newQtDetail.setId(id);
        // Reuse is only considered when the pool holds exactly one detail.
        if (!CollectionUtils.isEmpty(qtLineDetails) && qtLineDetails.size()<=1) {
            // A tier crossing needs separate details, except under no conversion with
            // generation-date timing.
            if (crosTag && !(genConfig.getConvertByCondition() == QTConvertEnum.CONVERT_NONE
                    && genConfig.getConverTime() == QTConverTimeEnum.CONVERT_GENDATE)) {
                return newQtDetail;
            }
            QTLineDetail qtLineDetail = qtLineDetails.get(0);
            // A pool detail already used in this line scope is not reused, so a second entry gets
            // a new detail.
            if (!CollectionUtils.isEmpty(curQtLineDetails)) {
                List<Long> ids = curQtLineDetails.stream().map(QTLineDetail::getBid).collect(Collectors.toList());
                if (ids.contains(qtLineDetail.getBid())) {
                    return newQtDetail;
                }
            }
            // The original id is remembered and earlier values are cleared by the utility before
            // the detail takes the new id.
            qtLineDetail.rememberOriginalId();
            QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtLineDetail);
            qtLineDetail.setId(id);
            return qtLineDetail;
        }
        // An empty pool, or one with two or more details, always gives a new detail.
        return newQtDetail;
    }

    /**
     * 获取当期的生成行
     * @param context
     * @param qtGenConfig
     * @param attFileModel
     * @return
     */
    private List<QTLineDetail> getCurperiodLineDetail(QuotaContextStd context,QTGenConfig qtGenConfig,AttFileModel attFileModel) {
        // Returns the details for this file BO, period index and quota type that belong to this
        // config's cycle setting and were generated in the current period.
        List<QTLineDetail> qtLineDetails = new ArrayList<>();
        int periodNum = context.getCircleRestVo().getIndex();
        Long attFileBoId = attFileModel.getBid();
        final QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL",QTPoolHolder.class);
        if (qtPoolHolder != null) {
            // The pool is read by file BO, period index and quota type.
            List<QTLineDetail> allQTLineDetails = qtPoolHolder.getQtPoolByFileBoId(attFileBoId, periodNum, qtGenConfig.getQtType().getId());
            for (QTLineDetail qtLineDetail : allQTLineDetails) {
                // Details of other cycle settings or other sources are left out.
                if (qtLineDetail.getpCycleId() ==  qtGenConfig.getCycSet() &&
                        QuotaDetailType.CUR_PERIOD_GEN.getCode().equals(qtLineDetail.getSource())){
                    qtLineDetails.add(qtLineDetail);
                }
            }
        }
        return qtLineDetails;
    }

    /**
     * 动态定额：1.根据条件项的明细ID精准匹配，2.是否是首次生成
     * @param qtGenConfigEntry 生成行
     * @param qtCalRule 规则
     * @param attItemSpecData 考勤项目数据
     * @param contextstd 上下文
     * @param genConfig 生成配置
     * @param conditionTag 生成行是否满足条件
     * @param qtLineDetailPools 明细行的缓存（该生成配置下的所有明细行的缓存）
     * @param crossBoConversion 跨BO换算比例
     * @return
     */
    private List<QuotaAttItemValue> genByDy(final QTGenConfigEntry qtGenConfigEntry, final QTCalRule qtCalRule,
        final AttItemSpecData attItemSpecData, final QuotaContextStd contextstd, final QTGenConfig genConfig,final boolean conditionTag,
        final List<QTLineDetail> qtLineDetailPools,final BigDecimal crossBoConversion) {
        // Builds the standard item, and an exceeding item when the value passes the entry's cap,
        // from an attendance item summed over the period.
        List<QuotaAttItemValue> list = new ArrayList<>(16);
        Date startDate = contextstd.getCircleRestVo().getStartDate();
        Date endDate = contextstd.getCircleRestVo().getEndDate();
        int periodNum = contextstd.getCircleRestVo().getIndex();
        String periodAttribtion = contextstd.getCircleRestVo().getAssignDate();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        // The same no-generation rule as genByFix applies.
        Date noGenDate = getNoGenDate(contextstd, genConfig,attFileModel);
        //小于无需生成的日期
        boolean isNoGenDetails = false;
        if (noGenDate != null && startDate.compareTo(noGenDate)<=0){
            isNoGenDetails = true;
        }
        //当期生成的有效行
        List<QTLineDetail> effectLists = qtLineDetailPools.stream().filter(qt -> qt.isEffect()).collect(Collectors.toList());
        // Before generation, with no effective details in the pool, the rule and entry are cached
        // and nothing is produced.
        if (WTCCollections.isEmpty(effectLists)&& isNoGenDetails) {
            setGenCache(attFileModel,contextstd,qtCalRule,qtGenConfigEntry,genConfig,periodNum);
            return Collections.emptyList();
        }
        QTRoundPriorityEnum qtRoundPriorityEnum = qtGenConfigEntry.getRoundPriority();
        BigDecimal value = BigDecimal.ZERO;
        //获取考勤项的数值
        if (conditionTag) {
            // The sum is taken over the period only for matching entries; others keep zero.
            value = AttRcordSummaryUtils.getAttRcordSummary(contextstd, qtGenConfigEntry.getAttItem(), startDate, endDate);
        }
        // Finds the detail to fill through the condition key.
        QTLineDetail qtDetail = matchDyDetail(qtLineDetailPools,qtGenConfigEntry, genConfig);
        Date createTime = qtDetail.getCreateTime();
        // A detail without a creation time is new; a new detail with a zero value produces
        // nothing, so zero-value details are not created.
        if (createTime == null && value.compareTo(BigDecimal.ZERO)==0) {
            setGenCache(attFileModel,contextstd,qtCalRule,qtGenConfigEntry,genConfig,periodNum);
            return Collections.emptyList();
        }
        if (createTime == null){
            // A new detail gets its creation time here.
            qtDetail.setCreateTime(new Date());
        }
        // The original id is remembered and earlier values are cleared before a new id is
        // assigned.
        qtDetail.rememberOriginalId();
        QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtDetail);
        qtDetail.setId(IDService.get().genLongId());
        qtDetail.setAttFileBoId(attFileModel.getBid());
        qtDetail.setOrgId(attFileModel.getOrgId());
        qtDetail.setAttFileVid(attFileModel.getId());
        qtDetail.setQtTypeId(genConfig.getQtType().getId());
        qtDetail.setpCycleId(genConfig.getCycSet());
        qtDetail.setPeriodNum(periodNum);
        qtDetail.setSource(QuotaDetailType.CUR_PERIOD_GEN.getCode());
        qtDetail.setGenStartDate(startDate);
        qtDetail.setGenEndDate(endDate);
        //生成比例
        BigDecimal percent = qtGenConfigEntry.getPercent();
        Long attItemId = qtGenConfigEntry.getResultAttItem();
        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemId, contextstd.getChainDate());
        //舍入
        if (QTRoundPriorityEnum.ROUND_BEFORE == qtRoundPriorityEnum) {
            // Round-before: the sum is rounded first, then scaled by the percent and the cross-BO
            // ratio and divided by 100.
            value = QuotaContextUtil.roundValue(contextstd, qtGenConfigEntry.getRoundRule(), value);
            value = value.multiply(percent).multiply(crossBoConversion);
            // Dividing by 100 always terminates, so the exact divide gives a result; for example 8
            // × 50 × 1 / 100 = 4.
            value = value.divide(BigDecimal.valueOf(100));
        } else {
            // Round-after: the same scaling, then rounding of the result.
            value = value.multiply(percent).multiply(crossBoConversion);
            value = value.divide(BigDecimal.valueOf(100));
            value = QuotaContextUtil.roundValue(contextstd, qtGenConfigEntry.getRoundRule(), value);
        }
        // The entry value acts as the cap of the standard item.
        BigDecimal maxValue = qtGenConfigEntry.getValue();
        //记录生成行信息
        genConfig.putQtGenCfEntryByDetail(qtDetail.getBid(), qtGenConfigEntry);
        BigDecimal outValue = BigDecimal.ZERO;
        // Any excess over the cap becomes a separate exceeding item with lose-effect status; for
        // example a value of 12 with a cap of 10 gives 2 exceeding and 10 standard.
        if (value.compareTo(maxValue) > 0) {
            outValue = value.subtract(maxValue);
            //创建超额定额考勤项的实例
            QuotaAttItemInstance outQuotaAttItemInstance =
                new QuotaAttItemInstance(Long.valueOf(qtDetail.getBid()), attItemSpec, outValue,
                    AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.EXCEEDING,
                    QuotaDetailType.CUR_PERIOD_GEN, genConfig.getQtType().getId(),
                    genConfig.getCycSet(), Integer.valueOf(periodNum), periodAttribtion);
            outQuotaAttItemInstance.setGenEndDate(endDate);
            outQuotaAttItemInstance.setGenStartDate(startDate);
            outQuotaAttItemInstance.setStatus(QuotaAttItemStatus.LOSE_EFFECT);
            outQuotaAttItemInstance.setOrgEndDay(contextstd.getChainDate());
            outQuotaAttItemInstance.setAttFileVId(attFileModel.getId());
            outQuotaAttItemInstance.setAttFileBoId(attFileModel.getBid());
            QuotaAttItemValue outAttItemValue =
                QuotaAttItemValue.builder().attItemInstance(outQuotaAttItemInstance).build();
            outAttItemValue.setMatchedRule(qtCalRule);
            //规则来源
            outAttItemValue.setEvaluationRule(
                EvaluationRuleModel.of(genConfig.getId(), WTP_QTGENCONFIG));
            // The standard item is capped at the entry value.
            value = maxValue;
            list.add(outAttItemValue);
        }
        // Both items reference the same line detail through its bid.
        QuotaAttItemInstance starQuotaAttItemInstance =
            new QuotaAttItemInstance(Long.valueOf(qtDetail.getBid()), attItemSpec, value,
                AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.STANDARD,
                QuotaDetailType.CUR_PERIOD_GEN, genConfig.getQtType().getId(),
                genConfig.getCycSet(), Integer.valueOf(periodNum), periodAttribtion);
        starQuotaAttItemInstance.setGenEndDate(endDate);
        starQuotaAttItemInstance.setGenStartDate(startDate);
        starQuotaAttItemInstance.setAttFileVId(attFileModel.getId());
        starQuotaAttItemInstance.setAttFileBoId(attFileModel.getBid());
        starQuotaAttItemInstance.setOrgEndDay(contextstd.getChainDate());
        QuotaAttItemValue starAttItemValue =
            QuotaAttItemValue.builder().attItemInstance(starQuotaAttItemInstance).build();
        starAttItemValue.setMatchedRule(qtCalRule);
        //规则来源
        starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getId(), WTP_QTGENCONFIG));
        starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getCycSet(), "wtbd_cycset"));
        list.add(starAttItemValue);
        // The key matches the one genByFix and the final pass use for this period's details.
        String qtLineKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), genConfig.getQtType().getId(),
                genConfig.getCycSet(), periodNum);
        List<QTLineDetail> qtLineDetails = (List<QTLineDetail>)contextstd.getVariable(qtLineKey,VScope.LINE);
        // The line-scope list is created on first use.
        if (CollectionUtils.isEmpty(qtLineDetails)){
            qtLineDetails = new ArrayList<>(16);
            contextstd.setVariable(qtLineKey,qtLineDetails,VScope.LINE);
        }
        // Own and generated value are the capped value; the excess is stored as the unused
        // generated value.
        qtDetail.setGenValue(value);
        qtDetail.setOwnValue(value);
        qtDetail.setNoUseGenValue(outValue);
        qtLineDetails.add(qtDetail);
        return list;
    }

    /**
     * 缓存未生成时的规则和生成行
     * @param attFileModel
     * @param contextstd
     * @param qtCalRule
     * @param qtGenConfigEntry
     * @param genConfig
     * @param periodNum
     */
    private void setGenCache(AttFileModel attFileModel,QuotaContextStd contextstd,QTCalRule qtCalRule,QTGenConfigEntry qtGenConfigEntry,QTGenConfig genConfig, long periodNum){
        // Both cache keys are built from the file BO, quota type, cycle setting and period index.
        String qtLineKey = DetailLogicKey.getIndexKey(attFileModel.getBid(),genConfig.getQtType().getId(), genConfig.getCycSet(), periodNum);
        String rule = "rule"+qtLineKey;
        String configEntry = "configEntry"+qtLineKey;
        //只记录第一次
        if (contextstd.getVariable(rule,VScope.LINE)==null){
            // Only the first miss is cached; later misses of the same key leave the stored rule
            // and entry unchanged.
            contextstd.setVariable(rule,qtCalRule,VScope.LINE);
            contextstd.setVariable(configEntry,qtGenConfigEntry,VScope.LINE);
        }
    }

    /**
     * Works out the date on or before which the period is not generated, from effective attendance
     * person info and the config's setting.
     */
    private Date getNoGenDate(QuotaContextStd contextstd, QTGenConfig genConfig,AttFileModel attFileModel){
        EffectAttendPersonData effectAttendPersonData = contextstd.getInitParamMust("EFF_ATT_PERINFO", EffectAttendPersonData.class);
        Map<Long, EffectAttendPersonInfo> effectAttendPersonInfoMap = effectAttendPersonData.getEffectAttendPersonInfoMap();
        EffectAttendPersonInfo effectAttendPersonInfo = null;
        if (effectAttendPersonInfoMap != null) {
            // A missing map or person gives null info to the utility.
            effectAttendPersonInfo = effectAttendPersonInfoMap.get(contextstd.getAttPersonId());
        }
        //获取无需生成数据的日期
        return QTGenDateUtils.getNoGenBeforeDate(effectAttendPersonInfo, genConfig.getNoGenBeforeDate(), attFileModel,
                contextstd.getAttPersonId(), contextstd.getChainDate(), contextstd.getInitParams());
    }

    /**
     * 精准匹配生成项
     *
     * @param qtLineDetailPools 明细行缓存
     * @param qtGenConfigEntry 生成配置项
     * @param genConfig 生成配置
     * @return QTLineDetail 明细行
     */
    private QTLineDetail matchDyDetail(final List<QTLineDetail> qtLineDetailPools,
                                       final QTGenConfigEntry qtGenConfigEntry,final QTGenConfig genConfig)
{
        // The condition key joins the entry BO id and the attendance item id with a colon.
        Long entryId = qtGenConfigEntry.getEntryBoId();
        Long attItem = qtGenConfigEntry.getAttItem();
        String conditionKey = entryId + ":" + attItem;
        // For single-condition configs the first detail with the key is reused, else the first
        // pool detail, else a new empty detail without a key.
        if (!isMultCondition(genConfig)) {
            QTLineDetail qtDetail = new QTLineDetail();
            if (WTCCollections.isNotEmpty(qtLineDetailPools)) {
                List<QTLineDetail> matchList =
                    qtLineDetailPools.stream().filter(qt -> conditionKey.equals(qt.getGenConditionStr()))
                        .collect(Collectors.toList());
                qtDetail = WTCCollections.isNotEmpty(matchList) ? matchList.get(0) : qtLineDetailPools.get(0);
            }
            return qtDetail;
        }
        // For multi-condition configs, an empty pool gives a new detail carrying the key.
        if (CollectionUtils.isEmpty(qtLineDetailPools)) {
            //新增
            QTLineDetail detail = new QTLineDetail();
            detail.setGenConditionStr(conditionKey);
            return detail;
        }
        //按条件Key匹配已有的明细行
        List<QTLineDetail> matchList =
            qtLineDetailPools.stream().filter(qt -> conditionKey.equals(qt.getGenConditionStr()))
                .collect(Collectors.toList());
        // When no detail has the key, the first pool detail is taken over if it has no key yet,
        // and it is stamped with the current key.
        if (CollectionUtils.isEmpty(matchList)) {
            QTLineDetail qtLineDetail = qtLineDetailPools.get(0);
            //如果明细行的条件项为空，则复用，设置为当前的条件Key
            if (StringUtils.isEmpty(qtLineDetail.getGenConditionStr())) {
                qtLineDetail.setGenConditionStr(conditionKey);
                return qtLineDetail;
            }
            //新增
            QTLineDetail detail = new QTLineDetail();
            detail.setGenConditionStr(conditionKey);
            return detail;
        }
        // The first detail with a matching key wins.
        return matchList.get(0);
    }

    /**
     * 按管理单元异动日期分段，生成异动前各管理单元的考勤项
     * 定额值已按照生成比例切分
     *
     * @param attFileCabinet 考勤档案柜
     * @param contextstd 规则上下文
     * @param qtConvertEnumOrg 换算方式
     * @param genConfig 生成配置
     * @param quotaAttItemValues 定额值
     * @param crossBoConversion 跨BO换算比例
     * @return orgMap
     */
    private Map<String, Object> preOrgChangeAttItem(final AttFileCabinet attFileCabinet,
                                                    final QuotaContextStd contextstd, final QTConvertEnum qtConvertEnumOrg,
                                                    final QTGenConfig genConfig,final List<QuotaAttItemValue> quotaAttItemValues,final BigDecimal crossBoConversion) {
        // Returns the after-change ratio and the last change date, and appends the items of each
        // earlier org segment to the given list.
        BigDecimal afterOrg = BigDecimal.ONE;
        Map<String, Object> orgMap = new HashMap<>(2);
        Date endDate = WTCDateUtils.toDate(contextstd.getChainDate());
        Date startDate = QuotaContextUtil.getBoStartDay(contextstd);
        Date periodStartDay = contextstd.getCircleRestVo().getStartDate();
        // The range starts at the later of the BO start day and the period start, as in
        // genByQuotaAttItem.
        startDate = startDate.compareTo(periodStartDay)>=0 ? startDate:periodStartDay;
        Boolean transferOrgTag = genConfig.getTransferOrg();
        Long curBoId = null;
        if(contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo()!=null) {
            curBoId = contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();
        }
        long lastCycSet = genConfig.getCycSet();
        List<TimeSeqBo<AttFileModel>> attFileModelList = attFileCabinet.getByAttPersonId(contextstd.getAttPersonId());
        // Pro-rata conversion with mode none returns ratio one without looking for changes and
        // without generating segments.
        if (transferOrgTag && QTConvertEnum.CONVERT_NONE == qtConvertEnumOrg) {
            orgMap.put(ORG_AFTER_CONVERT, BigDecimal.ONE);
            return orgMap;
        }
        // 获取管理单元异动的日期
        Set<LocalDate> localDates =
            orgChageDates(attFileModelList,  WTCDateUtils.toLocalDate(startDate), WTCDateUtils.toLocalDate(endDate), curBoId);
        // Sum of the segment shares, used to tell whether the earlier segments already cover the
        // whole period.
        BigDecimal preOrgPercentSum = BigDecimal.ZERO;
        Date orgChangeDate = new Date();
        Date periodEndDay = contextstd.getCircleRestVo().getEndDate();
        //不换算时只生成一次
        boolean needGenAttItem = true;
        // With no change date in the range, no segment is generated and the after ratio stays one.
        if (CollectionUtils.isNotEmpty(localDates)) {
            Date orgStartDay = startDate;
            // Change dates are handled in ascending order.
            List<LocalDate> localDateList = localDates.stream().sorted().collect(Collectors.toList());
            for (int index = 0; index < localDateList.size(); index++) {
                LocalDate localDate = localDateList.get(index);
                Date nextOrgStart = WTCDateUtils.toDate(localDate);
                orgChangeDate = nextOrgStart;
                // 实际档案变化的结束日期是变化日期前一天
                Date orgEndDay = WTCDateUtils.addDays(nextOrgStart, -1);
                // Each segment ends the day before its change date; the file version on that day
                // gives its rules.
                LocalDate orgCurEndLocal = WTCDateUtils.toLocalDate(orgEndDay);
                //多次异动时，每段从上一个异动日期开始
                if (index > 0) {
                    // Segments after the first start on the previous change date.
                    LocalDate preLocalDate = localDateList.get(index - 1);
                    orgStartDay = WTCDateUtils.toDate(preLocalDate);
                }
                BigDecimal orgPercent = BigDecimal.ONE;
                if (transferOrgTag) {
                    // With pro-rata conversion each segment gets its share of the period; without
                    // it the share stays one.
                    orgPercent = getPercent(qtConvertEnumOrg, orgStartDay, orgEndDay, periodStartDay, periodEndDay);
                    preOrgPercentSum = preOrgPercentSum.add(orgPercent);
                }
                // 获取该段结束日期对应的档案
                AttFileModel attFileModelVersion =
                    attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(), orgCurEndLocal, curBoId);
                // A version without a scheme, rule or matching calculation rule is skipped, and
                // its share still counts in the sum.
                QTScheme qtScheme = attFileModelVersion.getAttQtPackage(orgCurEndLocal);
                if (qtScheme == null) {
                    //当前归属无定额方案，则无需重新生成定额
                    continue;
                }
                QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig(contextstd, qtScheme, orgCurEndLocal);
                if (qtRule == null) {
                    //当前归属无配置规则，则无需重新生成定额
                    continue;
                }
                List<QTCalRule> qtCalRules = qtRule.getQtRules();
                QTCalRule qtCalRuleOrg = getQTCalRule(qtCalRules, contextstd, orgCurEndLocal);
                if (qtCalRuleOrg == null) {
                    //匹配不到定额规则，则无需重新生成定额
                    continue;
                }
                // The segment uses the config version of its own file version on its end day.
                QTGenConfig genConfigOrg = (QTGenConfig)qtCalRuleOrg.getGenConfig().getVersionByDate(orgCurEndLocal);
                // 只处理同一周期设置
                if (genConfigOrg.getCycSet() == lastCycSet) {
                    // Only configs with the same cycle setting as the current one are generated.
                    final AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(), orgCurEndLocal, curBoId);
                    String ruleKey = "matchRuleLineVar" + attFileModel.getId();
                    // The segment's rule is stored under its file version's key.
                    contextstd.setVariable(ruleKey, qtRule, VScope.LINE);
                    if (needGenAttItem) {
                        // The segment share becomes orgConvert, while the current config stays
                        // lastGenConfig.
                        genAttItem(contextstd, genConfigOrg, quotaAttItemValues, orgStartDay, orgPercent, qtCalRuleOrg, orgEndDay, genConfig, crossBoConversion);
                    }
                    //不换算的，第一次生成之后，后续都不生成
                    if (!transferOrgTag){
                        // Without pro-rata conversion only the first generated segment produces
                        // items, in full.
                        needGenAttItem = false;
                    }
                }
            }
            // After the loop the change date holds the last change.
            orgMap.put(ORG_CHANG_DATE, orgChangeDate);
            // Shares adding up to exactly one leave nothing after the last change, so the after
            // ratio is zero.
            if (BigDecimal.ONE.compareTo(preOrgPercentSum) == 0) {
                // This zero ratio is passed to genAttItem as orgConvert.
                afterOrg = BigDecimal.ZERO;
            } else {
                //最后一次异动后的比例
                afterOrg = getPercent(qtConvertEnumOrg, orgChangeDate, endDate, periodStartDay, periodEndDay);
            }
        }
        // For example period 1–31 January, chain date 31 January and a change on 11 January give a
        // before share of 10/31 and an after share of 21/31 = 0.677419 by day.
        orgMap.put(ORG_AFTER_CONVERT, afterOrg);
        return orgMap;
    }

    /**
     * 获取满足条件的生成行：先按开始日的参数值校验，再逐个变化日期校验
     * 对需要跨档判断的变化日期，记录变化前后条件满足情况的变化
     *
     * @param chageDays 变化日期
     * @param genConfig 生成配置
     * @param paramMp 参数值
     * @param curConditionMap 参数与变化后才满足的生成行
     * @param preConditionMap 参数与变化前才满足的生成行
     * @param paramSet 条件参数set
     * @return entriesConditions 满足校验条件的生成行[有优先级]
     */
    private List<QTGenConfigEntry> getConditionEntry(final List<QuotaChageDay> chageDays,QTGenConfig genConfig,
        final Map<String, Object> paramMp,Map<String,List<QTGenConfigEntry>> curConditionMap,Map<String,List<QTGenConfigEntry>> preConditionMap,
        Set<String> paramSet) {
        //满足条件项
        List<QTGenConfigEntry> entriesConditions = new ArrayList<>(16);
        // Entries match first on the start-day values, then again after each change date.
        List<QTGenConfigEntry> entries = genConfig.getQtGenConfigEntries();
        entries.forEach(entry -> {
            RuleConditionInfo checkLimitConditions = entry.getReplaceConditionInfo();
            if (checkLimitConditions != null) {
                List<ConditionInfo> conditionList = checkLimitConditions.getConditionList();
                // Every parameter named in any entry's condition is collected, matching or not.
                paramSet.addAll(conditionList.stream().map(ConditionInfo::getParam).collect(Collectors.toSet()));
            }
            // Start-day matches keep configuration order at the front of the result.
            Boolean curTag = QTConditionsUtils.checkLimitConditions(checkLimitConditions, paramMp);
            //在开始日满足条件
            if (curTag) {
                entriesConditions.add(entry);
            }
        });
        //逐个变化日期校验条件
        if (!CollectionUtils.isEmpty(chageDays)){
            // Change days are applied in the date order sorted by the caller, and their values
            // stay in the map.
            for (QuotaChageDay chageDay:chageDays){
                // The new value replaces the parameter before every entry is checked.
                paramMp.put(chageDay.getType(),chageDay.getChangeValue());
                if (logger.isDebugEnabled()) {
                    logger.debug("condition param{}", JSON.toJSONString(paramMp));
                }
                //日期变化后满足条件的
                entries.forEach(entry -> {
                    RuleConditionInfo ruleConditionInfo = entry.getReplaceConditionInfo();
                    Boolean curTag = QTConditionsUtils.checkLimitConditions(ruleConditionInfo, paramMp);
                    // An entry that starts matching later is appended once, after the earlier
                    // matches.
                    if (curTag && !entriesConditions.contains(entry)){
                        entriesConditions.add(entry);
                    }
                    //记录变化日期前后，条件满足情况发生变化的生成行
                    if (isChangeDay(genConfig,chageDay)){
                        // For work-age and company-age changes of a fixed quota with tier
                        // crossing, the state before the change is tested with the value minus
                        // one, then restored.
                        paramMp.put(chageDay.getType(), chageDay.getChangeValue()-1);
                        Boolean preTag = QTConditionsUtils.checkLimitConditions(ruleConditionInfo, paramMp);
                        paramMp.put(chageDay.getType(), chageDay.getChangeValue());
                        //变化后满足，变化前不满足
                        if (curTag && !preTag){
                            // Entries that match only after the change; for example a company-age
                            // condition of at least 5 with a change value of 5 matches at 5 but
                            // not at 4.
                            List<QTGenConfigEntry> qtGenConfigEntries = curConditionMap.get(chageDay.getType());
                            if (CollectionUtils.isEmpty(qtGenConfigEntries)){
                                qtGenConfigEntries = new ArrayList<>(entries.size());
                                curConditionMap.put(chageDay.getType(),qtGenConfigEntries);
                            }
                            qtGenConfigEntries.add(entry);
                        }
                        //变化后不满足，变化前满足
                        if (preTag && !curTag){
                            // Entries that match only before the change, the tier being left.
                            List<QTGenConfigEntry> qtGenConfigEntries = preConditionMap.get(chageDay.getType());
                            if (CollectionUtils.isEmpty(qtGenConfigEntries)){
                                qtGenConfigEntries = new ArrayList<>(entries.size());
                                preConditionMap.put(chageDay.getType(),qtGenConfigEntries);
                            }
                            qtGenConfigEntries.add(entry);
                        }
                    }
                });
            }
        }
        // The result is ordered by priority: start-day matches first, then later matches in change
        // order.
        return entriesConditions;
    }

    /**
     * 固定定额且启用跨档生成时，只看司龄和社会工龄的变化
     * @param genConfig
     * @param chageDay
     * @return
     */
    private boolean isChangeDay(QTGenConfig genConfig, QuotaChageDay chageDay){
        // True only for work-age or company-age changes of a fixed quota with tier crossing
        // enabled.
        boolean genConditionTag = genConfig.getGenCondition();
        boolean isCanGenCondition = QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum()
                && genConditionTag;
        if (isCanGenCondition){
            isCanGenCondition = COMPANY_AGE.equals(chageDay.getType()) || WORK_AGE.equals(chageDay.getType());
        }
        return isCanGenCondition;
    }

    /**
     * With a name, returns the first entry listed for it, or null; without a name, the loop leaves
     * the first entry of the last map entry.
     */
    private QTGenConfigEntry getFirstEntry(final Map<String,List<QTGenConfigEntry>> conditionMap,String paramName){
        QTGenConfigEntry qtGenConfigEntry = null;
        if (!CollectionUtils.isEmpty(conditionMap)){
            if (!StringUtils.isEmpty(paramName)) {
                List<QTGenConfigEntry> entryList = conditionMap.get(paramName);
                if (!CollectionUtils.isEmpty(entryList)) {
                    qtGenConfigEntry = entryList.get(0);
                }
            }else{
                for (Map.Entry<String,List<QTGenConfigEntry>> entry:conditionMap.entrySet()){
                    qtGenConfigEntry = entry.getValue().get(0);
                }
            }
        }
        return qtGenConfigEntry;
    }

    /**
     * 开始日期的条件参数
     * @param startAge
     * @param startWorkAge
     * @param startCmpAge
     * @param workPlace
     * @return
     */
    private Map<String,Object> buidStartParamMp(int startAge,int startWorkAge,int startCmpAge,Long workPlace){
        // Age values are keyed by the same condition names that getConditionEntry uses for change
        // values.
        Map<String,Object> paramMp = Maps.newHashMapWithExpectedSize(4);
        paramMp.put(COMPANY_AGE,startCmpAge);
        paramMp.put(WORK_AGE,startWorkAge);
        paramMp.put("age",startAge);
        paramMp.put("workplace.hbss_workplace.id",workPlace);
        return paramMp;
    }

    /**
     * 获取扩展条件参数
     * @param contextstd 上下文
     * @return Map
     */
    private Map<String,Object> buidParamExtMp(QuotaContextStd contextstd){
        // Uses the BO of the current chain file, or else the BO of the file version on the chain
        // date.
        final Long boId;
        if(contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo()!=null) {
            boId = contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();
        }else{
            AttFileCabinet attFileCabinet = contextstd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
            LocalDate chainDate = contextstd.getChainDate();
            AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(), chainDate);
            boId = attFileModel.getBid();
        }
        Map<String,Object> map = new HashMap<>();
        // Extension values come from a QuotaGenConditionExt stored under gen_condition_init in a
        // map held as the QT_EXT_PARAM init param.
        Object object = contextstd.getInitParam("QT_EXT_PARAM");
        if (object instanceof Map){
            Map<String,Object> conditionInitMap = (Map<String,Object>)object;
            Object conditionObject = conditionInitMap.get("gen_condition_init");
            if (conditionObject instanceof QuotaGenConditionExt){
                QuotaGenConditionExt conditionExtObject = (QuotaGenConditionExt) conditionObject;
                map = conditionExtObject.getConditionValue(boId, WTCDateUtils.toDate(contextstd.getChainDate()));
            }
        }
        // Without that provider the map is empty.
        return map;
    }

    /**
     * 获取管理单元异动的日期
     * @param attFileModelList 员工所有考勤档案
     * @param startdDate 开始日期
     * @param endDeta 结束日期
     * @param curBoId 当前档案BO
     * @return 满足日期集合
     */
    private Set<LocalDate> orgChageDates(List<TimeSeqBo<AttFileModel>> attFileModelList,LocalDate startdDate, LocalDate endDeta, Long curBoId) {
        // A set, so a change date found twice is kept once.
        Set<LocalDate> localDates = new HashSet<>();
        List<AttFileModel> attFileModels = new ArrayList<>(16);
        attFileModelList.forEach(att -> {
            // 获取日期范围内的档案版本
            List<AttFileModel> models = att.getVersionsBetweenDate(startdDate, endDeta);
            // When a current BO is given, only its versions are kept.
            if (curBoId != null && models != null){
                models = models.stream().filter(attFileModel -> attFileModel.getBid() == curBoId.longValue()).collect(Collectors.toList());
            }
            if (!CollectionUtils.isEmpty(models)) {
                attFileModels.addAll(models);
            }
        });
        logger.debug("orgChageDate attFileModels size{} ", attFileModels.size());
        // Neighbouring versions are compared in the order they were collected; where the admin org
        // differs, the later version's start date is a change date.
        for (int index = 1; index < attFileModels.size(); index++) {
            Long preOrgId = attFileModels.get(index - 1).getAffiliateAdminOrgBid();
            Long orgId = attFileModels.get(index).getAffiliateAdminOrgBid();
            if (!preOrgId.equals(orgId)) {
                LocalDate changeLocalDate = attFileModels.get(index).getTimeSeqInfo().getBsed();
                localDates.add(changeLocalDate);
            }
        }
        return localDates;
    }

    /**
     * transfer
     *
     * @param qtLineDetail
     * @param changeDate
     * @return
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
        // Copies the line detail fields into the SDK standard quota detail and adds the given
        // change date; doEvaluate passes this method to the extension hook as the converter.
        return new QuotaDetailStandard(qtLineDetail.getBid(), qtLineDetail.getAttFileVid(),
            qtLineDetail.getOrgId(), qtLineDetail.getQtTypeId(),
            qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), qtLineDetail.getSource(),
            qtLineDetail.getGenValue(), qtLineDetail.getGenStartDate(),qtLineDetail.getGenEndDate(),
            qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(), qtLineDetail.getOwnValue(),
            qtLineDetail.getOwnOdValue(), qtLineDetail.getUsableValue(), qtLineDetail.getCanBeOdValue(),
            changeDate);
    }

}
