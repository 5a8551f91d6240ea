/*
 * Answers period questions for attendance calculations from three sources: per-person lists of
 * natural attendance periods keyed by attendance person id, time-ascription rule sequences keyed
 * by a period's mhsa value, and per-person logical periods. Date lookups match a period whose
 * begin and end dates include the date. Range lookups match periods that overlap the range, and
 * both tests are inclusive at each end. Ascription lookups chain these steps: find the period
 * holding the date, take its mhsa, pick that rule sequence, then pick the version for the date.
 * The logical-period map comes only from setAttPeriodMap, so getAttPeriodList needs that call
 * first.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 *      计算过程表对象模型，方便获取属性
 *      数据要提前定位好，校验异常也要提前前置
 *      数据一致性要保证，否则运算过程产生异常很难排查
 */
public class AttPeriodTable {
    /*
     *  自然考勤期间
     */
    private Map<Long, List<PerAttPeriod>> perAttPeriodMap;

    /*
     *  按期间的 mhsa 取时间归属规则
     */
    private Map<Long, TimeSeqBo<TimeAscriptionRule>> timeAscriptionBoMap;

    /*
     *  逻辑考勤期间
     */
    private Map<Long, List<AttPeriodModel>> attPeriodMap;

    /**
     * Both maps are kept by reference, so later changes made by the caller are seen here. The
     * logical-period map stays null until setAttPeriodMap is called.
     */
    public AttPeriodTable(Map<Long, List<PerAttPeriod>> perAttPeriodMap,
                          Map<Long, TimeSeqBo<TimeAscriptionRule>> timeAscriptionBoMap) {
        this.perAttPeriodMap = perAttPeriodMap;
        this.timeAscriptionBoMap = timeAscriptionBoMap;
    }

    public void setAttPeriodMap(Map<Long, List<AttPeriodModel>> attPeriodMap) {
        this.attPeriodMap = attPeriodMap;
    }

    /**
     *  自然逻辑考勤期间及属性获取
     */
    public Optional<PerAttPeriod> getPerAttPeriodByAttPersonIdAndDate(long attPersonId, Date date) {
        // An unknown person or an empty list gives an empty Optional rather than a failure.
        List<PerAttPeriod> perAttPeriodList = perAttPeriodMap.get(attPersonId);
        if (CollectionUtils.isEmpty(perAttPeriodList)) {
            return Optional.empty();
        }
        // Both ends are inclusive, so a period from the 1st to the 31st matches a date on the 1st
        // or on the 31st. If two periods hold the same date, findAny gives no set choice between
        // them.
        return perAttPeriodList.stream()
                .filter(perAttPeriod -> perAttPeriod.getPerAttBeginDate().compareTo(date) <= 0
                        && perAttPeriod.getPerAttEndDate().compareTo(date) >= 0)
                .findAny();
    }
    /**
     *  自然逻辑考勤期间及属性获取
     */
    public Optional<PerAttPeriod> getPerAttPeriodByAttPersonIdAndDate(long attPersonId, LocalDate inDate) {
        // Converts the LocalDate to a Date, then applies the same test as the Date overload.
        Date date =   WTCDateUtils.toDate(inDate);

        List<PerAttPeriod> perAttPeriodList = perAttPeriodMap.get(attPersonId);
        if (CollectionUtils.isEmpty(perAttPeriodList)) {
            return Optional.empty();
        }
        return perAttPeriodList.stream()
                .filter(perAttPeriod -> perAttPeriod.getPerAttBeginDate().compareTo(date) <= 0
                        && perAttPeriod.getPerAttEndDate().compareTo(date) >= 0)
                .findAny();
    }

    /**
     *  获取命中期间的第一个，不共享自然期间
     */
    public Optional<PerAttPeriod> getPerAttPeriod(long attPersonId, LocalDate startDate, LocalDate endDate, Long attPeriodId) {
        Date inStartDate =   WTCDateUtils.toDate(startDate);
        Date inEndDate =   WTCDateUtils.toDate(endDate);
        List<PerAttPeriod> perAttPeriodList = perAttPeriodMap.get(attPersonId);
        if (CollectionUtils.isEmpty(perAttPeriodList)) {
            return Optional.empty();
        }
        // A period matches when its id equals attPeriodId and it overlaps the range: it begins on
        // or before endDate and ends on or after startDate. For example, a range of the 10th to
        // the 20th matches a period of the 15th to the 25th, since 15 ≤ 20 and 25 ≥ 10.
        return perAttPeriodList.stream()
                .filter(perAttPeriod -> attPeriodId.equals(perAttPeriod.getAttPeriodId()) &&
                        perAttPeriod.getPerAttBeginDate().compareTo(inEndDate) <= 0
                        && perAttPeriod.getPerAttEndDate().compareTo(inStartDate) >= 0)
                .findAny();
    }

