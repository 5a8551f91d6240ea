/*
 * Builds ORM query filters that select stored calculation results to delete before new results are
 * written. Wrappers or attendance subjects are first grouped into maps of version, then date-range
 * filter, then person IDs, and transferQFilterList turns each group into one filter with a person
 * condition and an optional version exclusion. transferClearQFilter groups attendance file
 * versions by date range instead and filters on file business IDs. All methods are static and
 * share no state.
 */
package kd.wtc.wtes.business.storage;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.util.Tuples;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.Strings;

public class StorageUtil {

    /**
     * Default field names for the person ID and the business calculation date, usable as the key
     * arguments of the methods below.
     */
    public static final String DEFAULT_KEY_ATTPERSON = "personid";
    public static final String DEFAULT_KEY_CALCULATE_DATE = "owndate";
    public static final String KEY_VERSIONID = "versionid";

    /**
     * Private constructor, so the class is only used through its static helpers.
     */
    private StorageUtil() {

    }

    /**
     * 通用化，根据人员ID和出错日期来进行清除历史数据操作
     * @param attPersonId 人员ID
     * @param errorDate 出错日期
     * @param attpersonKey 人员ID字段key
     * @param calculateDateKey 日期字段key
     * @return 人员ID等于且日期不早于出错日期的过滤条件
     */
    public static QFilter generalErrorDateSql(long attPersonId, Date errorDate, String attpersonKey, String calculateDateKey) {
        // Both conditions are joined with and, so for an error day D every row of that person
        // dated D or later matches.
        QFilter qFilter = new QFilter(attpersonKey, "=", attPersonId);
        qFilter.and(calculateDateKey, ">=", errorDate);
        return qFilter;
    }

