/*
 * Turns attendance-archive business-object ids into per-version calculation ranges
 * (AttPersonRange) for an attendance calculation run. Each range is marked legal with an effective
 * window, or illegal with a localized reason. getAttPersonRangeNew first collects discarded
 * archives. It then loads archive versions, optionally narrowing them through
 * getAuthAttPersonRange and getTieRangeAttFileDy, which combine per-person attendance periods with
 * a permission filter. It groups the versions by boid and derives one effective window per archive
 * with genRealCalRange. When that window is unusable, genErrMsg and its two helpers pick the
 * message from whichever bound produced the start. getAttPersonRangeForBill is a separate path
 * that loads versions by person id without permission checks and clips them to the requested
 * dates.
 */
package kd.wtc.wtes.business.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * Stateless utility; its only state is the two limits below, read once from project parameters
 * when the class is initialized.
 */
public class AttCalTaskUtils {

    private final static Log logger = LogFactory.getLog(AttCalTaskUtils.class);
    /**
     * Span limit, default 3, passed with realStartDate to WTCDateUtils.getCustomMouth; if the date
     * returned is before realEndDate the archive is rejected. The check runs only for batches
     * larger than MAX_ATT_FILE_BO_NUM.
     */
    private static final int MAX_RANGE = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtes.tie.subject.maxRange", 3);
    /**
     * Batch-size threshold, default 50: the MAX_RANGE span check applies only when more boIds than
     * this are requested at once.
     */
    private static final int MAX_ATT_FILE_BO_NUM = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtes.tie.subject.maxAttFileBoNum", 50);

    /**
     * Result order is discarded archives, then archives the current user may not see (auth check
     * only), then per-archive entries in grouping-map order. One boId can yield several entries,
     * one per version. endDate must be non-null because genRealCalRange reads its time; startDate
     * may be null, meaning "continue after what is already calculated".
     */
    public static List<AttPersonRange> getAttPersonRangeNew(List<Long> attFileBoIds, Date startDate, Date endDate, TieRequestStd request) {
        List<AttPersonRange> result = Lists.newArrayListWithExpectedSize(attFileBoIds.size());
        // Discarded archives are reported as illegal entries before any version lookup, whether or
        // not an auth check is requested.
        List<AttPersonRange> discardAttFileRanges = discardAttFile(attFileBoIds, endDate);
        if (WTCCollections.isNotEmpty(discardAttFileRanges)) {
            result.addAll(discardAttFileRanges);
        }

        List<DynamicObject> attFileDyList;
        // With an auth check, the versions come back already filtered by attendance-period hits
        // and by the permission rule; without one, every version found for the boIds up to endDate
        // is used.
        if (request.isCheckAuth()) {
            attFileDyList = getAuthAttPersonRange(attFileBoIds, endDate);
        } else {
            attFileDyList = WTCAttFileService.queryAttFilesByAttFileBoIdsWithOutAuthCheck(attFileBoIds, endDate);
        }
        // Versions of one archive share a boid; the first version in each group supplies the
        // archive-level dates and wtteinfo used below.
        Map<Long, List<DynamicObject>> boId2VersionMap = attFileDyList.stream()
                .collect(Collectors.groupingBy(e -> e.getLong("boid")));
        if (request.isCheckAuth()) {
            // Any boId missing from the filtered result is re-queried without permission checks.
            // If its versions exist, each gets an illegal entry with the no-permission message, so
            // the caller can see why it was skipped.
            List<Long> notContainsBoIds = attFileBoIds.stream().filter(boId -> !boId2VersionMap.containsKey(boId))
                    .collect(Collectors.toList());
            if (logger.isDebugEnabled()) {
                logger.debug("AttCalTaskUtils.getAttPersonRangeNew notContainsBoIds:{}", JSONObject.toJSONString(notContainsBoIds));
            }
            if (!notContainsBoIds.isEmpty()) {
                List<DynamicObject> haveAuthList = WTCAttFileService.queryAttFilesByAttFileBoIdsWithOutAuthCheck(notContainsBoIds, endDate);
                if (WTCCollections.isNotEmpty(haveAuthList)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("AttCalTaskUtils.getAttPersonRangeNew haveAuthList.size:{}", haveAuthList.size());
                    }
                    for (DynamicObject dy : haveAuthList) {
                        AttPersonRange range = getAttPersonRange(dy, Boolean.FALSE, ValiteKDStringUtil.noAttFileAuth());
                        result.add(range);
                    }
                }
            }
        }

