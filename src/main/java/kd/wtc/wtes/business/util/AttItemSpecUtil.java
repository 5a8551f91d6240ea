/*
 * Loads attendance item records of entity wtbd_attitem for a date range and turns each into an
 * AttItemSpec, with or without a time-sequence slice. listAttItemSpec first picks the query
 * condition and collects the default field set. It then lets TieInitAttItemSpecExtPlugin
 * extensions add extension keys to both that field set and a key set. Next it loads the records
 * from the cache, builds a spec for each one, and attaches extension attributes read for those
 * keys. The public method always requests slices with no excluded ids, and every call builds fresh
 * sets, so no state carries over between calls.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.wtc.wtes.business.tie.init.attitemspec.OnQueryInitParamOfAttItemSpecEvent;
import kd.sdk.wtc.wtes.business.tie.init.attitemspec.TieInitAttItemSpecExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.ext.utils.TieInitExtUtil;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description: 考勤项目工具类
 */
public class AttItemSpecUtil {

    private static Log logger = LogFactory.getLog(AttItemSpecUtil.class);

    private static final String WTBD_ATTITEM = "wtbd_attitem";
    private static final String ATTRECORD_ATTITEMID = "attitemid";

    /**
     * 场景：时效引擎批处理 过滤出 指定日期范围 有效启用状态 的有效版本的 考勤项目
     *
     * @param fromDate 范围开始时间
     * @param toDate   范围结束时间
     * @return 考勤项目不带规则
     */
    public static List<AttItemSpec> listValidHisVersionsInRangeDate(LocalDate fromDate, LocalDate toDate) {
        // Passing true selects the plain date-range condition, so the null id list is never read;
        // an empty result comes back as the immutable Collections.emptyList().
        List<AttItemSpec> attItemSpecList = listAttItemSpec(WTBD_ATTITEM, fromDate, toDate, true, null);
        return CollectionUtils.isEmpty(attItemSpecList) ? Collections.emptyList() : attItemSpecList;
    }

    /**
     * 封装考勤项目信息对象
     *
     * @param dynamicObject 动态对象
     * @param isTimeSeq     是否需要封装时间段象 true 需要封装时间段， false 不封装时间段
     * @return 考勤项目信息对象
     */
    private static AttItemSpec getAttItemSpecEntity(DynamicObject dynamicObject, Boolean isTimeSeq) {
        // isTimeSeq is unboxed, so null throws NullPointerException; false builds the spec through
        // the non-time-sequence builder with 0L and an empty string as its arguments.
        if (isTimeSeq) {
            TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(dynamicObject);
            return builtAttItemSpecEntity(dynamicObject, AttItemSpec.withTimeSeq(timeSeqEntity));
        }

        return builtAttItemSpecEntity(dynamicObject, AttItemSpec.withNonTimeSeq(0L, ""));
    }

    private static AttItemSpec builtAttItemSpecEntity(DynamicObject dynamicObject, AttItemSpec.Builder<?, ?> builter) {
        // Copies header fields onto the builder: datatype is mapped through DataType.of, and name
        // takes the localized value of the multilingual field; each of these fields must appear in
        // getDefaultPropertied.
        return builter
                .dataAccuracy(dynamicObject.getInt("dataaccuracy"))
                .dataType(DataType.of(dynamicObject.getString("datatype")))
                .id(dynamicObject.getLong("id"))
                .itemType(dynamicObject.getString("itemtype"))
                .number(dynamicObject.getString("number"))
                .originalItem(dynamicObject.getBoolean("isorginattitem"))
                .persistence(dynamicObject.getBoolean("issave"))
                .precisionTail(dynamicObject.getString("precisiontail"))
                .unit(dynamicObject.getString("unit"))
                .name(dynamicObject.getLocaleString("name").getLocaleValue())
                .build();
    }

