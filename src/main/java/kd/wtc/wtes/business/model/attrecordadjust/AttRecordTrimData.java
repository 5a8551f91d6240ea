/*
 * Groups attendance record adjustment rules by type (trim, reset, move) into lookup tables that
 * are built once by the static factory of() and then only read. Day rules are keyed by calculation
 * date and then person id, and period rules by person id. Period rules are also mapped to every
 * attendance period id that the period table returns for the person and the rule's dates, but only
 * when a matching attendance subject exists and its dates overlap the rule. Because the inputs are
 * sorted first, each stored list keeps ascending creation-time order.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.common.lang.NotNull;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 考勤记录调整规则数据
 * */
public class AttRecordTrimData {
    /**
     * 日更正规则
     * */
    private Map<LocalDate, Map<Long, List<AttRecordAdjust>>> dayResetRecord;

    /**
     * 日微调规则
     * */
    private Map<LocalDate, Map<Long, List<AttRecordAdjust>>> dayTrimRecord;
    /**
     * 日移动规则
     * */
    private Map<LocalDate, Map<Long, List<AttRecordAdjust>>> dayMoveRecord;

    /**
     * 期间更正规则
     * */
    private Map<Long, List<AttRecordAdjust>> periodResetRecord;

    /**
     * 期间微调规则
     * */
    private Map<Long, List<AttRecordAdjust>> periodTrimRecord;

    /**
     * 期间移动规则
     * */
    private Map<Long, List<AttRecordAdjust>> periodMoveRecord;

    /**
     * 期间微调规则(AttPeriod.id -> List<AttRecordAdjust>)
     * */
    Map<String,List<AttRecordAdjust>> adjustTrimMap;

    /**
     * 期间移动规则(AttPeriod.id -> List<AttRecordAdjust>)
     * */
    Map<String,List<AttRecordAdjust>> adjustMoveMap;

    /**
     * 期间更正规则(AttPeriod.id -> List<AttRecordAdjust>)
     * */
    Map<String,List<AttRecordAdjust>> adjustResetMap;


    /**
     * Private so that instances come only from of(), which sets every field.
     */
    private AttRecordTrimData(){}

