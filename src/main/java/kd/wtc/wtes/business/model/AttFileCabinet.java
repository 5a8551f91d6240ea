/*
 * Holds, for each attendance person id, the time sequences of that person's attendance file
 * versions, and at construction loads the dated history of every company, administrative org,
 * position and job those versions refer to. The constructor stores the file map first, then
 * gathers the distinct referenced ids and fetches each kind in one batch through the service
 * singletons, keeping the results as four maps of time sequences. Lookups then pick a file version
 * by person and date, by version id, or by person, date and bid. The by-date getters resolve a
 * referenced company, org, position or job as of a given date. The no-argument constructor leaves
 * every map null.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HBJMMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HBPMMServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 档案柜
 */
public class AttFileCabinet {

    /**
     * 考勤档案模型
     */
    private Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap;
    /**
     * These four maps are keyed by the ids gathered from the file versions; each stays null when
     * the file map is empty or no version carries a non-zero id of that kind.
     */
    private Map<Long, TimeSeqBo<Company>> companyMap;
    private Map<Long, TimeSeqBo<AdminOrg>> adminOrgMap;
    private Map<Long, TimeSeqBo<Position>> positionMap;
    private Map<Long, TimeSeqBo<Job>> jobMap;

    /**
     * Returns the person's sequences, or a new empty list when the person has none; that list is
     * not put into the map, so adding to it changes nothing held here.
     */
    public List<TimeSeqBo<AttFileModel>> getByAttPersonId(long attPersonId) {
        return attFileTimeSeqBoMap.getOrDefault(attPersonId, new ArrayList<>());
    }