    /**
     * 按照人员和日期范围来清除对应时间，再进行覆盖以满足原子性
     * @param recordAndPackageWrapperList 结算结果及任务工单包
     * @param calDateKey 业务计算日字段key
     * @return 按版本号、日期范围分组的人员ID列表
     */
    public static Map<String, Map<String, Tuple<QFilter, List<Long>>>> genralNeedClearMapWithPackList(List<RecordAndPackageWrapper> recordAndPackageWrapperList, String calDateKey) {
        // Outer key is the version and inner key is the string form of the date filter; each value
        // pairs that filter with the person IDs sharing it.
        Map<String, Map<String, Tuple<QFilter, List<Long>>>> needClearMap = new HashMap<>(16);

        for (RecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {
            String version = recordAndPackageWrapper.getPackageInfo().getVersion();
            LocalDate startDate = recordAndPackageWrapper.getExtendDataInfo().getStartDate();
            LocalDate endDate = recordAndPackageWrapper.getExtendDataInfo().getEndDate();
            Long personId = recordAndPackageWrapper.getPackageInfo().getAttPersonId();
            QFilter qFilterKey;
            // A one-day range becomes an equality filter and a longer range becomes an inclusive
            // pair of bounds, so wrappers with the same version and same dates produce the same
            // key string and fall into one group.
            if (startDate.compareTo(endDate) == 0) {
                qFilterKey = new QFilter(calDateKey, "=", WTCDateUtils.toDate(startDate));
            } else {
                qFilterKey = new QFilter(calDateKey, ">=", WTCDateUtils.toDate(startDate))
                        .and(calDateKey, "<=", WTCDateUtils.toDate(endDate));
            }
            // 每次依次按照版本号、计算范围分组，得到对应的人员ID列表
            Map<String, Tuple<QFilter, List<Long>>> qFilterListMap = needClearMap.get(version);
            if (qFilterListMap == null) {
                qFilterListMap = new HashMap<>(16);
            }
            // The Tuple keeps the first filter object built for a key, and later equal filters are
            // discarded; a person seen twice is added to the list twice.
            Tuple<QFilter, List<Long>> personIdList = qFilterListMap.get(qFilterKey.toString());
            if (personIdList == null) {
                personIdList = new Tuple<>(qFilterKey, new ArrayList<Long>());
            }
            personIdList.getValue().add(personId);
            qFilterListMap.put(qFilterKey.toString(), personIdList);
            // The maps are put back on every pass because a newly created inner map or Tuple is
            // stored nowhere else; e.g. two wrappers of version V on day D for persons 1 and 2 end
            // as V -> one date key -> (filter, [1, 2]).
            needClearMap.put(version, qFilterListMap);
        }
        return needClearMap;
    }

    /**
     * 按照人员和日期范围来清除对应时间，再进行覆盖以满足原子性
     * @param attSubjects 计算范围
     * @param calDateKey 业务计算日字段key
     * @param version 版本号
     * @return 按版本号、日期范围分组的人员ID列表
     */
    public static Map<String, Map<String, Tuple<QFilter, List<Long>>>> genNeedClearMapWithAttSubject(
            List<AttSubject> attSubjects, String calDateKey, String version) {
        // Same grouping as genralNeedClearMapWithPackList, but every subject is filed under the
        // single version argument, so the outer map has at most one entry and is empty for an
        // empty list.
        Map<String, Map<String, Tuple<QFilter, List<Long>>>> needClearMap = new HashMap<>(16);

        // 同一版本中，相同日期范围转换为相同的key
        for (AttSubject attSubject : attSubjects) {
            LocalDate startDate = attSubject.getStartDate();
            LocalDate endDate = attSubject.getEndDate();
            // Dates come from the subject itself, not from its attendance file versions as in
            // transferClearQFilter.
            long personId = attSubject.getAttPersonId();
            QFilter qFilterKey;
            if (startDate.compareTo(endDate) == 0) {
                qFilterKey = new QFilter(calDateKey, "=", WTCDateUtils.toDate(startDate));
            } else {
                qFilterKey = new QFilter(calDateKey, ">=", WTCDateUtils.toDate(startDate))
                        .and(calDateKey, "<=", WTCDateUtils.toDate(endDate));
            }
            // 每次依次按照版本号、计算范围分组，得到对应的人员ID列表
            Map<String, Tuple<QFilter, List<Long>>> qFilterListMap = needClearMap.get(version);
            if (qFilterListMap == null) {
                qFilterListMap = new HashMap<>(16);
            }
            Tuple<QFilter, List<Long>> personIdList = qFilterListMap.get(qFilterKey.toString());
            if (personIdList == null) {
                personIdList = new Tuple<>(qFilterKey, new ArrayList<Long>());
            }
            personIdList.getValue().add(personId);
            qFilterListMap.put(qFilterKey.toString(), personIdList);
            needClearMap.put(version, qFilterListMap);
        }
        return needClearMap;
    }

    /**
     * 按照人员和日期范围来清除对应时间，再进行覆盖以满足原子性
     * @param needClearMap 按版本号、日期范围分组的人员ID列表
     * @param attpersonKey 人员ID字段key
     * @param versionKey 版本号字段key
     * @return 清除数据的过滤条件列表
     */
    public static List<QFilter> transferQFilterList(
            Map<String, Map<String, Tuple<QFilter, List<Long>>>> needClearMap,
            String attpersonKey, String versionKey) {
        // Produces one filter per date-range group of each version; a null or empty map yields an
        // empty list.
        List<QFilter> resultList = new ArrayList<>(16);
        if (null != needClearMap && !needClearMap.isEmpty()) {
            // The outer entry's key is the version, which the exclusion condition below compares
            // against.
            for (Map.Entry<String, Map<String, Tuple<QFilter, List<Long>>>> dateRangeEntry : needClearMap.entrySet()) {
                Map<String, Tuple<QFilter, List<Long>>> versonMap = dateRangeEntry.getValue();
                for (Map.Entry<String, Tuple<QFilter, List<Long>>> entry : versonMap.entrySet()) {
                    QFilter result;
                    // A single person uses "=" and several use "in"; e.g. a group holding [1, 2]
                    // becomes the date filter and person in (1, 2).
                    if (entry.getValue().getValue().size() == 1) {
                        result = entry.getValue().getKey()
                                .and(attpersonKey, "=", entry.getValue().getValue().get(0));
                    } else {
                        // 同一版本的，构建IN人员条件
                        result = entry.getValue().getKey()
                                .and(attpersonKey, "in", entry.getValue().getValue());
                    }
                    // 指定了版本号字段时，排除当前版本的数据
                    if (Strings.isNotEmpty(versionKey)){
                        // The return value is not reassigned, relying on and adding the condition
                        // to result itself.
                        result.and(versionKey, "!=", dateRangeEntry.getKey());
                    }
                    resultList.add(result);
                }
            }
        }
        return resultList;
    }


    /**
     * 将计算日期范围转为String类型，用于按日期范围分组
     * @param start 计算日期起始日
     * @param end 计算日期的结束日
     * @return 计算日期范围String值
     */
    private static String convert2DateGroupKey(LocalDate start, LocalDate end) {
        // Parts are joined by dashes without zero padding, e.g. year Y, month 3, day 5 to day 7
        // gives "Y-3-5-Y-3-7"; the separators keep different ranges from producing the same key.
        return start.getYear() + "-" + start.getMonthValue() + "-" + start.getDayOfMonth()
                + "-" + end.getYear() + "-" +  end.getMonthValue() + "-" + end.getDayOfMonth();
    }


    /**
     * Returns null rather than an empty array when attSubjects is empty or no file version yields
     * a filter, so callers must check for null.
     */
    public static QFilter[] transferClearQFilter(String version, List<AttSubject> attSubjects, String attfileBoidKey, String ownDateKey, String versionKey) {
        if (CollectionUtils.isEmpty(attSubjects))
            return null;

        // 按档案版本的日期范围对档案分组
        Map<String, Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>>> attfileBoidGroupByDateMap = new HashMap<>();
        // Subjects without file BOs and BOs without versions are skipped.
        for (AttSubject attSubject : attSubjects) {
            if (CollectionUtils.isEmpty(attSubject.getAttFileBos()))
                continue;
            for (AttSubject.AttFileBo attFileBo : attSubject.getAttFileBos()) {
                if (CollectionUtils.isEmpty(attFileBo.getAttFileVersions()))
                    continue;
                for (AttSubject.AttFileVersion attFileVersion : attFileBo.getAttFileVersions()) {
                    LocalDate startDate = attFileVersion.getStartDate();
                    LocalDate endDate = attFileVersion.getEndDate();

                    // Versions with equal start and end are collected under one key across all
                    // subjects, so one filter covers every file sharing that range.
                    final String dateKey = convert2DateGroupKey(startDate, endDate);
                    Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>> dateRangePart = attfileBoidGroupByDateMap.get(dateKey);
                    if (dateRangePart == null) {
                        // The subject count serves only as an initial capacity for the set of file
                        // BOs in this range.
                        dateRangePart = new Tuples.Tuple3<>(startDate, endDate, new HashSet<>(attSubjects.size()));
                        attfileBoidGroupByDateMap.put(dateKey, dateRangePart);
                    }
                    dateRangePart.item3.add(attFileBo);
                }
            }
        }

        List<QFilter> filters = new ArrayList<QFilter>(attfileBoidGroupByDateMap.size());
        for (Map.Entry<String, Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>>> e : attfileBoidGroupByDateMap.entrySet()) {
            Tuples.Tuple3<LocalDate, LocalDate, HashSet<AttSubject.AttFileBo>> dateRangePart = e.getValue();
            List<Long> attfileIds = dateRangePart.item3.stream().map(AttSubject.AttFileBo::getAttFileBoid).collect(Collectors.toList());
            // Guards against a group whose file BO list produced no IDs, which would leave an
            // empty in condition.
            if (CollectionUtils.isEmpty(attfileIds))
                continue;

            QFilter filter;
            // Same choice as in the grouping methods: equality for a single day, inclusive bounds
            // otherwise.
            if (dateRangePart.item1.compareTo(dateRangePart.item2) == 0) {
                filter = new QFilter(ownDateKey, "=", WTCDateUtils.toDate(dateRangePart.item1));
            } else {
                filter = new QFilter(ownDateKey, ">=", WTCDateUtils.toDate(dateRangePart.item1)).and(ownDateKey, "<=", WTCDateUtils.toDate(dateRangePart.item2));
            }
            filter.and(new QFilter(attfileBoidKey, "in", attfileIds));
            filters.add(filter);
        }

        if (filters.size() == 0)
            return null;
        // Only a null versionKey skips the exclusion here, while transferQFilterList also skips it
        // for an empty key.
        if (versionKey != null) {
            for (QFilter filter : filters) {
                filter.and(versionKey, "!=", version);
            }
        }
        return filters.toArray(new QFilter[0]);
    }

}