    /**
     *  获取与日期范围有交集的全部自然考勤期间
     */
    public List<PerAttPeriod> getPerAttPeriod(long attPersonId, LocalDate startDate, LocalDate endDate) {
        Date inStartDate =   WTCDateUtils.toDate(startDate);
        Date inEndDate =   WTCDateUtils.toDate(endDate);
        List<PerAttPeriod> perAttPeriodList = perAttPeriodMap.get(attPersonId);
        if (CollectionUtils.isEmpty(perAttPeriodList)) {
            return Collections.emptyList();
        }
        // Uses the same overlap test without the period id and returns every match, or an empty
        // list for an unknown person.
        return perAttPeriodList.stream()
                .filter(perAttPeriod -> perAttPeriod.getPerAttBeginDate().compareTo(inEndDate) <= 0
                        && perAttPeriod.getPerAttEndDate().compareTo(inStartDate) >= 0)
                .collect(Collectors.toList());
    }

    /**
     * Returns TimeSeqBo.empty() instead of null when no period holds the date or no rule sequence
     * is stored for the period's mhsa, so callers always get a sequence object.
     */
    public TimeSeqBo<TimeAscriptionRule> getAscriptionBoByAttPersonIdAndDate(long attPersonId, LocalDate date) {
        Optional<PerAttPeriod> optionalPerAttPeriod = getPerAttPeriodByAttPersonIdAndDate(attPersonId, WTCDateUtils.toDate(date));
        if (!optionalPerAttPeriod.isPresent()) {
            return TimeSeqBo.empty();
        }

        // The rule sequence is chosen by the mhsa of the matching period, not by the person id.
        TimeSeqBo<TimeAscriptionRule> timeAscriptionRuleTimeSeqBo =
                timeAscriptionBoMap.get(optionalPerAttPeriod.get().getMhsa());
        if (timeAscriptionRuleTimeSeqBo == null) {
            return TimeSeqBo.empty();
        }
        return timeAscriptionRuleTimeSeqBo;
    }

    /**
     *  获取日期对应的考勤关联关系
     */
    public Optional<TimeAscriptionRule> getAscriptionByAttPersonIdAndDate(long attPersonId, LocalDate date) {

        Optional<PerAttPeriod> optionalPerAttPeriod = getPerAttPeriodByAttPersonIdAndDate(attPersonId, WTCDateUtils.toDate(date));
        if (!optionalPerAttPeriod.isPresent()) {
            return Optional.empty();
        }

        TimeSeqBo<TimeAscriptionRule> timeAscriptionRuleTimeSeqBo =
                timeAscriptionBoMap.get(optionalPerAttPeriod.get().getMhsa());
        if (timeAscriptionRuleTimeSeqBo == null) {
            return Optional.empty();
        }
        // Picks the rule version in effect on the date; a null version becomes an empty Optional.
        TimeAscriptionRule versionByDate = timeAscriptionRuleTimeSeqBo.getVersionByDate(date);
        return Optional.ofNullable(versionByDate);
    }

    /**
     *  获取人员的自然考勤期间
     */
    public List<PerAttPeriod> getPerAttPeriodList(long attPersonId) {
        // Returns the stored list itself, or null when the person has no entry.
        return perAttPeriodMap.get(attPersonId);
    }

    /**
     *  获取人员的逻辑考勤期间
     */
    public List<AttPeriodModel> getAttPeriodList(long attPersonId) {
        // Reads the map supplied by setAttPeriodMap; before that call the map is null.
        return attPeriodMap.get(attPersonId);
    }

    public Map<Long, List<PerAttPeriod>> getPerAttPeriodMap(){
        return this.perAttPeriodMap;
    }


    /**
     *  自然考勤期间最大结束日期，没有期间时取系统最大日期
     */
    public LocalDate getMaxAttPeriodEndDate() {
        // Gives the latest end date over all persons. If no period has an end date, it falls back
        // to WTCDateUtils.getMaxEndDate().
        Optional<PerAttPeriod> attPeriodMax = getAccountMaxAttPeriodEndDate();
        if (attPeriodMax.isPresent()) {
            return WTCDateUtils.toLocalDate(attPeriodMax.get().getPerAttEndDate());
        }
        return WTCDateUtils.toLocalDate(WTCDateUtils.getMaxEndDate());
    }

