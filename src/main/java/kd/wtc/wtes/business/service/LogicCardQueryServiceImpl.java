/*
 * Queries effective punch points for attendance persons over a shift-date range from two entities:
 * wtpm_multicard for multi cards and wtpm_oncecard for once cards. Each query builds one shared
 * filter and splits its field constant into a set of trimmed names. It then passes the filter,
 * that set and the caller's extKeys to extension plugins, which can add fields to the set and keys
 * to extKeys. Last, it joins the set back into a select string. The plugin step must run before
 * the join, or the fields it adds are never selected.
 */
package kd.wtc.wtes.business.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtes.business.tie.init.logiccard.OnQueryInitParamOfLogicCardEvent;
import kd.sdk.wtc.wtes.business.tie.init.logiccard.TieInitEffectiveCardExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 逻辑卡查询 服务实现
 */
public class LogicCardQueryServiceImpl implements ILogicCardQueryService {

    private static final String SHIFTDATE = "shiftdate";
    /**
     * The aliases shiftbelongdate, specifictime, worktime and timedif are also used by
     * QUERY_FIELD_ONCE, so rows from both entities share column names.
     */
    private static final String QUERY_FIELD_MUTI = "attperson.id, shiftdate shiftbelongdate, entryentity.effectivepoint specifictime, entryentity.mustpoint worktime,entryentity.timezone timezone,entryentity.timezone.timedif timedif,entryentity.applyreason applyreason,entryentity.source source,entryentity.accesstag accesstag,entryentity.seq seq,shift";

    /**
     * Selects a constant -1 as worktime and reads top-level fields instead of entryentity fields.
     * The accesstag, seq and shift columns of the multi query are absent here.
     */
    private static final String QUERY_FIELD_ONCE = "attperson.id, shiftdate shiftbelongdate, oncepoint specifictime, -1 worktime,timezone,timezone.timedif timedif,applyreason,source";

    private static final String QUERY_FIELD_EFFECTIVEPOINT = "entryentity.effectivepoint";
    private static final String QUERY_FIELD_ONCEPOINT = "oncepoint";
    private static final HRBaseServiceHelper MUTI_SEVICEHELPER = new HRBaseServiceHelper("wtpm_multicard");
    private static final HRBaseServiceHelper ONCE_SEVICEHELPER = new HRBaseServiceHelper("wtpm_oncecard");

    /**
     * 连续打卡查询
     *
     * @param attPersonIds   员工考勤档案ID集合
     * @param checkBeginDate 有效打卡点查询开始时间
     * @param checkEndDate   有效打卡点查询结束时间
     * @param extKeys        enti/wtpm_tlge_logiccard 逻辑卡业务模型扩展字段ID
     * @return DynamicObject[]
     */
    @Override
    public DynamicObject[] queryEffectiveMutiCard(List<Long> attPersonIds, Date checkBeginDate, Date checkEndDate, Set<String> extKeys) {
        QFilter universalQFilter = getUniversalQFilter(attPersonIds, checkBeginDate, checkEndDate);
        // A set drops duplicate names, so a plugin key that is already listed is not selected
        // twice. Column order in the select follows the set's iteration order, not the constant's
        // order.
        Set<String> selectProperties = Arrays.stream(WTCStringUtils.split(QUERY_FIELD_MUTI, ",")).map(WTCStringUtils::trim).collect(Collectors.toSet());
        // Flag 2 routes to onQueryMultiEffectiveCard. This call must come before the join below so
        // that added fields reach the select string.
        invokeLogicCardInitExtPlugin(universalQFilter, selectProperties, extKeys, 2);
        DynamicObject[] mutiCardDys = MUTI_SEVICEHELPER.queryOriginalArray(WTCStringUtils.join(new ArrayList<>(selectProperties), ","), new QFilter[]{universalQFilter});
        return mutiCardDys;
    }

