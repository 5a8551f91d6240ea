/*
 * Works out which attendance files a bill accounting request may calculate. check queries the
 * person ranges for the requested persons and keeps only those whose file bo id was requested. It
 * sorts the kept ranges into valid versions, grouped per bo and then per person into AttSubject,
 * and invalid ones that become exclude subjects. setTieRequest must be called before check, and
 * the getters return null until check has filled them.
 */
package kd.wtc.wtes.business.bill;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.subject.AttExcludeSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.engine.TieRangeChecker;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.util.AttCalTaskUtils;
import kd.wtc.wtes.common.util.Assert;

/**
 * @description 单据核算计算范围检查
 */
public class BillAccountingRangeChecker implements TieRangeChecker {

    private static final Log LOGGER = LogFactory.getLog(BillAccountingRangeChecker.class);

    /**
     * The results below are written only by check.
     */
    private TieRequest tieRequest;
    private String excludeMessage;
    private List<AttSubject> attSubjectList;
    private List<AttExcludeSubject> attExcludeSubjectList;

    @Override
    public void setTieRequest(TieRequest tieRequest) {
        Assert.nonNull(tieRequest, "tieRequest");
        this.tieRequest = tieRequest;
    }

    @Override
    public void check() {
        List<Long> attPersonIds = tieRequest.getAttPersonIds();
        List<Long> attFileBoIds = tieRequest.getAttFileBoids();
        // A set gives constant-time membership tests when filtering ranges; attFileBoIds must be
        // non-null or the HashSet constructor throws.
        Set<Long> attFileBoIdSet = new HashSet<>(attFileBoIds);

        LOGGER.debug("attFileBoIds {}", attFileBoIds.size());
        Date startDate;
        Date endDate;
        try {
            // A missing start or end date is passed to the queries as null rather than being
            // replaced.
            if (null != tieRequest.getStartDate()) {
                startDate = WTCDateUtils.toDate(tieRequest.getStartDate());
            } else {
                startDate = null;
            }

            if (null != tieRequest.getEndDate()) {
                endDate = WTCDateUtils.toDate(tieRequest.getEndDate());

            } else {
                endDate = null;
            }
            List<AttPersonRange> rangerList = AttCalTaskUtils.getAttPersonRangeForBill(attPersonIds, startDate, endDate, null);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(ResManager.loadKDString("查询人员数据实际计算范围查询参数{},返回结果{}。", "TieAttSubjectBuilder_0", "wtc-wtes-business"), attPersonIds.size(), rangerList.size());
            }
            Map<Long, List<AttSubject.AttFileVersion>> boIdToAttFileVersionsMap = Maps.newHashMapWithExpectedSize(rangerList.size());
            Map<Long, AttSubject.AttFileVersion> excludeBoIdToAttFileVersionMap = Maps.newHashMapWithExpectedSize(rangerList.size());
            // 版本Vid->人员数据实际计算范围
            Map<Long, AttPersonRange> vidToPersonMap = Maps.newHashMapWithExpectedSize(rangerList.size());
            // 可核算区间
            Map<Long, List<Tuple<Date, Date>>> personBillRangeMap = BillAccountingRangeHelper.BillMaxEffectiveRangeQuery(startDate, endDate, attPersonIds);

            for (AttPersonRange range : rangerList) {
                // Ranges for bo ids outside the request are dropped before anything is recorded,
                // so they appear neither as subjects nor as excludes.
                if (!attFileBoIdSet.contains(range.getAttFileBaseBoId())) {
                    continue;
                }
                // Keyed by version id, which later lets a version be mapped back to its person.
                vidToPersonMap.put(range.getAttFileBaseId(), range);
                AttSubject.AttFileVersion attFileVersion = genAttFileVersion(range, personBillRangeMap);
                // 合法且开始日期不晚于结束日期
                if (range.getLegal() && null != range.getStartDate() && null != range.getEndDate()
                        && range.getStartDate().compareTo(range.getEndDate()) <= 0) {
                    List<AttSubject.AttFileVersion> attFileVersions = boIdToAttFileVersionsMap.computeIfAbsent(range.getAttFileBaseBoId(), k -> new ArrayList<>(10));
                    attFileVersions.add(attFileVersion);
                } else {
                    // Only one invalid version per bo is kept; a later one overwrites an earlier
                    // one.
                    excludeBoIdToAttFileVersionMap.put(range.getAttFileBaseBoId(), attFileVersion);
                }
            }

            Map<Long, List<AttSubject.AttFileBo>> attFileBoListMap = dealAttFileVersions(boIdToAttFileVersionsMap, vidToPersonMap);
            attSubjectList = dealAttFileBos(attFileBoListMap);
            // The empty map means every exclude message comes from the AttPersonRange itself.
            attExcludeSubjectList = dealExcludeSubject(excludeBoIdToAttFileVersionMap, vidToPersonMap, boIdToAttFileVersionsMap, Collections.emptyMap());

            // excludeMessage is set only when no subject remains; otherwise it keeps its earlier
            // value.
            if (attSubjectList.isEmpty()) {
                excludeMessage = ResManager.loadKDString("所有档案版本不在核算范围内。", "TieAttSubjectBuilder_1", "wtc-wtes-business");
            }

        } catch (Exception exception){
            LOGGER.warn(ResManager.loadKDString("查询人员数据实际计算范围查询参数{}。", "TieAttSubjectBuilder_4", "wtc-wtes-business", attPersonIds.size()), exception);
            // The exception is logged with the person count and then rethrown unchanged, so the
            // result fields are not updated.
            throw exception;
        }
    }


    /**
     * Builds at most one exclude subject per bo id, in HashMap order.
     */
    private List<AttExcludeSubject> dealExcludeSubject(Map<Long, AttSubject.AttFileVersion> excludeBoIdToAttFileVersionMap,
                                                       Map<Long, AttPersonRange> vidToPersonMap,
                                                       Map<Long, List<AttSubject.AttFileVersion>> boIdToAttFileVersionsMap,Map<Long,String> exBoIdMap){
        Map<Long, AttExcludeSubject> boIdToAttExcludeSubjectMap = new HashMap<>(16);
        // 不合法的考勤档案
        for (Map.Entry<Long, AttSubject.AttFileVersion> attFileVersionEntry : excludeBoIdToAttFileVersionMap.entrySet()) {
            AttSubject.AttFileVersion attFileVersion = attFileVersionEntry.getValue();
            long attFileVid = attFileVersion.getAttFileVid();
            AttPersonRange attPersonRange = vidToPersonMap.get(attFileVid);
            // A bo with at least one valid version is never excluded. For example, a bo with one
            // legal and one illegal version becomes a subject only.
            if (!boIdToAttFileVersionsMap.containsKey(attPersonRange.getAttFileBaseBoId())
                    && !boIdToAttExcludeSubjectMap.containsKey(attPersonRange.getAttFileBaseBoId())) {

                String message = attPersonRange.getMessage();
                // A non-empty message from exBoIdMap overrides the range's own message.
                String exMessage = exBoIdMap.get(attPersonRange.getAttFileBaseBoId());
                if (HRStringUtils.isNotEmpty(exMessage)) {
                    message = exMessage;
                }

                AttExcludeSubject attExcludeSubject = genAttExcludeSubject(attPersonRange.getPersonId(),
                        attFileVersionEntry.getKey(),message);
                boIdToAttExcludeSubjectMap.put(attFileVersionEntry.getKey(), attExcludeSubject);
            }
        }

        return new ArrayList<>(boIdToAttExcludeSubjectMap.values());
    }

    /**
     * Produces one AttSubject per person, carrying all of that person's bo entries; the order
     * follows HashMap iteration.
     */
    private List<AttSubject> dealAttFileBos(Map<Long, List<AttSubject.AttFileBo>> attFileBoListMap) {
        List<AttSubject> attSubjectList = new ArrayList<>(10);
        for (Map.Entry<Long, List<AttSubject.AttFileBo>> attFileBoListEntry : attFileBoListMap.entrySet()) {
            List<AttSubject.AttFileBo> value = attFileBoListEntry.getValue();
            Long personId = attFileBoListEntry.getKey();
            attSubjectList.add(genAttSubject(personId, value));
        }

        return attSubjectList;
    }

    /**
     * @description 将考勤档案按人员分组
     */
    private Map<Long, List<AttSubject.AttFileBo>> dealAttFileVersions(Map<Long, List<AttSubject.AttFileVersion>> boIdToAttFileVersionMap, Map<Long, AttPersonRange> vidToPersonMap) {
        Map<Long, List<AttSubject.AttFileBo>> boIdToAttFileBosMap = Maps.newHashMapWithExpectedSize(16);

        for (Map.Entry<Long, List<AttSubject.AttFileVersion>> attFileVersionEntry : boIdToAttFileVersionMap.entrySet()) {
            List<AttSubject.AttFileVersion> attFileVersions = attFileVersionEntry.getValue();
            Long boId = attFileVersionEntry.getKey();
            AttSubject.AttFileBo attFileBo = genAttFileBo(boId, attFileVersions);
            // The person id comes from the first version's range only; the other versions in the
            // list are not consulted.
            AttPersonRange attPersonRange = vidToPersonMap.get(attFileVersions.get(0).getAttFileVid());
            Long personId = attPersonRange.getPersonId();
            List<AttSubject.AttFileBo> attFileBos = boIdToAttFileBosMap.computeIfAbsent(personId, k -> new ArrayList<>(10));
            attFileBos.add(attFileBo);
        }

        return boIdToAttFileBosMap;
    }


    private AttExcludeSubject genAttExcludeSubject(Long personId, Long boId,String exMessage) {
        return new AttExcludeSubject(personId, boId, exMessage);
    }

    private AttSubject genAttSubject(Long personId, List<AttSubject.AttFileBo> attFileBos) {
        return new AttSubject(personId, attFileBos);
    }

    private AttSubject.AttFileBo genAttFileBo(long attFileBoId, List<AttSubject.AttFileVersion> attFileVersions) {
        return new AttSubject.AttFileBo(attFileBoId, attFileVersions);
    }

    private AttSubject.AttFileVersion genAttFileVersion(AttPersonRange range, Map<Long, List<Tuple<Date, Date>>> personBillRangeMap) {
        LocalDate startDate = WTCDateUtils.toLocalDate(range.getStartDate());
        LocalDate endDate = WTCDateUtils.toLocalDate(range.getEndDate());
        Long personId = range.getPersonId();
        // This is null when the person has no billable range, and the null is passed through into
        // the version.
        List<Tuple<Date, Date>> billAccountRange = personBillRangeMap.get(personId);
        return new AttSubject.AttFileVersion(range.getAttFileBaseId(), startDate, endDate, range.getLegal(),billAccountRange);
    }

    @Override
    public String getExcludeMessage() {
        return excludeMessage;
    }

    @Override
    public List<AttSubject> getAttSubjects() {
        return attSubjectList;
    }

    @Override
    public List<AttExcludeSubject> getAttExcludeSubject() {
        return attExcludeSubjectList;
    }

    @Override
    public Map<Long, List<AttPersonRange>> getPersonRangeMap() {
        // No person range map is built, so this always returns null.
        return null;
    }
}