    /**
     *  结束日期最大的自然考勤期间
     */
    public Optional<PerAttPeriod> getAccountMaxAttPeriodEndDate() {
        // Takes each person's latest non-null end date, then the latest of those. Persons with no
        // dated period drop out, and an empty map gives an empty Optional.
        return perAttPeriodMap.values().stream()
                .map(value -> value.stream().filter(perAttPeriod -> null != perAttPeriod.getPerAttEndDate())
                        .max(Comparator.comparing(PerAttPeriod::getPerAttEndDate)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .max(Comparator.comparing(PerAttPeriod::getPerAttEndDate));
    }

    /**
     *  自然考勤期间最小开始日期，没有期间时取系统最小日期
     */
    public LocalDate getMinAttPeriodBeginDate() {
        // Gives the earliest begin date over all persons, falling back to
        // WTCDateUtils.getMinEndDate() when none is found.
        Optional<PerAttPeriod> attPeriodMin = getAccountMinAttPeriodBeginDate();
        if (attPeriodMin.isPresent()) {
            return WTCDateUtils.toLocalDate(attPeriodMin.get().getPerAttBeginDate());
        }
        return WTCDateUtils.toLocalDate(WTCDateUtils.getMinEndDate());
    }

    /**
     *  开始日期最小的自然考勤期间
     */
    public Optional<PerAttPeriod> getAccountMinAttPeriodBeginDate() {
        return perAttPeriodMap.values().stream()
                .map(value -> value.stream()
                        .filter(perAttPeriod -> null != perAttPeriod.getPerAttBeginDate())
                        .min(Comparator.comparing(PerAttPeriod::getPerAttBeginDate)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .min(Comparator.comparing(PerAttPeriod::getPerAttBeginDate));

    }

    /**
     *  获取日期范围内命中的自然考勤期间的开始日期
     */
    public Set<LocalDate> getEachPerAttBeginDate(Set<Long> personIdList, LocalDate starDate, LocalDate endDate) {
        // Empty ids or a null bound give an empty set.
        if(CollectionUtils.isEmpty(personIdList) || starDate == null || endDate == null ){
            return Collections.emptySet();
        }
        Set<LocalDate> result = Sets.newHashSetWithExpectedSize(personIdList.size());
        // Every day of the range is looked up for every person, so the work grows with persons
        // times days. The set keeps each begin date once, so ten days inside one period add a
        // single date.
        List<LocalDate> dateRange = getDateRange(starDate,endDate);
        for (Long personId : personIdList) {
            for (LocalDate chainDate : dateRange) {
                Optional<PerAttPeriod> specificPer = getPerAttPeriodByAttPersonIdAndDate(personId, chainDate);
                if(specificPer.isPresent()){
                    Date perAttBeginDate = specificPer.get().getPerAttBeginDate();
                    if(perAttBeginDate != null){
                        result.add(WTCDateUtils.toLocalDate(specificPer.get().getPerAttBeginDate()));
                    }
                }
            }
        }
        return  result;
    }

    /**
     * Lists each day from start to end inclusive; for example, the 1st to the 3rd gives three
     * dates. A start after the end gives an empty list.
     */
    private List<LocalDate> getDateRange(LocalDate startLocalDate, LocalDate endLocalDate) {
        List<LocalDate> dateRange=  Lists.newArrayListWithExpectedSize(10);
        LocalDate lastDate = startLocalDate;
        while (! lastDate.isAfter(endLocalDate)){
            dateRange.add(lastDate);
            lastDate = lastDate.plusDays(1);
        }
        return dateRange;
    }


    /**
     * 获取包含每段 自然+逻辑 考勤期间最早日期
     */
    public Optional<PerAttPeriod> getMinAttPeriodStartDate() {
        // Works like the begin-date search but on getAttPeriodStartDate, skipping periods where
        // that date is null.
        return perAttPeriodMap.values().stream()
                .map(value -> value.stream()
                        .filter(perAttPeriod -> null != perAttPeriod.getAttPeriodStartDate())
                        .min(Comparator.comparing(PerAttPeriod::getAttPeriodStartDate)))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .min(Comparator.comparing(PerAttPeriod::getAttPeriodStartDate));

    }
}