        // Nothing passed the lookup, so only the illegal entries gathered so far are returned.
        if (WTCCollections.isEmpty(boId2VersionMap)) {
            return result;
        }
        for (Map.Entry<Long, List<DynamicObject>> attFileBoEntry : boId2VersionMap.entrySet()) {
            DynamicObject dynamicObject = attFileBoEntry.getValue().get(0);
            Date attFileStartDate = dynamicObject.getDate("startdate");
            Date attFileEndDate = dynamicObject.getDate("enddate");
            Object info = dynamicObject.get("wtteinfo");
            // When wtteinfo is empty, all three bounds stay null and genRealCalRange falls back to
            // the request start and archive start.
            Date calculateTo = null, reCalDate = null, lockTo = null;
            if (!HRObjectUtils.isEmpty(info)) {
                reCalDate = dynamicObject.getDate("wtteinfo.allowreaccounttime");
                lockTo = dynamicObject.getDate("wtteinfo.lockto");
                calculateTo = dynamicObject.getDate("wtteinfo.accountto");
            }
            // With no requested start and no calculate-to, lock or recalculation date, there is no
            // lower bound to continue from, so the archive is rejected instead of calculated from
            // its start.
            if (startDate == null && calculateTo == null && reCalDate == null && lockTo == null) {
                AttPersonRange range = getAttPersonRange(dynamicObject, Boolean.FALSE, ValiteKDStringUtil.allowReAccountTimeErr());
                result.add(range);
                continue;
            }
            // Example with day numbers: startDate null, calculateTo day 9, lockTo day 14,
            // reCalDate day 12, archive start day 1, archive end day 30, endDate day 25. The start
            // is max(10, 15, 1, 12) = day 15 and the end is min(30, 25) = day 25.
            Tuples.Tuple2<Date, Date> dateDateTuple = genRealCalRange(calculateTo, reCalDate, lockTo,
                    startDate, endDate, attFileStartDate, attFileEndDate);
            Date realStartDate = dateDateTuple.item1;
            Date realEndDate = dateDateTuple.item2;
            // Large batches must keep their effective window within the configured span; smaller
            // batches skip this check.
            if (attFileBoIds.size() > MAX_ATT_FILE_BO_NUM && WTCDateUtils.getCustomMouth(realStartDate, MAX_RANGE).before(realEndDate)) {
                AttPersonRange range = getAttPersonRange(dynamicObject, Boolean.FALSE,
                        ValiteKDStringUtil.attRangeOverErr(WTCDateUtils.date2Str(realStartDate, "yyyy-MM-dd"),
                                WTCDateUtils.date2Str(realEndDate, "yyyy-MM-dd")));
                result.add(range);
                continue;
            }
            // An inverted window means some lower bound passed the upper bound; genErrMsg names
            // that bound, and an empty message falls back to the generic error_09 text.
            if (realStartDate.after(realEndDate)) {
                StringBuilder errMsg = genErrMsg(calculateTo, reCalDate, lockTo, startDate, endDate,
                        attFileStartDate, attFileEndDate, dateDateTuple);
                if (HRStringUtils.isEmpty(errMsg.toString())) {
                    errMsg.append(ResManager.loadKDString("数据异常，致使推算核算开始日{0}晚于推算核算结束日{1}，请联系系统管理员处理。", "AttCalTaskUtils_error_09",
                            "wtc-wtes-business", new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(realStartDate),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(realEndDate)}));
                }
                AttPersonRange range = getAttPersonRange(dynamicObject, Boolean.FALSE, errMsg.toString());
                result.add(range);
                continue;
            }