    /***
     * 生成AttRecordAdjustData
     * @param attRecordTrim 考勤记录调整入参数据
     * @param attPeriodTable 人员考勤期间
     * @param attSubjectList 考勤主体
     * */
    public static AttRecordTrimData of(AttRecordTrim attRecordTrim,AttPeriodTable attPeriodTable,
                                       List<AttSubject> attSubjectList){
        List<AttRecordAdjust> attDayRecordAdjustList = attRecordTrim.getAttDayRecordAdjustList();
        // Sorting by creation time before grouping makes each per-person list come out oldest
        // first, since the later appends preserve this order; Comparator.comparing throws
        // NullPointerException if a create time is null.
        List<AttRecordAdjust> orderDayBtbs = attDayRecordAdjustList.stream().sorted(Comparator.comparing(AttRecordAdjust::getCreateTime)).collect(Collectors.toList());
        AttRecordTrimData attRecordAdjustData = new AttRecordTrimData();
        //日调整记录，日期、人员ID
        Map<LocalDate,Map<Long,List<AttRecordAdjust>>> dayTrimRecord = new HashMap<>(16);
        Map<LocalDate,Map<Long,List<AttRecordAdjust>>> dayResetRecord = new HashMap<>(16);
        Map<LocalDate,Map<Long,List<AttRecordAdjust>>> dayMoveRecord = new HashMap<>(16);
        for (AttRecordAdjust btb : orderDayBtbs) {
            String trimType = btb.getTrimType();
            // Trim is the default here, so any type other than "reset" or "move" lands in the trim
            // table; the getters and geneAdjustmap do the opposite and send unknown types to move.
            Map<LocalDate,Map<Long,List<AttRecordAdjust>>> dayAdjustRecord = dayTrimRecord;
            if(HRStringUtils.equals(trimType,"reset")){
                dayAdjustRecord = dayResetRecord;
            }
            if(HRStringUtils.equals(trimType,"move")){
                dayAdjustRecord = dayMoveRecord;
            }

            // Two-level lookup: the calculation date first, then the person id, with a LinkedList
            // per person that grows in the sorted order.
            Map<Long,List<AttRecordAdjust>> date2Btbs = dayAdjustRecord.computeIfAbsent(btb.getCalculateDate(), key -> new HashMap<>(16));
            List<AttRecordAdjust> btbList = date2Btbs.computeIfAbsent(btb.getAttPersonId(), key -> new LinkedList<>());
            btbList.add(btb);
        }

        // Period rules get the same creation-time sort, and this sorted list also feeds the
        // period-id maps built further down.
        List<AttRecordAdjust> attPeriodRecordAdjustList = attRecordTrim.getAttPeriodRecordAdjustList();
        List<AttRecordAdjust> orderPeriodBtbs = attPeriodRecordAdjustList.stream().sorted(Comparator.comparing(AttRecordAdjust::getCreateTime)).collect(Collectors.toList());

        //期间调整记录，人员ID
        Map<Long,List<AttRecordAdjust>> periodTrimRecord = new HashMap<>(16);
        Map<Long,List<AttRecordAdjust>> periodResetRecord = new HashMap<>(16);
        Map<Long,List<AttRecordAdjust>> periodMoveRecord = new HashMap<>(16);
        for (AttRecordAdjust btb : orderPeriodBtbs) {
            String trimType = btb.getTrimType();
            Map<Long,List<AttRecordAdjust>> periodAdjustRecord = periodTrimRecord;
            if(HRStringUtils.equals(trimType,"reset")){
                periodAdjustRecord = periodResetRecord;
            }
            if(HRStringUtils.equals(trimType,"move")){
                periodAdjustRecord = periodMoveRecord;
            }

            // Period rules are grouped by person only, with no date level, so one person's list
            // holds rules of every date range.
            List<AttRecordAdjust> btbList = periodAdjustRecord.computeIfAbsent(btb.getAttPersonId(), key -> new LinkedList<>());
            btbList.add(btb);
        }

        attRecordAdjustData.dayTrimRecord = dayTrimRecord;
        attRecordAdjustData.dayResetRecord = dayResetRecord;
        attRecordAdjustData.dayMoveRecord = dayMoveRecord;
        attRecordAdjustData.periodTrimRecord = periodTrimRecord;
        attRecordAdjustData.periodResetRecord = periodResetRecord;
        attRecordAdjustData.periodMoveRecord = periodMoveRecord;

        //期间微调映射
        Map<String, List<AttRecordAdjust>> adjustTrimMap = Maps.newHashMapWithExpectedSize(16);
        //期间移动映射
        Map<String, List<AttRecordAdjust>> adjustMoveMap = Maps.newHashMapWithExpectedSize(16);
        //期间更正映射
        Map<String, List<AttRecordAdjust>> adjustResetMap = Maps.newHashMapWithExpectedSize(16);
        //生成期间映射
        geneAdjustmap(orderPeriodBtbs, attPeriodTable, adjustTrimMap,
                adjustMoveMap, adjustResetMap,attSubjectList);
        // The three period-id maps are filled in place by geneAdjustmap before they are stored
        // here.
        attRecordAdjustData.adjustTrimMap = adjustTrimMap;
        attRecordAdjustData.adjustMoveMap = adjustMoveMap;
        attRecordAdjustData.adjustResetMap = adjustResetMap;

        return attRecordAdjustData;
    }

