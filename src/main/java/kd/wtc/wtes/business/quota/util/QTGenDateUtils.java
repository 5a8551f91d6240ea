/*
 * Resolves the date before which quota is not generated for one person. Type A takes the person's
 * first quota effective date. The no-generation-date extension plugin from initParams then
 * receives an event, and any non-null date it sets replaces the built-in one. An empty type
 * returns null without calling the plugin.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import kd.sdk.wtc.wtes.business.qte.gendate.AfterQteNoGenDateEvent;
import kd.sdk.wtc.wtes.business.qte.gendate.QteNoGenDateResolutionExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonInfo;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;

public class QTGenDateUtils {

    private static final String FIRST_GEN_DATE = "A";

    public static Date getNoGenBeforeDate(EffectAttendPersonInfo attendPerson, String noGenDateType, AttFileModel attFileModel,
            long personBid, LocalDate baseDate, Map<String, Object> initParams) {
        Date noGenDate = null;
        if(StringUtils.isEmpty(noGenDateType)){
            return noGenDate;
        }
        // initParams must hold the plugin holder under QT_EXT_PLUGIN, and the holder must supply
        // this plugin proxy, since both are used without a null check.
        QuotaExtPluginHolder pluginHolder = (QuotaExtPluginHolder) initParams.get("QT_EXT_PLUGIN");
        //历史不生成日期扩展插件，支持替换规则
        WTCPluginProxy<QteNoGenDateResolutionExtPlugin> instance = (WTCPluginProxy<QteNoGenDateResolutionExtPlugin>) pluginHolder.getPlugin(QteNoGenDateResolutionExtPlugin.class.getName());

        if(FIRST_GEN_DATE.equals(noGenDateType) && attendPerson != null){
            //首次生效日期
            noGenDate = attendPerson.getQtFirstEffectDate();
        }
        final Object initDataExt =initParams.get("QT_EXT_PARAM");
        // The event carries the person bid, both attendance file ids, the type, the base date, the
        // date resolved so far and the extra data. It also gets initParams wrapped by
        // WTCMaps.unmodifiableMap.
        AfterQteNoGenDateEvent event = new AfterQteNoGenDateEvent(personBid, attFileModel.getBid(), attFileModel.getId(),
                noGenDateType, baseDate, noGenDate, initDataExt, WTCMaps.unmodifiableMap(initParams));
        instance.invokeReplace(plugin -> plugin.afterResolveNoGenDate(event));

        noGenDate = event.getNoGenDate() != null ? event.getNoGenDate() : noGenDate;

        return noGenDate;
    }


}
