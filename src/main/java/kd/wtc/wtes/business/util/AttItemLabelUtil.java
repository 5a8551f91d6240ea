/*
 * Loads the records of entity wtbd_attitemmap that match a date-range condition and turns each one
 * into an AttItemLabelConfigEntity that carries a time-sequence slice. The public method calls
 * listAttItemLabel, which loads the records from the cache using the field list built in the
 * static block. It hands each record to getAttItemLabelEntity, which builds the slice from the
 * version fields. That method passes a builder to builtAttItemLabelEntity, which turns the entry
 * rows into AttItemLabelEntryPackage objects and adds country, id and number. The only shared
 * state is the field-list string, set once when the class loads.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.model.rlra.AttItemLabelConfigEntity;
import kd.wtc.wtes.business.model.rlra.AttItemLabelEntryPackage;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttItemLabelUtil {

    private static Log logger = LogFactory.getLog(AttItemLabelUtil.class);
    /**
     * Comma-joined field list used by every cache load in this class; any field a builder below
     * reads must also be added in the static block.
     */
    private static String propertiesQuery = null;

    static {
        // Entry fields carry the entryentity prefix so the loaded records include the entry rows
        // that builtAttItemLabelEntity walks; header fields follow.
        List<String> propertiedList = new ArrayList<>();
        propertiedList.add("entryentity" + "." + "dateattr");
        propertiedList.add("entryentity" + "." + "shifttbprop");
        propertiedList.add("entryentity" + "." + "attstsid");
        propertiedList.add("entryentity" + "." + "projectid");
        propertiedList.add("entryentity" + "." + "tblabelid");
        propertiedList.add("entryentity" + "." + "timebucketidstr");
        propertiedList.add("entryentity" + "." + "dateattridstr");
        propertiedList.add("countryid");
        propertiedList.add("id");
        propertiedList.add("boid");
        propertiedList.add("number");

        // Version start and end dates, needed by getTimeSeqEntity to build the slice.
        propertiedList.add("bsled");
        propertiedList.add("bsed");

        propertiesQuery = WTCStringUtils.join(propertiedList, ",");
    }

    /**
     * 场景：时效引擎批处理 过滤出 指定日期范围 有效启用状态 的有效版本的 考勤项目和标签推算标签关联关系
     *
     * @param fromDate 范围开始时间
     * @param toDate   范围结束时间
     * @return 考勤项目和标签推算标签关关联关系 带匹配规则集合
     */
    public static List<AttItemLabelConfigEntity> listValidVersionAttItemLabelInRangeDate(LocalDate fromDate, LocalDate toDate) {
        // An empty result is returned as the shared immutable Collections.emptyList() instead of
        // the new ArrayList, so callers must not add to it.
        List<AttItemLabelConfigEntity> attItemSpecList = listAttItemLabel("wtbd_attitemmap", fromDate, toDate);
        return CollectionUtils.isEmpty(attItemSpecList) ? Collections.emptyList() : attItemSpecList;
    }

    /**
     * 封装考勤项目信息对象
     *
     * @param dynamicObject 动态对象
     * @param isTimeSeq     是否需要封装时间段象 true 需要封装时间段， false 不封装时间段
     * @return 考勤项目信息对象
     */
    private static AttItemLabelConfigEntity getAttItemLabelEntity(DynamicObject dynamicObject, Boolean isTimeSeq) {
        // isTimeSeq is a Boolean unboxed here, so null throws NullPointerException; true attaches
        // a slice built from bsled, bsed and boid, otherwise the non-time-sequence builder is
        // used.
        if (isTimeSeq) {
            TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(dynamicObject);
            return builtAttItemLabelEntity(dynamicObject, AttItemLabelConfigEntity.withTimeSeq(timeSeqEntity));
        }
        return builtAttItemLabelEntity(dynamicObject, AttItemLabelConfigEntity.withNonTimeSeq());
    }

    private static AttItemLabelConfigEntity builtAttItemLabelEntity(DynamicObject dynamicObject, AttItemLabelConfigEntity.Builder<?, ?> builder) {
        List<AttItemLabelEntryPackage> itemLabelEntryList = new ArrayList<>();
        DynamicObjectCollection entryObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");

        // A null entry row is logged with the header id and skipped, so the package list can be
        // shorter than the entry collection.
        for (DynamicObject entryPackageItem : entryObjectCollection) {
            if (null != entryPackageItem) {
                AttItemLabelEntryPackage.AttItemLabelEntryPackageBuilder attLabelBuilder =
                        AttItemLabelEntryPackage.AttItemLabelEntryPackageBuilder.anExConfigEntryPackage()
                                .dateType(entryPackageItem.getString("dateattr"))
                                .dateAttrIdStr(entryPackageItem.getString("dateattridstr"))
                                .timeBucketIdStr(entryPackageItem.getString("timebucketidstr"))
                                .shiftTimeBucketProperty(entryPackageItem.getString("shifttbprop"));
                // Status and pair label are set only when their reference exists; otherwise those
                // builder properties stay unset.
                DynamicObject attendanceStatus = entryPackageItem.getDynamicObject("attstsid");
                if (null != attendanceStatus) {
                    attLabelBuilder.attStatus(attendanceStatus.getString("number"));
                }
                DynamicObjectCollection projectCollection = entryPackageItem.getDynamicObjectCollection("projectid");
                // Joins the numbers of the referenced base data and skips rows whose fbasedataid
                // is null; for example, rows numbered A01 and A02 give A01,A02, and an empty
                // collection gives an empty string.
                String projectList = projectCollection.stream()
                        .filter(dy -> null != dy.getDynamicObject("fbasedataid"))
                        .map(dy -> dy.getDynamicObject("fbasedataid").getString("number"))
                        .collect(Collectors.joining(","));
                attLabelBuilder.attItem(projectList);
                DynamicObject timeLabel = entryPackageItem.getDynamicObject("tblabelid");
                if (null != timeLabel) {
                    attLabelBuilder.pairLabel(timeLabel.getString("number"));
                }
                itemLabelEntryList.add(attLabelBuilder.build());
            } else {
                logger.warn("built_AttItem_Label_Entity_is_null_id: {}", dynamicObject.getLong("id"));
            }
        }
        // Country is optional; without a country reference the builder's country is not set.
        DynamicObject countryEntry = dynamicObject.getDynamicObject("countryid");
        if(countryEntry != null){
            builder.country(countryEntry.getString("number"));
        }

        return builder.
                attItemLabelRelationEntryPackageList(itemLabelEntryList)
                .id(dynamicObject.getLong("id"))
                .number(dynamicObject.getString("number"))
                .build();
    }

    /**
     * 获取时间段对象
     *
     * @param dynamicObject 动态对象
     * @return 时间段对象
     */
    private static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject dynamicObject) {
        LocalDate bsled = WTCDateUtils.toLocalDate(dynamicObject.getDate("bsled"));
        LocalDate bsed = WTCDateUtils.toLocalDate(dynamicObject.getDate("bsed"));
        // The slice takes bsled as its start, bsed as its end, and boid as its business id, plus
        // the record's own id and number.
        return TimeSeqInfoImpl.with()
                .blsed(bsled)
                .bsed(bsed)
                .bid(dynamicObject.getLong("boid"))
                .id(dynamicObject.getLong("id"))
                .number(dynamicObject.getString("number"))
                .build();
    }

    /**
     * 获取匹配指定日期范围内的考勤项目和标签推导结果结果考勤项目
     *
     * @param entityName 实体名称
     * @param fromDate   开始日期
     * @param toDate     结束日期
     * @return 考勤项目信息对象集合
     */
    private static List<AttItemLabelConfigEntity> listAttItemLabel(String entityName, LocalDate fromDate, LocalDate toDate) {
        // The date-range condition from CardPointUtil.getQueryCondition is passed unchanged to the
        // cache load.
        QFilter[] qFilter = CardPointUtil.getQueryCondition(fromDate, toDate);
        // 获取查询结果
        Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.loadFromCache(entityName, propertiesQuery, qFilter);
        List<AttItemLabelConfigEntity> attItemLabelList = new ArrayList<>();
        // A null or empty map gives an empty list; otherwise the list follows the map's iteration
        // order, and every record is converted with a slice.
        if (dynamicObjectsMap != null && dynamicObjectsMap.size() > 0) {
            for (Map.Entry<Object, DynamicObject> entity : dynamicObjectsMap.entrySet()) {
                DynamicObject dynamicObject = entity.getValue();
                attItemLabelList.add(getAttItemLabelEntity(dynamicObject, true));
            }
        }
        return attItemLabelList;
    }
}