    /***
     * 生成期间映射
     * @param orderPeriodBtbs 排好序的微调规则
     * @param attPeriodTable 人员考勤期间
     * @param adjustTrimMap  期间微调映射
     * @param adjustMoveMap  期间移动映射
     * @param adjustResetMap 期间更正映射
     * @param attSubjectList 考勤主体
     * */
    private static void geneAdjustmap(List<AttRecordAdjust> orderPeriodBtbs,AttPeriodTable attPeriodTable,
                                      Map<String,List<AttRecordAdjust>> adjustTrimMap,
                                      Map<String,List<AttRecordAdjust>> adjustMoveMap,
                                      Map<String,List<AttRecordAdjust>> adjustResetMap,
                                      List<AttSubject> attSubjectList){
        // A rule is filed under each period the table returns for its person and its start and end
        // dates, so one rule can appear in several period lists.
        for (AttRecordAdjust attRecordAdjust : orderPeriodBtbs) {
            String trimType = attRecordAdjust.getTrimType();
            List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriod(
                    attRecordAdjust.getAttPersonId(),attRecordAdjust.getStartDate(), attRecordAdjust.getEndDate());
            // The attendance subject is the first one whose person id matches the rule; only its
            // start and end dates are used, for the overlap test in addAdjustMap.
            Optional<AttSubject> attSubjectOptional = attSubjectList.stream()
                    .filter(ob -> ob.getAttPersonId() == attRecordAdjust.getAttPersonId())
                    .findFirst();
            // A rule whose person has no subject is left out of every period-id map, yet it still
            // appears in the person-keyed period tables built in of().
            if (!attSubjectOptional.isPresent()) {
                continue;
            }
            AttSubject attSubject = attSubjectOptional.get();
            for (PerAttPeriod perAttPeriod : perAttPeriodList) {
                // Only "trim" and "reset" are matched by name; any other type, including unknown
                // ones, goes to the move map.
                if(HRStringUtils.equals(trimType, "trim")){
                    addAdjustMap(adjustTrimMap, perAttPeriod, attRecordAdjust, attSubject);
                }else if(HRStringUtils.equals(trimType,"reset")){
                    addAdjustMap(adjustResetMap,perAttPeriod,attRecordAdjust, attSubject);
                }else{
                    addAdjustMap(adjustMoveMap,perAttPeriod,attRecordAdjust, attSubject);
                }
            }
        }
    }

    /***
     * 考勤期间映射和调整调规则之间的映射
     * @param adjustmap 期间调整调规则映射
     * @param perAttPeriod 考勤期间
     * @param attRecordAdjust 考勤记录调整规则
     * @param attSubject 考勤主体
     * */
    private static void addAdjustMap(Map<String,List<AttRecordAdjust>> adjustmap,PerAttPeriod perAttPeriod,
                                     AttRecordAdjust attRecordAdjust, AttSubject attSubject){
        //相同ID移动规则、微调、重计算只需要执行一次
        List<AttRecordAdjust> adjusts = adjustmap.computeIfAbsent(perAttPeriod.getId(),key->{return  new ArrayList<>();});
        // The computeIfAbsent above leaves an empty list under the period id even when nothing
        // gets added. Within one period only one rule per item id is kept: the earliest-created
        // one that passes the overlap test, since rules arrive in creation order.
        if(!adjusts.stream().filter(ob->ob.getItemId() == attRecordAdjust.getItemId()).findAny().isPresent()){
            //调整规则与考勤主体时间重合才加入到期间调整调规则映射
            if(attRecordAdjust.getStartDate().compareTo(attSubject.getEndDate()) <= 0
                    && attRecordAdjust.getEndDate().compareTo(attSubject.getStartDate()) >= 0){
                // The overlap is inclusive at both ends: a rule running 1–10 March and a subject
                // starting 10 March share one day, so the rule is added.
                adjusts.add(attRecordAdjust);
            }
        }
    }

