/*
 * Resolves the configuration combination holding a country number, attendance item mapping,
 * attendance status mapping, relation configuration and business data source entries.
 * queryByCountry first lets an extension plugin supply the combination for the date range, and
 * falls back to the system-preset record from cache. It then loads data source configurations with
 * status C and turns them into both a condition map keyed by id and time sequences grouped by
 * boid. transForm2Dto assembles the ConfigMix from these pieces.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.wtc.wtes.business.tie.init.configmix.TieConfigMixInitPlugin;
import kd.sdk.wtc.wtes.business.tie.init.configmix.TieConfigMixQueryEvent;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.DasoConf;
import kd.wtc.wtes.business.model.DasoConfData;
import kd.wtc.wtes.business.service.impl.ConfigMixInitPluginDefault;

/**
 * 配置混合信息,获取配置混合信息及数据源配置
 */
public class ConfigMixServiceImpl implements IConfigMixService {

    private static Log LOGGER = LogFactory.getLog(ConfigMixServiceImpl.class);

    private static String OLD_HASH_KEY = "hashKey";
    private static String CONFIGMIX_KEY = "configMix";

    private static  String OLD_DATASOURCEHASH_KEY = "dataSourceHashKey";

    /**
     * Default implementation handed to the plugin proxy factory for the configuration-combination
     * extension point.
     */
    private ConfigMixInitPluginDefault configMixInitExpServiceDefault = new ConfigMixInitPluginDefault();



    @Override
    public ConfigMix queryByCountry(LocalDate fromDate, LocalDate toDate, Long nationalityId) {

        // 创建配置混合扩展点
        WTCPluginProxy<TieConfigMixInitPlugin> wtcPluginProxy = WTCPluginProxyFactory.create(configMixInitExpServiceDefault, TieConfigMixInitPlugin.class, "kd.sdk.wtc.wtes.business.tie.init.configmix.TieConfigMixInitPlugin");
        // 调用配置混合查询扩展点
        TieConfigMixQueryEvent tieConfigMixQueryEvent = new TieConfigMixQueryEvent(fromDate, toDate);
        // Only the date range goes into the event; a plugin that fills the event's result replaces
        // the preset lookup below.
        wtcPluginProxy.invokeReplaceIfPresent(plugin -> {
            TieConfigMixInitPlugin configMixInitExpService = (TieConfigMixInitPlugin)plugin;
            configMixInitExpService.onQuery(tieConfigMixQueryEvent);
        });
        // 获取构造的配置混合结果
        List<DynamicObject> dynamicObjects = tieConfigMixQueryEvent.getConfigMixResult();
        DynamicObject dynamicObject = null;
        // When several combinations come back, only the first is used; an empty result falls
        // through to the preset query.
        if (WTCCollections.isNotEmpty(dynamicObjects)) {
            dynamicObject = dynamicObjects.get(0);
        }
        if (Objects.isNull(dynamicObject)) {
            QFilter[] qFilters = new QFilter[]{new QFilter("issyspreset", "=", Boolean.TRUE)};
            dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                    "wtbd_confcombin",
                    "countryid.number,attitemmap.id,attstsmap.id,tbpcrelcnf.id,entryentity.biztype,entryentity.exattr,entryentity.attendattr,entryentity.datasource",
                    qFilters
            );
        }