            List<DynamicObject> fileBoEntryValue = attFileBoEntry.getValue();
            // Each version is clipped to the archive's effective window. Example: window day 5–20,
            // version day 1–10 gives day 5–10; version day 21–30 gets a notNeedCal illegal entry
            // carrying its own bsed–bsled.
            for (DynamicObject dy : fileBoEntryValue) {
                Date attFileEffect = dy.getDate("bsed");
                Date attFileEnd = dy.getDate("bsled");
                if (logger.isDebugEnabled()) {
                    logger.debug("attFileEffect:{}, attFileEnd:{}, realStartDate:{}, realEndDate:{}",
                            WTCDateUtils.date2Str(attFileEffect, "yyyy-MM-dd HH:mm:ss"),
                            WTCDateUtils.date2Str(attFileEnd, "yyyy-MM-dd HH:mm:ss"),
                            WTCDateUtils.date2Str(realStartDate, "yyyy-MM-dd HH:mm:ss"),
                            WTCDateUtils.date2Str(realEndDate, "yyyy-MM-dd HH:mm:ss"));
                }
                // Comparison is in milliseconds and inclusive, so a version ending exactly on
                // realStartDate still overlaps.
                if (attFileEffect.getTime() > realEndDate.getTime() || attFileEnd.getTime() < realStartDate.getTime()) {
                    AttPersonRange range = getAttPersonRange(dy, Boolean.FALSE, ValiteKDStringUtil.notNeedCal());
                    result.add(range);
                    continue;
                }
                Date attFileVersionStartDate;
                if (attFileEffect.after(realStartDate)) {
                    attFileVersionStartDate = attFileEffect;
                } else {
                    attFileVersionStartDate = realStartDate;
                }
                Date attFileVersionEndDate;
                if (attFileEnd.after(realEndDate)) {
                    attFileVersionEndDate = realEndDate;
                } else {
                    attFileVersionEndDate = attFileEnd;
                }
                AttPersonRange range = new AttPersonRange();
                range.setPersonId(dy.getLong("attperson.id"));
                range.setAttFileBaseId(dy.getLong("id"));
                range.setAttFileBaseBoId(dy.getLong("boid"));
                range.setLegal(Boolean.TRUE);
                range.setStartDate(attFileVersionStartDate);
                range.setEndDate(attFileVersionEndDate);
                // Built from the group's first version, the same object that supplied the wtteinfo
                // dates, not from dy.
                range.buildCurCalDate(dynamicObject);
                result.add(range);
            }
        }
        return result;
    }

    /**
     * Illegal-style entry spanning the version's full bsed–bsled with the given flag and message;
     * every call shown passes FALSE.
     */
    private static AttPersonRange getAttPersonRange(DynamicObject dynamicObject, Boolean legal, String message) {
        AttPersonRange range = new AttPersonRange();
        range.setAttFileBaseId(dynamicObject.getLong("id"));
        range.setPersonId(dynamicObject.getLong("attperson.id"));
        range.setAttFileBaseBoId(dynamicObject.getLong("boid"));
        range.setStartDate(dynamicObject.getDate("bsed"));
        range.setEndDate(dynamicObject.getDate("bsled"));
        range.buildCurCalDate(dynamicObject);
        range.setLegal(legal);
        range.setMessage(message);
        return range;
    }

    /**
     * 过滤出有档案权限且需要核算的档案版本。
     */
    private static List<DynamicObject> getAuthAttPersonRange(List<Long> attFileBoIds, Date endDate) {
        // Loads every version without permission checks first, then keeps the ids that are both
        // hit by an attendance period and allowed by getTieRangeAttFileDy.
        logger.debug("AttCalTaskUtils.getAuthAttPersonRange,endDate={}", endDate);
        List<DynamicObject> allAttFileDyList = WTCAttFileService.queryAttFilesByAttFileBoIdsWithOutAuthCheck(attFileBoIds, endDate);
        if (CollectionUtils.isEmpty(allAttFileDyList)) {
            return allAttFileDyList;
        }
        // Candidate version ids, narrowed by retainAll below.
        Set<Long> mayNeedTieFileIdSet = allAttFileDyList.stream().map(dy -> dy.getLong("id"))
                .collect(Collectors.toSet());

        // 拿到档案版本日期范围
        Date minDate = allAttFileDyList.stream().map(dy -> dy.getDate("bsed")).distinct().sorted().findFirst()
                .get();
        Date maxDate = allAttFileDyList.stream().map(dy -> dy.getDate("bsled")).max(Comparator.comparing(Date::getTime))
                .get();

        PerAttPeriodQueryServiceImpl instance = PerAttPeriodQueryServiceImpl.getInstance();
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setSetBoIds(new HashSet<>(attFileBoIds));
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        logger.debug("AttCalTaskUtils.getAuthAttPersonRange getPerAttPeriodReport minDate={}, maxDate={}", minDate, maxDate);
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        queryParam.setAttFileBoIdSet(new HashSet<>(attFileBoIds));
        queryParam.setStartDate(minDate);
        queryParam.setEndDate(maxDate);
        // Attendance periods of all requested archives that fall in the combined version window.
        List<PerAttPeriod> perAttPeriodReportList = instance.queryPerAttPeriodEntity(queryParam);
        Set<Long> tieRangeAttFileDy = getTieRangeAttFileDy(allAttFileDyList, perAttPeriodReportList);
        if (logger.isDebugEnabled()) {
            logger.debug("AttCalTaskUtils.getAuthAttPersonRange getPerAttPeriodReport tieRangeAttFileDy:{},mayNeedTieFileIdSet;{}", tieRangeAttFileDy.toString(), mayNeedTieFileIdSet);
        }
        // Keeps only the candidates that getTieRangeAttFileDy selected.
        mayNeedTieFileIdSet.retainAll(tieRangeAttFileDy);
        // Filters the original list so the full version objects and their order are returned.
        return allAttFileDyList.stream().filter(dy -> mayNeedTieFileIdSet.contains(dy.getLong("id")))
                .collect(Collectors.toList());
    }

    /**
     * 拿到本次档案core包需要重算的档案version数据。
     */
    private static Set<Long> getTieRangeAttFileDy(List<DynamicObject> allAttFileDyList, List<PerAttPeriod> perAttPeriodReportList) {
        if (logger.isDebugEnabled()) {
            logger.debug("AttCalTaskUtils.getTieRangeAttFileDy,perAttPeriodReportList={} ", JSON.toJSONString(perAttPeriodReportList));
        }
        // Periods grouped by archive boId, so each version only looks at its own archive's
        // periods.
        Map<Long, List<PerAttPeriod>> map = perAttPeriodReportList.stream().collect(Collectors.groupingBy(PerAttPeriod::getFileBoId));

        // boId → attPeriodId → ids of the versions that period hits; versions sharing a period are
        // later included or excluded together.
        Map<Long, Map<Long, Set<Long>>> attPeriodToFileIdListMap = Maps.newHashMapWithExpectedSize(16);
        // 依次判断每个version下有那些考勤期间命中，在一和考勤期间同时命中的档案版本集合就是本次重算需要重算的档案。
        List<Object> fileIds = new ArrayList<>();
        List<Long> withoutPeriodIdList = new ArrayList<>();
        for (DynamicObject fileVersionDy : allAttFileDyList) {
            long fileBoId = fileVersionDy.getLong("boid");
            long fileId = fileVersionDy.getLong("id");
            Date bsed = fileVersionDy.getDate("bsed");
            Date bsled = fileVersionDy.getDate("bsled");
            Map<Long, Set<Long>> longSetMap = attPeriodToFileIdListMap.computeIfAbsent(fileBoId, k -> new HashMap<>());
            // 拿出这个档案下的考勤期间
            List<PerAttPeriod> list = map.get(fileBoId);
            // An archive with no periods skips period matching; its versions are kept on
            // permission alone, via withoutPeriodIdList.
            if (CollectionUtils.isEmpty(list)) {
                fileIds.add(fileId);
                withoutPeriodIdList.add(fileId);
                continue;
            }
            for (PerAttPeriod report : list) {
                // A period hits a version when its own fileId is that version's id, or when its
                // dates intersect the version's bsed–bsled via hasIntersectionLCRC. A period with
                // a null begin or end date can hit only by id.
                boolean hasIntersection = report.getPerAttBeginDate() != null && report.getPerAttEndDate() != null &&
                        WTCDateUtils.hasIntersectionLCRC(report.getPerAttBeginDate(), report.getPerAttEndDate(), bsed, bsled);
                // 档案ID不同时，按期间与档案版本日期是否有交集判断命中
                if (report.getFileId().longValue() != fileId && !hasIntersection) {
                    continue;
                }
                Long attPeriodId = report.getAttPeriodId();
                Set<Long> set = longSetMap.get(attPeriodId);
                if (CollectionUtils.isEmpty(set)) {
                    set = new HashSet<>();
                    longSetMap.put(attPeriodId, set);
                }
                set.add(fileId);
                fileIds.add(fileId);
            }
        }

        AttFileQueryParam param = new AttFileQueryParam();
        param.setProperties(AttFileQueryParam.attCalProperties);
        param.setAuthCheck(Boolean.FALSE);
        // Permission query: versions among fileIds that also pass WTCAttFileService's permission
        // rule filter; their ids are the ones the user may see.
        QFilter filter = new QFilter("id", "in", fileIds);
        filter.and(WTCAttFileService.getPermRuleQFilter());
        param.setqFilter(filter);
        List<DynamicObject> dynamicObjectList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        Set<Long> hasAuthFileIdSet = dynamicObjectList.stream().map(dy -> dy.getLong("id")).collect(Collectors
                .toSet());

        Set<Long> needTieFileIdSet = Sets.newHashSetWithExpectedSize(10);
        // If any version in a period group is permitted, the whole group is kept. Example: period
        // P hits versions 1 and 2, and only 1 passes the permission filter; both 1 and 2 are
        // returned.
        for (Map.Entry<Long, Map<Long, Set<Long>>> mapEntry : attPeriodToFileIdListMap.entrySet()) {
            for (Map.Entry<Long, Set<Long>> entry : mapEntry.getValue().entrySet()) {
                Set<Long> value = entry.getValue();
                for (Long fileId : value) {
                    if (hasAuthFileIdSet.contains(fileId)) {
                        needTieFileIdSet.addAll(value);
                        break;
                    }
                }
            }
        }
        // Versions without periods are kept only when they passed the permission filter
        // themselves.
        if (!CollectionUtils.isEmpty(withoutPeriodIdList)) {
            for (Long fileId : withoutPeriodIdList) {
                if (hasAuthFileIdSet.contains(fileId)) {
                    needTieFileIdSet.add(fileId);
                }
            }
        }
        return needTieFileIdSet;
    }

    /**
     * 生成具体的校验报错信息
     */
    private static StringBuilder genErrMsg(Date calculateTo, Date reCalDate, Date lockTo, Date startDate, Date endDate, Date attFileStartDate, Date attFileEndDate, Tuples.Tuple2<Date, Date> dateDateTuple) {
        // realEndDate is the earlier of the request end and the archive end. The message therefore
        // depends on which of them bounded the window, and then on which lower bound equals
        // realStartDate.
        Date realStartDate = dateDateTuple.item1;
        Date realEndDate = dateDateTuple.item2;
        logger.debug("realStartDate={},realEndDate={},calculateTo={}, reCalDate={},lockTo={},startDate={}," +
                        "endDate={}", WTCInteDateUtil.formatDateBySysTzAndUserFmt(realStartDate),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(realEndDate),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(calculateTo),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(reCalDate),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockTo),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate),
                WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate));
        // The request end is checked first, so when both ends fall on the same instant the
        // request-end messages are used.
        if (realEndDate.equals(endDate)) {
            return geneEndDateErrMsg(calculateTo, reCalDate, lockTo, startDate, realStartDate, attFileStartDate);
        } else if (realEndDate.equals(attFileEndDate)) {
            return geneAttFileEndDateErrMsg(calculateTo, reCalDate, lockTo, startDate, endDate,
                    realStartDate, attFileStartDate, attFileEndDate);
        }
        return new StringBuilder();
    }

    /**
     * 生成与档案结束日比较的错误信息
     */
    private static StringBuilder geneAttFileEndDateErrMsg(Date calculateTo, Date reCalDate, Date lockTo, Date
            startDate, Date endDate, Date realStartDate, Date attFileStartDate, Date attFileEndDate) {
        // The archive ended before the effective start. The checks run in order: requested start,
        // calculate-to plus one day, lock-to plus one day, then recalculation date. The first one
        // equal to realStartDate decides the message; none gives an empty builder.
        StringBuilder errMsg = new StringBuilder();
        Date calculateToAddOne = WTCDateUtils.addDays(calculateTo, 1);
        Date lockToAddOne = WTCDateUtils.addDays(lockTo, 1);
        // The requested start itself lies after the archive end.
        if (realStartDate.equals(startDate)) {
            errMsg.append(ResManager.loadKDString("档案结束日期为{0}，在此之后的日期无法核算，请核算档案结束之前的日期。", "AttCalTaskUtils_error_06",
                    "wtc-wtes-business",
                    new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileEndDate)}));
            return errMsg;
        }
        // The start came from the day after calculateTo. Without a requested start, the message
        // asks for one; with one, it reports the archive end.
        if (realStartDate.equals(calculateToAddOne)) {
            if (startDate == null) {
                errMsg.append(ResManager.loadKDString("未指定核算开始日期，且核算结束日期{0}晚于档案结束日期{1}，请指定核算开始日期。",
                        "AttCalTaskUtils_error_05",
                        "wtc-wtes-business", new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileEndDate)}));
                return errMsg;
            }
            errMsg.append(ResManager.loadKDString("档案结束日期为{0}，在此之后的日期无法核算，请核算档案结束之前的日期。", "AttCalTaskUtils_error_06",
                    "wtc-wtes-business",
                    new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileEndDate)}));
            return errMsg;
        }
        // The lock date pushed the start past the archive end, so the archive's whole span is
        // locked.
        if (realStartDate.equals(lockToAddOne)) {
            errMsg.append(ResManager.loadKDString("档案开始日期{0}至档案结束日期{1}已全部被锁定，请先解锁再重算。",
                    "AttCalTaskUtils_error_07", "wtc-wtes-business",
                    new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileStartDate),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileEndDate)}));
            return errMsg;
        }
        // The earliest allowed recalculation date lies after the archive end.
        if (realStartDate.equals(reCalDate)) {
            errMsg.append(ResManager.loadKDString("档案最早允许重算日期{0}晚于档案结束日期{1}，请调整档案最早允许重算日期。",
                    "AttCalTaskUtils_error_08", "wtc-wtes-business",
                    new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(reCalDate),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileEndDate)}));
            return errMsg;
        }
        return errMsg;
    }

    /**
     * 生成与核算结束日期比较的错误信息
     */
    private static StringBuilder geneEndDateErrMsg(Date calculateTo, Date reCalDate, Date lockTo, Date startDate, Date realStartDate,
                                                   Date attFileStartDate) {
        // The effective start is after the requested end. The checks run in order: calculate-to
        // plus one day (only when no start was requested), lock, recalculation date, archive
        // start. When two bounds give the same day, the earlier check wins; e.g. lockTo day 14 and
        // reCalDate day 15 both give day 15, and the lock message is used.
        StringBuilder errMsg = new StringBuilder();
        Date calculateToAddOne = WTCDateUtils.addDays(calculateTo, 1);
        Date lockToAddOne = WTCDateUtils.addDays(lockTo, 1);
        // 未输入核算开始日期的场景
        if (startDate == null && realStartDate.equals(calculateToAddOne)) {
            errMsg.append(ResManager.loadKDString("未指定核算开始日期，已核算的日期无法核算，该档案已核算至{0}，请指定核算开始日期。",
                    "AttCalTaskUtils_error_01", "wtc-wtes-business",
                    new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(calculateTo)}));
            return errMsg;
        }
        // Lock date plus one day set the start.
        if (realStartDate.equals(lockToAddOne)) {
            errMsg.append(ResManager.loadKDString("已锁定至{0}，在此之前的日期无法核算，请从锁定日期之后进行考勤核算。",
                    "AttCalTaskUtils_error_02", "wtc-wtes-business",
                    new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(lockTo)}));
            return errMsg;
        }
        // The earliest allowed recalculation date set the start.
        if (realStartDate.equals(reCalDate)) {
            errMsg.append(ResManager.loadKDString("档案最早允许重算日期为{0}，在此之前的日期无法核算，请从档案最早允许重算日期或之后开始进行考勤核算。",
                    "AttCalTaskUtils_error_03", "wtc-wtes-business",
                    new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(reCalDate)}));
            return errMsg;
        }
        // The archive start set the start.
        if (realStartDate.equals(attFileStartDate)) {
            errMsg.append(ResManager.loadKDString("档案开始日期为{0}，在此之前的日期无法核算，请从档案开始日期或之后开始进行考勤核算。",
                    "AttCalTaskUtils_error_04", "wtc-wtes-business",
                    new Object[]{WTCInteDateUtil.formatDateBySysTzAndUserFmt(attFileStartDate)}));
            return errMsg;
        }
        return errMsg;
    }

    /**
     * 取交集的部分，真正生效的推算核算范围
     *
     * @param startDate        传入的尝试要核算的开始日期
     * @param endDate          传入的尝试要核算的结束日期
     */
    private static Tuples.Tuple2<Date, Date> genRealCalRange(Date calculateTo, Date reCalDate, Date lockTo, Date startDate,
                                                      Date endDate, Date attFileStartDate, Date attFileEndDate) {
        // 各开始日期取最晚起点
        long maxStart = 0L;
        // 当用户指定了重算的开始日期
        if (startDate != null) {
            // A requested start is first capped: no later than the day after calculateTo, or else
            // no later than the archive start. Example: startDate day 20, calculateTo day 9 gives
            // day 10. With no calculateTo and archive start day 1, it gives day 1, and the max
            // steps below can only raise it again.
            maxStart = startDate.getTime();
            if (calculateTo != null) {
                // 开始日期不能晚于核算结束日期的下一天
                maxStart = Math.min(maxStart, WTCDateUtils.addDays(calculateTo, 1).getTime());
            } else if (attFileStartDate != null) {
                // 开始日期不能晚于档案起始日
                maxStart = Math.min(maxStart, attFileStartDate.getTime());
            }
            // 当用户没指定重算开始日期，只有核算结束日期
        } else if (calculateTo != null) {
            // No requested start: continue from the day after the last calculated day.
            maxStart = WTCDateUtils.addDays(calculateTo, 1).getTime();
        }
        // 开始日期须晚于锁定日期
        if (lockTo != null) {
            // The three lower bounds below only raise the start; the latest of lock-to plus one
            // day, archive start and recalculation date wins. If no bound applies, maxStart stays
            // 0, the epoch.
            maxStart = Math.max(WTCDateUtils.addDays(lockTo, 1).getTime(), maxStart);
        }
        // 开始日期不能早于档案开始日
        if (attFileStartDate != null) {
            maxStart = Math.max(attFileStartDate.getTime(), maxStart);
        }
        // 开始日期不能早于档案最早重算日期
        if (reCalDate != null) {
            maxStart = Math.max(reCalDate.getTime(), maxStart);
        }
        Date realStartDate = new Date(maxStart);

        // 结束日期取档案结束日和核算结束日期中较早者
        long maxEnd = Math.min(attFileEndDate.getTime(), endDate.getTime());
        Date realEndDate = new Date(maxEnd);

        return new Tuples.Tuple2<>(realStartDate, realEndDate);
    }

    /**
     * Loads versions by person id and date span without permission checks. Each version is clipped
     * to [max(bsed, startDate), min(bsled, endDate)], then capped at the archive's enddate.
     * Versions left empty are logged and dropped rather than returned as illegal entries.
     * startDate and endDate must be non-null.
     */
    public static List<AttPersonRange> getAttPersonRangeForBill(List<Long> personIds, Date startDate, Date endDate, TieRequestStd request) {
        // Capacity only; an empty or null person list sizes it at 16.
        List<AttPersonRange> result = new ArrayList<>(CollectionUtils.isEmpty(personIds) ? 16 : personIds.size());

        List<DynamicObject> list = WTCAttFileService.queryAttFilesWithOutAuthCheck(personIds, startDate, endDate);
        for (DynamicObject dy : list) {
            AttPersonRange range = new AttPersonRange();
            long personId = dy.getLong("attperson.id");
            range.setPersonId(personId);
            range.setAttFileBaseId(dy.getLong("id"));
            range.setAttFileBaseBoId(dy.getLong("boid"));

            Date attFileEffect = dy.getDate("bsed");
            Date attFileEnd = dy.getDate("bsled");
            // 真正生效的起始时间为档案开始日期和核算起始日期的较晚日期，真正生效的结束日期为档案结束日期和核算结束日期的较早日期
            long start = Math.max(attFileEffect.getTime(), startDate.getTime());
            long end = Math.min(attFileEnd.getTime(), endDate.getTime());
            range.setStartDate(new Date(start));
            range.setEndDate(new Date(end));

            Date fileEndDate = dy.getDate("enddate");
            // The archive ended before the clipped start, so nothing of this version can be
            // calculated.
            if (fileEndDate.compareTo(range.getStartDate()) < 0) {
                logger.warn("fileEndDate [{}] is before startDate [{}]", fileEndDate, range.getStartDate());
                continue;
            }
            // The archive end can cut the version end shorter than bsled or endDate.
            if (fileEndDate.compareTo(range.getEndDate()) < 0) {
                range.setEndDate(fileEndDate);
            }

            // Example: version day 1–10, request day 12–20 gives start day 12 and end day 10, so
            // the version is skipped.
            if (range.getStartDate().compareTo(range.getEndDate()) > 0) {
                logger.warn("realStartDate [{}] is after realEndDate [{}]", range.getStartDate(),
                        range.getEndDate());
                continue;
            }

            result.add(range);
        }
        return result;
    }

    /**
     * 作废档案的准备推算核算集合
     */
    private static List<AttPersonRange> discardAttFile(List<Long> attFileBoIds, Date endDate) {
        // Returns one illegal entry per discarded archive, built from the first version of its
        // boid group. With no discarded archives it returns the immutable empty list, which the
        // caller only reads.
        List<DynamicObject> discardAttFiles = WTCAttFileService.queryDiscardAttFilesByAttFileBoIds(attFileBoIds, endDate);
        if (WTCCollections.isNotEmpty(discardAttFiles)) {
            Map<Long, List<DynamicObject>> attFile = discardAttFiles.stream().
                    collect(Collectors.groupingBy(dyn -> dyn.getLong("boid")));
            List<AttPersonRange> result = Lists.newArrayListWithExpectedSize(attFileBoIds.size());
            for (Map.Entry<Long, List<DynamicObject>> entry : attFile.entrySet()) {
                DynamicObject dynamicObject = entry.getValue().get(0);
                AttPersonRange range = getAttPersonRange(dynamicObject, Boolean.FALSE, ValiteKDStringUtil.discardAttFile());
                result.add(range);
            }
            return result;
        }
        return Collections.emptyList();
    }
}