    /***
     * 获取人员指定日期的调整规则
     * @param personId 人员ID
     * @param inDate 某一天
     * @param trimType 调整类型
     * */
    @NotNull
    public List<AttRecordAdjust> getDayAdjustRecords(long personId, LocalDate inDate,String trimType){
        // "trim" and "reset" are matched by name; any other value, including an unknown type,
        // reads the move table.
        Map<LocalDate,Map<Long,List<AttRecordAdjust>>> dayAdjustRecord = null;
        if(HRStringUtils.equals(trimType,"trim")){
            dayAdjustRecord = this.dayTrimRecord;
        }else if(HRStringUtils.equals(trimType,"reset")){
            dayAdjustRecord = this.dayResetRecord;
        }else{
            dayAdjustRecord = this.dayMoveRecord;
        }

        // A date with no rules gives an immutable empty list; otherwise the stored list itself is
        // returned, so changing it changes this object's data.
        Map<Long,List<AttRecordAdjust>> date2Btbs = dayAdjustRecord.get(inDate);
        if (CollectionUtils.isEmpty(date2Btbs)){
            return Collections.emptyList();
        }
        return date2Btbs.getOrDefault(personId,Collections.emptyList());
    }

    /***
     * 获取调整规则对应的期间映射
     * @param trimType 调整类型
     * */
    @NotNull
    public Map<String,List<AttRecordAdjust>> getPeriodAdjustRecordMap(String trimType){
        //期间调整记录
        Map<String,List<AttRecordAdjust>> periodAdjustMap;
        // The stored map is returned directly, not a copy, and it can hold period ids whose lists
        // are empty.
        if(HRStringUtils.equals(trimType,"trim")){
            //微调
            periodAdjustMap = adjustTrimMap;
        }else if(HRStringUtils.equals(trimType,"reset")){
            //更正
            periodAdjustMap = adjustResetMap;
        }else{
            //移动
            periodAdjustMap = adjustMoveMap;
        }
        return periodAdjustMap;
    }

    /***
     * 获取人员指期间的调整规则
     * @param personId 人员ID
     * @param trimType 调整类型
     * */
    @NotNull
    public List<AttRecordAdjust> getPeriodAdjustRecords(long personId,String trimType){
        Map<Long,List<AttRecordAdjust>> periodAdjustRecord = null;
        if(HRStringUtils.equals(trimType,"trim")){
            periodAdjustRecord = this.periodTrimRecord;
        }else if(HRStringUtils.equals(trimType,"reset")){
            periodAdjustRecord = this.periodResetRecord;
        }else{
            periodAdjustRecord = this.periodMoveRecord;
        }
        // If there is no entry for the person, the result is an immutable empty list; otherwise it
        // is the stored per-person list, oldest rule first.
        if (CollectionUtils.isEmpty(periodAdjustRecord)){
            return Collections.emptyList();
        }
        return periodAdjustRecord.getOrDefault(personId,Collections.emptyList());
    }

    /**
     * These getters hand out the internal maps themselves, so any change a caller makes is seen by
     * every later lookup.
     */
    public Map<LocalDate, Map<Long, List<AttRecordAdjust>>> getDayResetRecord() {
        return dayResetRecord;
    }

    public Map<LocalDate, Map<Long, List<AttRecordAdjust>>> getDayTrimRecord() {
        return dayTrimRecord;
    }

    public Map<LocalDate, Map<Long, List<AttRecordAdjust>>> getDayMoveRecord() {
        return dayMoveRecord;
    }

    public Map<Long, List<AttRecordAdjust>> getPeriodResetRecord() {
        return periodResetRecord;
    }

    public Map<Long, List<AttRecordAdjust>> getPeriodTrimRecord() {
        return periodTrimRecord;
    }

    public Map<Long, List<AttRecordAdjust>> getPeriodMoveRecord() {
        return periodMoveRecord;
    }

    public Map<String, List<AttRecordAdjust>> getAdjustTrimMap(){
        return adjustTrimMap;
    }

    public Map<String, List<AttRecordAdjust>> getAdjustMoveMap(){
        return adjustMoveMap;
    }

    public Map<String, List<AttRecordAdjust>> getAdjustResetMap(){
        return adjustResetMap;
    }
}