        // Data source configurations are loaded on every call, whichever combination was found.
        Tuple<Map<Long, String>, DasoConfData> dataTuple = this.getDataSourceMap();
        DasoConfData dasoConfData = dataTuple.getValue();
        Map<Long, String> dataSourceMap = dataTuple.getKey();
        return transForm2Dto(dynamicObject, dataSourceMap, dasoConfData);
    }


    // 构建返回结果
    private ConfigMix transForm2Dto(DynamicObject dynamicObject, Map<Long, String> dataSourceMap, DasoConfData dasoConfData) {
        ConfigMix configMix = new ConfigMix();
        // A null combination, as when no preset record exists, yields a ConfigMix with none of
        // these fields set.
        if (dynamicObject != null) {
            configMix.setCountry(dynamicObject.getString("countryid.number"));
            configMix.setAttitemmap(dynamicObject.getLong("attitemmap.id"));
            configMix.setAttstsmap(dynamicObject.getLong("attstsmap.id"));
            configMix.setTbpcrelcnf(dynamicObject.getLong("tbpcrelcnf.id"));
            configMix.buildBizDataSourceList(dynamicObject.getDynamicObjectCollection("entryentity"), dataSourceMap, dasoConfData);
        }
        return configMix;
    }

    private Tuple<Map<Long,String>,DasoConfData> getDataSourceMap() {
        // The same status-filtered rows feed both the condition map and the time sequence data.
        QFilter[] qFilters = new QFilter[]{
                new QFilter("status", "=", "C")
        };
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(
                "wtbd_dasoconf",
                "iscurrentversion,number,boid,id,conditions,bsed,bsled",
                qFilters
        );
        Map<Long, String> dataSourceMap =Maps.newHashMapWithExpectedSize(16);

        // Keyed by version id, so every loaded version, current or not, contributes its conditions
        // string.
        for (Map.Entry<Object, DynamicObject> entrySet : map.entrySet()) {
            DynamicObject dynamicObject = entrySet.getValue();
            dataSourceMap.put(dynamicObject.getLong("id"),dynamicObject.getString("conditions"));
        }
        // Boids that fail to form a time sequence are collected here, but this list is not passed
        // back to queryByCountry.
        List<Long> warnInfoList = new LinkedList<>();
        DasoConfData dasoConfData = this.dasoConfData(map.values(), warnInfoList);
        return new Tuple<>(dataSourceMap, dasoConfData);
    }

    @Override
    public DasoConfData dasoConfData(Collection<DynamicObject> dynamicObjects, List<Long> warnInfoList) {
        // Only rows whose iscurrentversion is false are turned into DasoConf versions.
        List<DynamicObject> collect = dynamicObjects.stream()
                .filter(dynamicObject1 -> !dynamicObject1.getBoolean("iscurrentversion"))
                .collect(Collectors.toList());

        List<DasoConf> dasoConfs = Lists.newArrayListWithExpectedSize(collect.size());
        for (DynamicObject dynamicObject : collect) {
            TimeSeqInfoImpl timeSeqInfo = getTimeSeqEntity(dynamicObject);
            DasoConf.Builder<?, ?> builder = DasoConf.withTimeSeq(timeSeqInfo);
            DasoConf dasoConf = builder.coditionStr(dynamicObject.getString("conditions")).build();
            dasoConfs.add(dasoConf);
        }
        // Versions are grouped by boid so each business object yields one time sequence.
        Map<Long, List<DasoConf>> bo2His = dasoConfs.stream().collect(Collectors.groupingBy(TimeSeqVersion::getBid));
        List<TimeSeqBo<DasoConf>> dasoConfsBo = listTimeSeqBo(bo2His, warnInfoList);
        return DasoConfData.of(dasoConfsBo);
    }

    private static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject dynamicObject) {
        // bsled goes to the builder's blsed setter and bsed to bsed; with id, boid and number they
        // place the version in its boid's sequence.
        LocalDate bsled = WTCDateUtils.toLocalDate(dynamicObject.getDate("bsled"));
        LocalDate bsed = WTCDateUtils.toLocalDate(dynamicObject.getDate("bsed"));
        return TimeSeqInfoImpl.with()
                .blsed(bsled)
                .bsed(bsed)
                .number(dynamicObject.getString("number"))
                .id(dynamicObject.getLong("id"))
                .bid(dynamicObject.getLong("boid"))
                .build();
    }


    private List<TimeSeqBo<DasoConf>> listTimeSeqBo(Map<Long, List<DasoConf>> bo2His, List<Long> warnInfoList) {
        List<TimeSeqBo<DasoConf>> DasoConfs = new ArrayList<>(bo2His.size());
        bo2His.forEach((bid, dasoConfs) -> {
            TimeSeqBo<DasoConf> timeSeqBo;
            try {
                // The first version decides the kind: if it carries time sequence info, the whole
                // group becomes a multi-version sequence; otherwise only that first version is
                // wrapped as a non-time-sequence entry.
                DasoConf dasoConf = dasoConfs.get(0);
                if (dasoConf.hasTimeSeqInfo()) {
                    timeSeqBo = TimeSeqBo.ofMultiTimeSeq(dasoConfs);
                } else {
                    timeSeqBo = TimeSeqBo.ofNonTimeSeq(dasoConf);
                }
                DasoConfs.add(timeSeqBo);
            } catch (Exception e) {
                warnInfoList.add(bid);
            }
        });
        return DasoConfs;

    }
}
