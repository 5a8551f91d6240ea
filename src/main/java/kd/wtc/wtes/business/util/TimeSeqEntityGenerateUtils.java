/*
 * Turns history-version records into time-sequence objects and builds the query filters that load
 * such records for a date range. getTimeSeqEntity copies a loaded record's start and end dates,
 * business id, id and number into a TimeSeqInfoImpl. The two getQueryCondition overloads produce
 * the filter arrays used to load those records. The business-id overload reuses the range overload
 * and appends one filter.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.enums.HisDataStatus;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 时序（A-B 历史版本）对象的生成及查询条件
 */
public class TimeSeqEntityGenerateUtils {

    /**
     * 可用的历史版本数据状态：已失效、生效中、待生效
     */
    private static final List<String> USABLE_DATA_STATUS = Collections.unmodifiableList(Arrays.asList(
            HisDataStatus.EXPIRATION.code, HisDataStatus.EFFECTIVE.code, HisDataStatus.SCHEDULE_EFFECTIVE.code));

    private TimeSeqEntityGenerateUtils() {
    }

    /**
     * 获取时间段对象
     *
     * @param dynamicObject 历史版本的动态对象
     * @return 时间段对象
     */
    public static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject dynamicObject) {
        // "bsled" holds the version's end date and "bsed" its start date; the end date goes to the
        // builder's blsed.
        LocalDate bsled = WTCDateUtils.toLocalDate(dynamicObject.getDate("bsled"));
        LocalDate bsed = WTCDateUtils.toLocalDate(dynamicObject.getDate("bsed"));
        return TimeSeqInfoImpl.with()
                .blsed(bsled)
                .bsed(bsed)
                .bid(dynamicObject.getLong("boid"))
                .id(dynamicObject.getLong("id"))
                .number(dynamicObject.getString("number"))
                .build();
    }

    /**
     * 指定日期范围内有效的历史版本
     *
     * @param fromDate 范围开始日期
     * @param toDate   范围结束日期
     * @return 查询条件
     */
    public static QFilter[] getQueryCondition(LocalDate fromDate, LocalDate toDate) {
        // History rows are the ones not flagged as the current version; together with the status
        // list, this keeps expired, effective and scheduled versions.
        QFilter currentVersion = new QFilter("iscurrentversion", "=", Boolean.FALSE);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", USABLE_DATA_STATUS);
        // The two date filters keep versions that overlap the range. A version from day 10 to day
        // 20 matches a range from day 15 to day 25, because 10 <= 25 and 20 >= 15; a version
        // ending on day 14 does not match.
        QFilter startFilter = new QFilter("bsed", "<=", WTCDateUtils.toDate(toDate));
        QFilter endFilter = new QFilter("bsled", ">=", WTCDateUtils.toDate(fromDate));
        return new QFilter[]{currentVersion, dataStatusFilter, startFilter, endFilter};
    }

    /**
     * 指定业务主键在日期范围内有效的历史版本
     *
     * @param boIds    业务主键
     * @param fromDate 范围开始日期
     * @param toDate   范围结束日期
     * @return 查询条件
     */
    public static QFilter[] getQueryCondition(Collection<Long> boIds, LocalDate fromDate, LocalDate toDate) {
        QFilter[] rangeFilters = getQueryCondition(fromDate, toDate);
        // Copies the four range filters into an array one slot longer, and the boid filter fills
        // that last slot.
        QFilter[] filters = Arrays.copyOf(rangeFilters, rangeFilters.length + 1);
        filters[rangeFilters.length] = new QFilter("boid", "in", boIds);
        return filters;
    }
}
