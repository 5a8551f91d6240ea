/*
 * Decides whether a time-cut access rule matches one attendance person on a reference day, taken
 * as the context's chain date or the day before or after it. It checks its inputs and finds the
 * person's roster row under the "ROSTER" init parameter, then turns each condition into a
 * name-to-boolean entry. The entry comes from one of three sources: bill-based config-item
 * retrieval, the roster's date attribute or date type for that day, or registered extension
 * plugins. The rule's expression string and that map then go to the inherited getResult, whose
 * answer is returned.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.RefDateType;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.sdk.wtc.wtes.business.timecut.OnTimeCutMatchEvent;
import kd.sdk.wtc.wtes.business.timecut.TimeCutMatchExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.access.ConditionDtoExtBridge;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.BillTieRetrievalUtil;

/**
 * @Description : 时段切分用，适配排班后新增特殊的场景(日期类型，日期属性)
 */
public class DateRangeEnhancedServiceImpl extends DateRangeServiceImpl {
    /**
     * Used only to warn when the roster has no date attribute or date type for the day being
     * checked.
     */
    private static final Log logger = LogFactory.getLog(DateRangeEnhancedServiceImpl.class);

    /**
     * 时段切分新增排班类型场景
     */
    private static final Set<String> SUPPORTED_SCENE = Sets.newHashSet("dateattribute", "datetype");

    /**
     * Convenience overload that passes a null retrieval dimension, which reaches
     * configItemRetrieval only for conditions retrieved as bills.
     */
    public boolean matchShiftCondition(WTCDateRangeSource wtcDateRangeSource, AccessDto accessDto, TieContextStd context, RefDateType refDateType) {
        return this.matchShiftCondition(wtcDateRangeSource, accessDto, context, refDateType, null);
    }