    /**
     * 一次打卡查询
     *
     * @param attPersonIds   员工考勤档案ID集合
     * @param checkBeginDate 有效打卡点查询开始时间
     * @param checkEndDate   有效打卡点查询结束时间
     * @param extKeys        enti/wtpm_tje_logiccard 逻辑卡业务模型扩展字段ID
     * @return DynamicObject[]
     */
    @Override
    public DynamicObject[] queryEffectiveOnceCard(List<Long> attPersonIds, Date checkBeginDate, Date checkEndDate, Set<String> extKeys) {
        QFilter universalQFilter = getUniversalQFilter(attPersonIds, checkBeginDate, checkEndDate);
        Set<String> selectProperties = Arrays.stream(WTCStringUtils.split(QUERY_FIELD_ONCE, ",")).map(WTCStringUtils::trim).collect(Collectors.toSet());
        // Flag 1 routes to onQueryOnceEffectiveCard.
        invokeLogicCardInitExtPlugin(universalQFilter, selectProperties, extKeys, 1);
        DynamicObject[] onceCardDys = ONCE_SEVICEHELPER.queryOriginalArray(WTCStringUtils.join(new ArrayList<>(selectProperties), ","), new QFilter[]{universalQFilter});
        return onceCardDys;
    }


    /**
     * 组装查询条件
     *
     * @param attPersonIds
     * @param checkBeginDate
     * @param checkEndDate
     * @return
     */
    private QFilter getUniversalQFilter(List<Long> attPersonIds, Date checkBeginDate, Date checkEndDate) {
        QFilter attPersonQFilter;
        // A list with exactly one id uses "=" instead of "in". A null list or one with several ids
        // takes the "in" branch.
        if (null != attPersonIds && attPersonIds.size() == 1) {
            attPersonQFilter = new QFilter("attperson", "=", attPersonIds.get(0));
        } else {
            attPersonQFilter = new QFilter("attperson", "in", attPersonIds);
        }
        QFilter shiftDateQFilter;
        // Both dates must be non-null. compareTo returns 0 only for the same instant, for example
        // both at the same midnight, and that case gives an equality filter. Any other pair gives
        // an inclusive range from begin to end.
        if (checkBeginDate.compareTo(checkEndDate) == 0) {
            shiftDateQFilter = new QFilter(SHIFTDATE, "=", checkBeginDate);
        } else {
            shiftDateQFilter = new QFilter(SHIFTDATE, ">=", checkBeginDate).and(new QFilter(SHIFTDATE, "<=", checkEndDate));
        }
        // The person condition is ANDed onto the date condition, so a row must match both.
        return shiftDateQFilter.and(attPersonQFilter);
    }

    /**
     * 调用逻辑卡扩展插件，增加过滤条件和扩展字段
     *
     * @param qFilter
     * @param propertiesSet
     * @param extKeys
     * @param cardFlag
     */
    private void invokeLogicCardInitExtPlugin(QFilter qFilter, Set<String> propertiesSet, Set<String> extKeys, int cardFlag) {
        // The proxy is created for the plugin interface, with its fully qualified name as the
        // extension key.
        WTCPluginProxy<TieInitEffectiveCardExtPlugin> tieInitParamExtPluginProxy = WTCPluginProxyFactory
                .create(TieInitEffectiveCardExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.init.logiccard.TieInitEffectiveCardExtPlugin");
        tieInitParamExtPluginProxy.invokeReplace(extPlugin -> {
            TieInitEffectiveCardExtPlugin plugin = (TieInitEffectiveCardExtPlugin) extPlugin;
            // Each invocation builds a fresh event that wraps the caller's filter.
            OnQueryInitParamOfLogicCardEvent event = new OnQueryInitParamOfLogicCardEvent(qFilter);
            // A cardFlag other than 1 or 2 calls no hook, but the event's keys are still read
            // below.
            if (1 == cardFlag) {
                plugin.onQueryOnceEffectiveCard(event);
            } else if (2 == cardFlag) {
                plugin.onQueryMultiEffectiveCard(event);
            }
            // Keys returned by a plugin are added to the caller's extKeys, and then all of
            // extKeys, including keys the caller passed in, go into the select set. If no plugin
            // returns keys, the caller's extKeys are not selected.
            if (WTCCollections.isNotEmpty(event.getExtKeys())) {
                extKeys.addAll(event.getExtKeys());
                propertiesSet.addAll(extKeys);
            }
        });

    }
}