    /**
     * 获取时间段对象
     *
     * @param dynamicObject 动态对象
     * @return 时间段对象
     */
    private static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject dynamicObject) {
        // The slice takes bsled as its start, bsed as its end, and boid as its business id,
        // alongside the record's id and number.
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

    /**
     * 查询考勤项目时间切片实体集合
     * 非时间切片查询时，按传入的业务主键集合排除对应数据。
     *
     * @param entityName 实体
     * @param fromDate   开始日期
     * @param toDate     结束日期
     * @param isTimeSeq  是否生成时间切片集合
     * @param bidList    需要过滤的业务主键id集合
     * @return AttItemSpec 对象集合
     */
    private static List<AttItemSpec> listAttItemSpec(String entityName, LocalDate fromDate, LocalDate toDate, Boolean isTimeSeq, List<Long> bidList) {
        List<AttItemSpec> attItemSpecList = new ArrayList<>();
        // With slices, only the date-range condition applies; otherwise getPrecutQueryCondition
        // adds an id exclusion to that same condition.
        QFilter[] qFilter = isTimeSeq ? TimeSeqEntityGenerateUtils.getQueryCondition(fromDate, toDate) : getPrecutQueryCondition(fromDate, toDate, bidList);
        //初始化参数扩展字段
        Set<String> extKeys = Sets.newHashSetWithExpectedSize(16);
        Set<String> propertiesSet = getDefaultPropertied();
        // The plugins must run before the field list is joined below, because the string passed to
        // the cache load is fixed at that point and later keys would not be queried.
        invokeAttItemSpecInitExtPlugin(extKeys, propertiesSet);
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(entityName,
                WTCStringUtils.join(new ArrayList<>(propertiesSet), ","), qFilter);
        if (map != null && map.size() > 0) {
            for (Map.Entry<Object, DynamicObject> entrySet : map.entrySet()) {
                DynamicObject dynamicObject = entrySet.getValue();
                AttItemSpec attItemSpec = getAttItemSpecEntity(dynamicObject, isTimeSeq);
                // Each spec gets extension attributes read from its record for the plugin-supplied
                // keys; when no plugin adds keys, the key set is empty.
                attItemSpec.setExtAttribute(TieInitExtUtil.buildDataAttribute(dynamicObject, extKeys));
                attItemSpecList.add(attItemSpec);
            }
        }
        return attItemSpecList;
    }

    /**
     * Starts from the same date-range condition and appends one "id not in" filter on bidList, so
     * records whose id is in that list are left out.
     */
    private static QFilter[] getPrecutQueryCondition(LocalDate fromDate, LocalDate toDate, List<Long> bidList) {
        List<QFilter> qFilters = new ArrayList<>(10);
        // 按日期范围过滤
        QFilter[] queryCondition = TimeSeqEntityGenerateUtils.getQueryCondition(fromDate, toDate);
        qFilters.addAll(Arrays.asList(queryCondition));

        // 排除指定的业务主键
        QFilter notHisFilter = new QFilter("id", "not in", bidList);
        qFilters.add(notHisFilter);

        return qFilters.toArray(new QFilter[0]);
    }

    private static void invokeAttItemSpecInitExtPlugin(Set<String> extKeys, Set<String> propertiesSet) {
        WTCPluginProxy<TieInitAttItemSpecExtPlugin> tieInitParamExtPluginProxy = WTCPluginProxyFactory.create(TieInitAttItemSpecExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.init.attitemspec.TieInitAttItemSpecExtPlugin");
        // The callback hands the plugin a new event and copies any returned extension keys into
        // both sets; because they are sets, a key already present, such as number, is not added
        // twice.
        tieInitParamExtPluginProxy.invokeReplace(instance -> {
            TieInitAttItemSpecExtPlugin plugin = (TieInitAttItemSpecExtPlugin) instance;
            OnQueryInitParamOfAttItemSpecEvent event = new OnQueryInitParamOfAttItemSpecEvent();
            plugin.onQueryAttItemSpec(event);
            //扩展字段加入查询属性
            if (WTCCollections.isNotEmpty(event.getExtKeys())) {
                extKeys.addAll(event.getExtKeys());
                propertiesSet.addAll(event.getExtKeys());
            }
        });
    }

    private static Set<String> getDefaultPropertied() {
        // A new set is built on each call because the plugin step adds to it; a shared set would
        // keep extension keys from earlier calls.
        Set<String> propertied = new HashSet<>(30);
        propertied.add("entryentity.attitemid");
        propertied.add("dataaccuracy");
        propertied.add("datatype");
        propertied.add("id");
        propertied.add("itemtype");
        propertied.add("number");
        propertied.add("isorginattitem");
        propertied.add("issave");
        propertied.add("precisiontail");
        propertied.add("isnewbo");
        propertied.add("boid");
        propertied.add("datastatus");
        propertied.add("unit");
        propertied.add("bsled");
        propertied.add("bsed");
        propertied.add("name");
        return propertied;
    }

}