    /**
     * Preconditions: accessDto and context are non-null, and the context holds a roster row for
     * its person. refDateType must be TODAY, NEXT_DAY or PREV_DAY; any other value, null included,
     * throws at the calDate check.
     */
    public boolean matchShiftCondition(WTCDateRangeSource wtcDateRangeSource, AccessDto accessDto, TieContextStd context, RefDateType refDateType, RuleConditionValues retrievalDimension) {
        if(accessDto == null){
            throw new KDBizException(ResManager.loadKDString("匹配条件不能为空。", "DateRangeEnhancedServiceImpl_0", "wtc-wtes-business", new Object[0]));
        }

        if(context == null){
            throw new KDBizException(ResManager.loadKDString("上下文对象不可以为空。", "DateRangeEnhancedServiceImpl_1", "wtc-wtes-business", new Object[0]));
        }

        ShiftTable shiftTable = context.getInitParamMust("ROSTER", ShiftTable.class);
        if(shiftTable == null){
            throw new KDBizException(ResManager.loadKDString("上下文对象context缺失排班数据。", "DateRangeEnhancedServiceImpl_2", "wtc-wtes-business", new Object[0]));
        }
        // The roster row is picked by the context's own attendance person, so each call evaluates
        // one person only.
        ShiftTableSingle shiftTableSingle = shiftTable.getByAttPersonId(context.getAttPersonId());
        if(shiftTableSingle == null){
            throw new KDBizException(ResManager.loadKDString("上下文对象context缺失排班数据。", "DateRangeEnhancedServiceImpl_3", "wtc-wtes-business", new Object[0]));
        }
        // With chain date D, TODAY gives D, NEXT_DAY gives D+1 and PREV_DAY gives D-1; the roster
        // lookups below use this date.
        LocalDate calDate = null;
        LocalDate chainDate = context.getChainDate();
        if(refDateType == RefDateType.TODAY){
            calDate = chainDate;
        }else if(refDateType == RefDateType.NEXT_DAY){
            calDate = chainDate.plusDays(1);
        }else if(refDateType == RefDateType.PREV_DAY){
            calDate = chainDate.plusDays(-1);
        }
        if(calDate == null){
            throw new KDBizException(ResManager.loadKDString("处理日期不能为空。", "DateRangeEnhancedServiceImpl_4", "wtc-wtes-business", new Object[0]));
        }

        List<ConditionDto> conditionList = accessDto.getConditionList();
        // No conditions means the rule matches. This returns true before any plugin is created or
        // the expression is read.
        if(CollectionUtils.isEmpty(conditionList)){
            return true;
        }

        // Keyed by condition name. Every handler below writes into this shared map, and getResult
        // reads it at the end.
        Map<String, Boolean> matchResult = new HashMap<>(16);

        // 扩展外部逻辑
        final WTCPluginProxy<TimeCutMatchExtPlugin> plugin = WTCPluginProxyFactory.create(
                TimeCutMatchExtPlugin.class,
                "kd.sdk.wtc.wtes.business.timecut.TimeCutMatchExtPlugin");
        // Each condition takes the first handler that applies, in the order below. A condition
        // that no handler takes throws, so the whole match fails instead of skipping it.
        for (ConditionDto dto: conditionList) {
            String retrievalWay = dto.getRetrievalWay();
            // The condition is first converted to the wtbs DTO type, and the common service then
            // records its outcome in matchResult.
            if(HRStringUtils.isNotEmpty(retrievalWay) && "1".equals(retrievalWay)){
                // 配置项对象检索为单据
                kd.wtc.wtbs.business.daterange.access.ConditionDto conditionDto = BillTieRetrievalUtil.wtesDtoToWtbsDto(dto);
                RuleConditionCommonService.configItemRetrieval(conditionDto, matchResult, retrievalDimension);
                continue;
            }
            String param = dto.getParam();
            String paramType = dto.getParamType();
            // For dynamicObject params every ".id" is removed, so "x.datetype.id" becomes
            // "x.datetype" and the key below resolves to "datetype".
            if(HRStringUtils.equals(paramType, "dynamicObject")){
                param = param.replace(".id", "");
            }
            // Takes the text after the last dot. A param with no dot is used whole, because
            // lastIndexOf returns -1 and the substring starts at 0.
            String matchKey = param.substring(param.lastIndexOf('.') + 1);
            if (SUPPORTED_SCENE.contains(matchKey)) {
                //排班属性
                String shiftMatchInfo = getShiftMatchInfo(matchKey, shiftTableSingle, calDate);
                // Hands the roster value for the day to the inherited putMap together with the
                // condition, so the result lands in matchResult.
                putMap(dto, shiftMatchInfo, matchResult);
                continue;
            }

            // Plugins are consulted only when at least one is registered. With none, the condition
            // falls through to the exception.
            if (CollectionUtils.isNotEmpty(plugin.getPlugins())) {
                OnTimeCutMatchEvent onTimeCutMatchEvent = new OnTimeCutMatchEvent(ContextExtUtil.getTieContextExt(context),
                        refDateType, new ConditionDtoExtBridge(dto), wtcDateRangeSource);
                plugin.invokeReplace(service -> service.onTimeCutMatch(onTimeCutMatchEvent));
                // A plugin that leaves the result null adds no entry for this condition name.
                if (onTimeCutMatchEvent.getResult() != null) {
                    matchResult.put(dto.getName(), onTimeCutMatchEvent.getResult());
                }
                continue;
            }

            throw new KDBizException(ResManager.loadKDString("存在时段切分不支持的场景。",
                    "DateRangeEnhancedServiceImpl_5", "wtc-wtes-business", new Object[0]));
        }
        String conditionExpressStr = accessDto.getConditionExpressStr();
        return getResult(conditionExpressStr, matchResult);
    }

    /**
     * Returns the date attribute's code or the date type's id as a string. It returns an empty
     * string when the roster has no value for the day or the key is not one of the two supported
     * ones.
     */
    private String getShiftMatchInfo(String matchKey, ShiftTableSingle shiftTableSingle, LocalDate date){
        shiftTableSingle.getShiftSpec(date);
        switch (matchKey){
            case "dateattribute":
                DateAttribute dateAttribute = shiftTableSingle.getDateAttribute(date);
                if(dateAttribute == null){
                    logger.warn("DateRangeEnhancedServiceImpl_dateattribute 无排班的dateattribute");
                    return "";
                }
                return dateAttribute.getCode();
            case "datetype":
                DateType dateType = shiftTableSingle.getDateType(date);
                if(dateType == null){
                    logger.warn("DateRangeEnhancedServiceImpl_datetype 无排班的datetype");
                    return "";
                }
                // Date types are compared by id, turned into text so that putMap receives a string
                // like the date attribute case.
                return String.valueOf(dateType.getId());
            default:
                return "";
        }
    }
}
