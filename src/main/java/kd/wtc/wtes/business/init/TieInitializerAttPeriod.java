/*
 * Builds the per-person attendance period table for one initialization request. The person IDs and
 * date range go into a query parameter, and a registered extension plugin may then add extra
 * fields to select on that same parameter. The periods are queried and grouped by person ID. The
 * time ascription rules referenced by each period's getMhsa value are loaded for the same date
 * range. The plugin step must run before the query, because it rewrites the selected properties
 * that the query uses. Both maps are returned together as an AttPeriodTable under the category
 * ATT_PERIOD.
 */
package kd.wtc.wtes.business.init;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtes.business.tie.init.perattperiod.OnQueryInitParamOfPerAttPeriodEvent;
import kd.sdk.wtc.wtes.business.tie.init.perattperiod.TieInitAttPeriodExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.executor.timeaffiliation.util.AscriptionUtils;
import kd.wtc.wtes.business.ext.model.perattperiod.PerAttPeriodQueryParamExtImpl;
import kd.wtc.wtes.business.model.AttPeriodTable;

/**
 * 考勤期间初始化器
 *
 */
public class TieInitializerAttPeriod implements TieParamInitializer {

    //region Field
    private static final Log LOG = LogFactory.getLog(TieInitializerAttPeriod.class);

    //endregion

    @Override
    public InitParamResult init(InitParam initRequest) {
        // 从请求初始化参数中获取人员ID
        List<Long> attPersonIds = initRequest.getAttPersonIds();

        // 查询考勤期间
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        // Copying the list into a HashSet collapses duplicate person IDs, so each person is
        // queried once.
        queryParam.setAttPersonIdSet(new HashSet<>(attPersonIds));
        queryParam.setStartDate(WTCDateUtils.toDate(initRequest.getStartDate()));
        queryParam.setEndDate(WTCDateUtils.toDate(initRequest.getEndDate()));
        // 调用考勤期间取数扩展点
        invokePerAttPeriodInitExtPlugin(queryParam);
        // Runs after the plugin step, so any extra fields the plugin asked for are already in the
        // selected properties.
        List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance()
                .queryPerAttPeriodEntity(queryParam);
        // 按人员ID分组到Map
        Map<Long, List<PerAttPeriod>> map = perAttPeriodList.stream()
                .collect(Collectors.groupingBy(PerAttPeriod::getPersonId));

        // 从考勤期间数据中提取归属规则id，到归属规则map中取规则
        Set<Long> timeAscriptionIdSet = perAttPeriodList.stream()
                .map(PerAttPeriod::getMhsa).collect(Collectors.toSet());
        // The ID set comes from every returned period, so the rule map holds only rules that some
        // period refers to, keyed by rule ID and loaded over the request's date range.
        Map<Long, TimeSeqBo<TimeAscriptionRule>> timeAscriptionBoMap = AscriptionUtils.getTimeAscriptionRuleBoMap(timeAscriptionIdSet, initRequest.getStartDate(), initRequest.getEndDate());

        // Both maps come from the same query, so every ascription ID seen in the grouped periods
        // is one that was asked for in the rule map.
        return InitParamResult.success(new AttPeriodTable(map, timeAscriptionBoMap));
    }

    @Override
    public String category() {
        // TieInitializerAttRecordTrim reads this initializer's result back from the init params
        // under this same key, so the two strings must stay equal.
        return "ATT_PERIOD";
    }

    /**
     * Sets the default select fields, then lets the plugin change the query parameter. If the
     * plugin's event returns extra keys, they are merged into the select list without duplicates,
     * and the keys are also stored on the parameter.
     */
    private void invokePerAttPeriodInitExtPlugin(PerAttPeriodQueryParam queryParam) {
        String select = PerAttPeriodQueryParam.COMMON_QUERYFIELDS;
        // The defaults are set before the plugin runs, so the query still has a field list when no
        // plugin adds anything.
        queryParam.setProperties(select);
        WTCPluginProxy<TieInitAttPeriodExtPlugin> tieInitParamExtPluginProxy =
                WTCPluginProxyFactory.create(TieInitAttPeriodExtPlugin.class,
                        "kd.sdk.wtc.wtes.business.tie.init.perattperiod.TieInitAttPeriodExtPlugin");
        tieInitParamExtPluginProxy.invokeReplace(
                extPlugin -> {
                    // The proxy hands over the plugin untyped, so it is cast back to the extension
                    // interface before its callback is invoked.
                    TieInitAttPeriodExtPlugin plugin = (TieInitAttPeriodExtPlugin) extPlugin;
                    OnQueryInitParamOfPerAttPeriodEvent event =
                            new OnQueryInitParamOfPerAttPeriodEvent(
                                    new PerAttPeriodQueryParamExtImpl(queryParam));
                    plugin.onQueryAttPeriod(event);
                    // The properties are only rebuilt when the plugin actually returned keys, so
                    // with no keys the defaults from above stay unchanged.
                    if (WTCCollections.isNotEmpty(event.getExtKeys())) {
                        // Splits the default list on commas and trims each name, so that names
                        // match exactly before the set removes duplicates. For example, defaults
                        // "a, b" plus extra keys {b, c} yield the three fields a, b and c, in set
                        // order.
                        Set<String> propertiesSet =
                                Arrays.stream(WTCStringUtils.split(select, ","))
                                        .map(WTCStringUtils::trim).collect(Collectors.toSet());
                        propertiesSet.addAll(event.getExtKeys());
                        queryParam.setProperties(
                                WTCStringUtils.join(new ArrayList<>(propertiesSet), ","));
                        // The extra keys are also stored on their own, separate from the merged
                        // property string.
                        queryParam.setExtKeys(event.getExtKeys());
                    }
                });
    }
}
