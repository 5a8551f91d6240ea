/*
 * Shared helpers for building the calculation context. They load history rows of an entity for
 * given entry ids and a date range, and read stored date-range conditions grouped by base-data id.
 * They also build AttItemInstance values from a second count, which is converted to days with the
 * chain date's shift spec.
 */
package kd.wtc.wtes.business.executor.common;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 *  初始化上下文公共部分相关处理抽取辅助类
 */
public class InitHelper {

    /**
     * Bound to the "wtbd_daterange" entity and shared by every call that queries date-range
     * conditions.
     */
    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_daterange");

    /**
     *  按实体和时间范围查询历史数据
     *
     * @param entityNumber     实体编码
     * @param fileEntryIds     单据行编码
     * @param startDate        开始时间
     * @param endDate          结束时间
     * @return 查询到的数据,无有效行编码时返回空数组
     */
    public static DynamicObject[] getHisDyArr(String entityNumber, Set<Long> fileEntryIds,
                                              LocalDate startDate, LocalDate endDate) {
        // Ids equal to 0 are dropped, so {0, 12} becomes {12}. An input that is empty or holds
        // only zeros returns an empty array without querying.
        Set<Long> newSet = fileEntryIds.stream().filter(key -> key != 0L).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(newSet)) {
            return new DynamicObject[0];
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        // The id and date-range filter is built by TimeSeqEntityGenerateUtils, and the rows are
        // loaded from the entity named by the caller.
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(newSet, startDate, endDate);
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     *  查询日期范围条件并按基础资料id分组
     *
     * @param entityNumber  实体编码
     * @param collection    要查询的数据范围
     * @return              按id分组的条件
     */
    public static Map<Long, List<Entity>> createConditionMap(String entityNumber,
                                                             Collection<Long> collection) {
        // 查询范围内的所有数据
        DynamicObject[] conditions = helper.query("basedataid,conditions",
                new QFilter[]{new QFilter("metanumber", "=", entityNumber),
                        new QFilter("basedataid", "in", collection)});
        // 遍历生成实体集合
        return Arrays.stream(conditions).map(dy -> new Entity(dy.getLong("basedataid"),
                        dy.getString("conditions")))
                // 按照 id 分组
                .collect(Collectors.groupingBy(Entity::getId));
    }

    /**
     * @param bid               部分过程通过 根据bid和日期查询
     * @param chainDate         日期
     * @param second            秒
     * @param shiftTableSingle  班次表
     * @param attItemSpecData   考勤数据
     * @return                  返回实例
     */
    public static AttItemInstance createAttItem(Long bid, LocalDate chainDate, int second,
                                                ShiftTableSingle shiftTableSingle, AttItemSpecData attItemSpecData) {
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        // Days come from the absolute seconds while the stored value keeps its sign. For -3600 the
        // days are converted from 3600, and -3600 is stored as both second values.
        BigDecimal day = shiftSpec.secondsToDays(Math.abs(second));
        // The spec is looked up by bid and chain date and passed on without a null check.
        AttItemSpec attItem = attItemSpecData.getByBidAndDate(bid, chainDate);
        return new AttItemInstance(attItem, BigDecimal.valueOf(second), day, BigDecimal.valueOf(second), null);
    }

    /**
     *  通过外围的 查询到的attitem查询
     *
     * @param chainDate             日期
     * @param second                秒
     * @param shiftTableSingle      班次表
     * @param attItemSpec           考勤项目
     * @return                      返回实例
     */
    public static AttItemInstance createAttItem(LocalDate chainDate, int second,
                                                ShiftTableSingle shiftTableSingle, AttItemSpec attItemSpec) {
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        // Same conversion as the bid overload, but the caller supplies the spec, so no lookup is
        // needed.
        BigDecimal day = shiftSpec.secondsToDays(Math.abs(second));
        return new AttItemInstance(attItemSpec, BigDecimal.valueOf(second), day, BigDecimal.valueOf(second), null);
    }

    /**
     *  通过外围的 查询到的attitem查询
     *
     * @param chainDate             日期
     * @param second                小数秒
     * @param shiftTableSingle      班次表
     * @param attItemSpec           考勤项目
     * @return                      返回实例
     */
    public static AttItemInstance createAttItem(LocalDate chainDate, BigDecimal second,
                                                ShiftTableSingle shiftTableSingle, AttItemSpec attItemSpec) {
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        // No absolute value is taken here, so a negative decimal is converted to days as it
        // stands.
        BigDecimal day = shiftSpec.secondsToDays(second);
        return new AttItemInstance(attItemSpec, second, day, second, null);
    }

    public static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject dynamicObject){
        // Converts one loaded row into time-sequence info by delegating to
        // TimeSeqEntityGenerateUtils.
        return TimeSeqEntityGenerateUtils.getTimeSeqEntity(dynamicObject);
    }


}