    /**
     * Walks the person's sequences in list order and returns the first version valid on inDate
     * whose end date is not before inDate, so a version the sequence reports but which has already
     * ended is skipped.
     */
    public AttFileModel getByAttPersonIdAndDate(long attPersonId, LocalDate inDate) {
        List<TimeSeqBo<AttFileModel>> attFileBoList = getByAttPersonId(attPersonId);
        AttFileModel result = null;
        for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : attFileBoList) {
            result = (AttFileModel) attFileModelTimeSeqBo.getVersionByDate(inDate);
            if (null != result
                && result.getEndDate().compareTo(inDate) >= 0){
                return result;
            }
            // Clearing result after each miss is what makes the method return null, rather than
            // the last rejected version, when no sequence matches or the person is unknown.
            result = null;
        }
        return result;
    }

    /**
     * 根据人员id和档案版本id获取档案模型
     */
    public AttFileModel getByAttPersonIdAndDate(long attPersonId,long attFileId) {
        // Ignores dates entirely and scans every version of every sequence, returning the first
        // whose id equals attFileId, or null if none does.
        List<TimeSeqBo<AttFileModel>> attFileBoList = getByAttPersonId(attPersonId);
        for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : attFileBoList) {
            List<AttFileModel> versions = attFileModelTimeSeqBo.getVersions();
            Optional<AttFileModel> attFileModel = versions.stream().filter(att -> att.getId() == attFileId).findFirst();
            if (attFileModel.isPresent()){
                return attFileModel.get();
            }
        }
        return null;
    }


    /**
     * 根据人员id、日期和档案bid获取档案模型
     */
    public AttFileModel getByAttPersonIdAndDate(long attPersonId, LocalDate inDate, Long boid) {
        // A null bid falls back to the date-only lookup, so the first sequence with a matching
        // date wins whatever its bid.
        if (boid == null){
            return getByAttPersonIdAndDate(attPersonId, inDate);
        }
        List<TimeSeqBo<AttFileModel>> attFileBoList = getByAttPersonId(attPersonId);
        AttFileModel result = null;

        // Same walk as the date-only lookup with the extra condition that the version's bid equals
        // boid; if two sequences both hold a version valid on inDate, the one with the matching
        // bid is returned even when it comes second.
        for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : attFileBoList) {
            result = (AttFileModel) attFileModelTimeSeqBo.getVersionByDate(inDate);
            if (null != result
                    && result.getEndDate().compareTo(inDate) >= 0
                    && result.getBid() == boid){
                return result;
            }
            result = null;
        }
        return result;
    }

    /**
     * The related-data load runs inside the constructor, so building a cabinet triggers the
     * service queries; the passed map is kept as the same instance.
     */
    public AttFileCabinet(Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
        this.attFileTimeSeqBoMap = attFileTimeSeqBoMap;
        initCommonRelateData(attFileTimeSeqBoMap);
    }

    /**
     * 初始化公共关联数据
     */
    private void initCommonRelateData(Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
        // An empty file map skips all loading and leaves the four related maps null.
        if (WTCCollections.isNotEmpty(attFileTimeSeqBoMap)) {
            // The number of persons is only a capacity hint for the id sets, which grow as needed.
            int attFileTimeSeqBoMapSize = attFileTimeSeqBoMap.size();
            // 公司，行政组织，职位，职务
            Set<Long> companySet = Sets.newHashSetWithExpectedSize(attFileTimeSeqBoMapSize);
            Set<Long> adminOrgSet = Sets.newHashSetWithExpectedSize(attFileTimeSeqBoMapSize);
            Set<Long> positionSet = Sets.newHashSetWithExpectedSize(attFileTimeSeqBoMapSize);
            Set<Long> jobSet = Sets.newHashSetWithExpectedSize(attFileTimeSeqBoMapSize);

            // 数据组装
            for (List<TimeSeqBo<AttFileModel>> value : attFileTimeSeqBoMap.values()) {
                if (WTCCollections.isNotEmpty(value)) {
                    for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : value) {
                        for (AttFileModel version : attFileModelTimeSeqBo.getVersions()) {
                            Long companyId = version.getCompanyId();
                            Long adminOrgId = version.getAdminOrgId();
                            Long positionId = version.getPositionId();
                            Long jobId = version.getJobId();

                            // Null and zero ids are both treated as no reference and are left out
                            // of the queries.
                            if (null != companyId && 0L != companyId) {
                                companySet.add(companyId);
                            }
                            if (null != adminOrgId && 0L != adminOrgId) {
                                adminOrgSet.add(adminOrgId);
                            }
                            if (null != positionId && 0L != positionId) {
                                positionSet.add(positionId);
                            }
                            if (null != jobId && 0L != jobId) {
                                jobSet.add(jobId);
                            }
                        }
                    }
                }
            }

            AttendPersonServiceImpl instance = AttendPersonServiceImpl.getInstance();
            HAOSMServiceImpl instanceHaos = HAOSMServiceImpl.getInstance();
            HBJMMServiceImpl instanceHBJM = HBJMMServiceImpl.getInstance();
            // Every query spans from the helper's minimum end date to its maximum end date, so the
            // full version history of each referenced record is loaded, not just the part
            // overlapping the files.
            Date minEndDate = WTCHisServiceHelper.getMinEndDate();
            Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
            // 公司组织信息
            if (WTCCollections.isNotEmpty(companySet)) {
                // Companies and administrative orgs come from the same batch org query and differ
                // only in the converter that builds each version.
                this.companyMap = instance.getTimeSeqBoMap(instanceHaos.batchGetOrgInfo(minEndDate, maxEndDate, new ArrayList<>(companySet)), instance::genCompany);
            }
            // 行政组织信息
            if (WTCCollections.isNotEmpty(adminOrgSet)) {
                this.adminOrgMap = instance.getTimeSeqBoMap(instanceHaos.batchGetOrgInfo(minEndDate, maxEndDate, new ArrayList<>(adminOrgSet)), instance::genAdminOrg);
            }
            // 职位信息
            if (WTCCollections.isNotEmpty(positionSet)) {
                this.positionMap = instance.getTimeSeqBoMap(HBPMMServiceImpl.getInstance().queryPositionHisVersion(minEndDate, maxEndDate, new ArrayList<>(positionSet)), instance::genPosition);
            }
            // 职务信息
            if (WTCCollections.isNotEmpty(jobSet)) {
                this.jobMap = instance.getTimeSeqBoMap(instanceHBJM.getJobVersionChangeInfoByEventId(minEndDate, maxEndDate, new ArrayList<>(jobSet)), instance::genJob);
            }
        }
    }

    public AttFileCabinet() {
    }

    public Map<Long, List<TimeSeqBo<AttFileModel>>> getAttFileTimeSeqBoMap(){
        return attFileTimeSeqBoMap;
    }


    public Company getCompanyByDate(Long boId, LocalDate date) {
        return getTimeSeqVersionByDate(this.companyMap, boId, date);
    }

    public AdminOrg getAdminOrgByDate(Long boId, LocalDate date) {
        return getTimeSeqVersionByDate(this.adminOrgMap, boId, date);
    }

    public Position getPositionByDate(Long boId, LocalDate date) {
        return getTimeSeqVersionByDate(this.positionMap, boId, date);
    }

    public Job getJobByDate(Long boId, LocalDate date) {
        return getTimeSeqVersionByDate(this.jobMap, boId, date);
    }

    /**
     * Returns null when the map holds nothing or has no sequence for boId; otherwise returns the
     * version the sequence reports for date, cast to the caller's type without a check.
     */
    private <T extends AbstractTimeSeqVersion> T getTimeSeqVersionByDate(Map<Long, TimeSeqBo<T>> timeSeqBoMap, Long boId, LocalDate date) {
        if (WTCCollections.isEmpty(timeSeqBoMap)) {
            return null;
        }
        TimeSeqBo<T> timeSeqBo = timeSeqBoMap.get(boId);
        if (timeSeqBo == null) {
            return null;
        }
        return (T) timeSeqBo.getVersionByDate(date);
    }

}
