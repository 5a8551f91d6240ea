/*
 * Works out which attendance files a calculation request will process, filling subjects for the
 * included files and excluded subjects with reasons for the rest. setTieRequest must be called
 * first, then check, which queries each file's real calculation ranges, asks the history cleanup
 * for files to exclude and reads the concurrency locks. Each version is sorted as included or
 * excluded, included versions are grouped into file objects, then by person into AttSubject, and
 * excluded files become AttExcludeSubject entries. The getters only return the fields that check
 * fills, so they give null before check runs.
 */
package kd.wtc.wtes.business.service;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.subject.AttExcludeSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.engine.TieRangeChecker;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.business.util.AttCalTaskUtils;
import kd.wtc.wtes.common.util.Assert;

public class TieAttSubjectBuilder implements TieRangeChecker {

    private static final Log LOGGER = LogFactory.getLog(TieAttSubjectBuilder.class);

    private TieRequest tieRequest;
    private String excludeMessage;
    /**
     * Filled only by check; the getters below expose these references directly.
     */
    private List<AttSubject> attSubjectList;
    private List<AttExcludeSubject> attExcludeSubjectList;
    private Map<Long, List<AttPersonRange>> personRangeMap;

    @Override
    public void setTieRequest(TieRequest tieRequest) {
        // Rejected up front because check reads the request without a null guard.
        Assert.nonNull(tieRequest, "tieRequest");
        this.tieRequest = tieRequest;
    }

    @Override
    public void check() {
        // The person ids are used only for logging; the range query is driven by file bo ids.
        List<Long> attPersonIds = tieRequest.getAttPersonIds();
        List<Long> attFileBoIds = tieRequest.getAttFileBoids();
        // Turned into a set for fast membership tests when dropping ranges whose bo id was not
        // requested.
        Set<Long> attFileBoIdSet = new HashSet<>(attFileBoIds);
        LOGGER.debug("attFileBoIds {}", attFileBoIds);
        try {
            // 查询工具类, 转换为查询工具类需要的参数
            Date startDate = null != tieRequest.getStartDate() ? WTCDateUtils.toDate(tieRequest.getStartDate()) : null;
            Date endDate = null != tieRequest.getEndDate() ? WTCDateUtils.toDate(tieRequest.getEndDate()) : null;
            // The cast needs the request to be a TieRequestStd; any other implementation fails
            // here with ClassCastException.
            TieRequestStd request = (TieRequestStd) tieRequest;
            List<AttPersonRange> rangerList = AttCalTaskUtils.getAttPersonRangeNew(attFileBoIds,startDate,endDate,request);
            // personRangeMap keeps every returned range grouped by bo id, including ranges that
            // the loop below skips or excludes.
            personRangeMap = rangerList.stream().collect(Collectors.groupingBy(AttPersonRange::getAttFileBaseBoId));
            LOGGER.debug(ResManager.loadKDString("查询人员数据实际计算范围查询参数{},返回结果{}。", "TieAttSubjectBuilder_0", "wtc-wtes-business", new Object[0]), JSONObject.toJSONString(attPersonIds), JSONObject.toJSONString(rangerList));
            Map<Long, List<AttSubject.AttFileVersion>> boIdToAttFileVersionsMap = Maps.newHashMapWithExpectedSize(rangerList.size());
            Map<Long, AttSubject.AttFileVersion> excludeBoIdToAttFileVersionMap = Maps.newHashMapWithExpectedSize(rangerList.size());
            // key: AttPersonRange.attFileBaseId value:AttPersonRange
            Map<Long, AttPersonRange> vidToPersonMap = Maps.newHashMapWithExpectedSize(rangerList.size());
            // Returns bo ids that must be excluded, mapped to their messages, which take priority
            // over the range's own message.
            Map<Long, String> exBoIdMap = ClearAttHisDataService.getInstance().cleanHisData(tieRequest);
            //正在被并发锁定的档案列表
            Set<Long> concurrencyExcludeBoIdSet = TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList("wtte_tie", attFileBoIds, tieRequest.getTaskId(), tieRequest.getSubTaskId());
            for (AttPersonRange range : rangerList) {

                if(!attFileBoIdSet.contains(range.getAttFileBaseBoId())){
                    continue;
                }
                vidToPersonMap.put(range.getAttFileBaseId(), range);
                AttSubject.AttFileVersion attFileVersion = genAttFileVersion(range);
                // 存在计算范围的档案加入AttFileVersion 否则加入排除的档案
                if (!(range.getLegal() && null != range.getStartDate() && null != range.getEndDate()
                    && range.getStartDate().compareTo(range.getEndDate()) <= 0) || exBoIdMap.containsKey(range.getAttFileBaseBoId()) || !concurrencyCtrl(concurrencyExcludeBoIdSet, range.getAttFileBaseBoId())) {
                    // 放入要排除的版本中
                    excludeBoIdToAttFileVersionMap.put(range.getAttFileBaseBoId(), attFileVersion);
                    continue;
                }
                // Included versions pile up per bo id in range order.
                List<AttSubject.AttFileVersion> attFileVersions = boIdToAttFileVersionsMap.computeIfAbsent(range.getAttFileBaseBoId(), k -> new ArrayList<>(10));
                attFileVersions.add(attFileVersion);
            }
            Map<Long, List<AttSubject.AttFileBo>> attFileBoListMap = dealAttFileVersions(boIdToAttFileVersionsMap, vidToPersonMap);
            attSubjectList = dealAttFileBos(attFileBoListMap);

            // Exclusions are worked out after inclusions, since a file with any included version
            // must not also be reported as excluded.
            attExcludeSubjectList = dealExcludeSubject(excludeBoIdToAttFileVersionMap, vidToPersonMap, boIdToAttFileVersionsMap,exBoIdMap,concurrencyExcludeBoIdSet);
            // 如果生效的主体为空补充错误消息
            if(attSubjectList.isEmpty()){
                this.excludeMessage = ResManager.loadKDString("所有档案版本不在核算范围内。",
                        "TieAttSubjectBuilder_1",
                        "wtc-wtes-business", new Object[0]);
            }
        } catch (Exception exception) {
            // The failure is logged with the person ids and rethrown unchanged, and fields
            // assigned before the failure keep their values.
            LOGGER.warn(ResManager.loadKDString("查询人员数据实际计算范围查询参数{},返回结果异常{}。", "TieAttSubjectBuilder_2", "wtc-wtes-business", new Object[0]), attPersonIds, exception);
            throw exception;
        }
    }

    /**
     * Returns true when the file may run: an empty lock set allows all files, otherwise the file
     * must not be in it.
     */
    private boolean concurrencyCtrl(Set<Long> concurrencyExcludeBoIdSet, Long attFileBaseBoId) {
        if(concurrencyExcludeBoIdSet.isEmpty()){
            return true;
        }
        return  !concurrencyExcludeBoIdSet.contains(attFileBaseBoId);
    }

    /**
     * 处理要排除的档案列表
     *
     * @param excludeBoIdToAttFileVersionMap 要排除的档案列表
     * @param vidToPersonMap                 档案号到人员的映射
     * @param boIdToAttFileVersionsMap       已经存在的bo到attVersion的映射
     * @param exBoIdMap                      清理历史数据返回的档案及排除信息
     * @param concurrencyExcludeBoIdSet      被并发控制排除的档案映射
     * @return AttExcludeSubject
     */
    private List<AttExcludeSubject> dealExcludeSubject(Map<Long, AttSubject.AttFileVersion> excludeBoIdToAttFileVersionMap, Map<Long, AttPersonRange> vidToPersonMap,
                                                       Map<Long, List<AttSubject.AttFileVersion>> boIdToAttFileVersionsMap, Map<Long,String> exBoIdMap,Set<Long> concurrencyExcludeBoIdSet) {

        Map<Long, AttExcludeSubject> boIdToAttExcludeSubjectMap = new HashMap<>(16);
        for (Map.Entry<Long, AttSubject.AttFileVersion> attFileVersionEntry : excludeBoIdToAttFileVersionMap.entrySet()) {
            AttSubject.AttFileVersion attFileVersion = attFileVersionEntry.getValue();
            long attFileVid = attFileVersion.getAttFileVid();
            // Lookup succeeds because every range that reached the exclusion map was first stored
            // in vidToPersonMap under its version id.
            AttPersonRange attPersonRange = vidToPersonMap.get(attFileVid);
            Long attFileBaseBoId = attPersonRange.getAttFileBaseBoId();
            // A file with one legal and one illegal version ends up included only, and this check
            // also stops a second exclusion for the same bo id.
            if (boIdToAttFileVersionsMap.containsKey(attFileBaseBoId) || boIdToAttExcludeSubjectMap.containsKey(attFileBaseBoId)) {
                continue;
            }
            // Message priority: a non-empty cleanup message replaces the range's message, and the
            // lock message is used only when no message exists at all.
            String message = attPersonRange.getMessage();
            String exMessage = exBoIdMap.get(attFileBaseBoId);
            if(HRStringUtils.isNotEmpty(exMessage)){
                message = exMessage;
            }

            if(Objects.isNull(message) && concurrencyExcludeBoIdSet.contains(attFileBaseBoId)){
                message = ResManager.loadKDString("该考勤档案正在被其他操作人核算，请稍后重试。",
                        "TieAttSubjectBuilder_3",
                        "wtc-wtes-business", new Object[0]);
            }

            // The exclusion is keyed by file bo id, matching the map key it was stored under.
            AttExcludeSubject attExcludeSubject = genAttExcludeSubject(attPersonRange.getPersonId(), attFileVersionEntry.getKey(), message);
            boIdToAttExcludeSubjectMap.put(attFileVersionEntry.getKey(), attExcludeSubject);
        }
        return new ArrayList<>(boIdToAttExcludeSubjectMap.values());
    }

    /**
     * 按人员生成考勤主体
     *
     * @param attFileBoListMap 考勤bo表
     * @return List
     */
    private List<AttSubject> dealAttFileBos(Map<Long, List<AttSubject.AttFileBo>> attFileBoListMap) {
        List<AttSubject> attSubjectList = new ArrayList<>(10);
        for (Map.Entry<Long, List<AttSubject.AttFileBo>> attFileBoListEntry : attFileBoListMap.entrySet()) {
            List<AttSubject.AttFileBo> value = attFileBoListEntry.getValue();
            // Each person gets one AttSubject holding all of that person's included files.
            Long personId = attFileBoListEntry.getKey();
            attSubjectList.add(genAttSubject(personId, value));
        }
        return attSubjectList;
    }

    /**
     * 生成考勤档案Bo并按人员分组
     *
     * @param boIdToAttFileVersionMap 已计算范围的bo
     * @return Map
     */
    private Map<Long, List<AttSubject.AttFileBo>> dealAttFileVersions(Map<Long, List<AttSubject.AttFileVersion>> boIdToAttFileVersionMap, Map<Long, AttPersonRange> vidToPersonMap) {

        Map<Long, List<AttSubject.AttFileBo>> boIdToAttFileBosMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long, List<AttSubject.AttFileVersion>> attFileVersionEntry : boIdToAttFileVersionMap.entrySet()) {
            List<AttSubject.AttFileVersion> attFileVersions = attFileVersionEntry.getValue();
            Long boId = attFileVersionEntry.getKey();
            AttSubject.AttFileBo attFileBo = genAttFileBo(boId, attFileVersions);
            // The person is taken from the first version, which exists because a list is created
            // only when a version is added, so all versions of one bo id are treated as one
            // person's.
            AttPersonRange attPersonRange = vidToPersonMap.get(attFileVersions.get(0).getAttFileVid());
            Long personId = attPersonRange.getPersonId();
            List<AttSubject.AttFileBo> attFileBos = boIdToAttFileBosMap.computeIfAbsent(personId, k -> new ArrayList<>(10));
            attFileBos.add(attFileBo);
        }
        return boIdToAttFileBosMap;
    }

    private AttExcludeSubject genAttExcludeSubject(Long personId, Long boId, String exMessage) {
        return new AttExcludeSubject(personId, boId, exMessage);
    }

    /**
     * 生成考勤主体
     *
     * @param personId   人员id
     * @param attFileBos 考勤档案Bo
     */
    private AttSubject genAttSubject(Long personId, List<AttSubject.AttFileBo> attFileBos) {
        return new AttSubject(personId, attFileBos);
    }

    /**
     * 生成考勤档案Bo
     *
     * @param attFileBoId    档案bo的id
     * @param attFileVersion 档案版本
     */
    private AttSubject.AttFileBo genAttFileBo(long attFileBoId, List<AttSubject.AttFileVersion> attFileVersion) {
        return new AttSubject.AttFileBo(attFileBoId, attFileVersion);
    }

    /**
     * 生成考勤档案版本
     *
     * @param range 档案版本信息
     */
    private AttSubject.AttFileVersion genAttFileVersion(AttPersonRange range) {
        LocalDate startDate = WTCDateUtils.toLocalDate(range.getStartDate());
        LocalDate endDate = WTCDateUtils.toLocalDate(range.getEndDate());
        // The version is identified by attFileBaseId, the same key used in vidToPersonMap, so
        // later lookups can find its range again.
        return new AttSubject.AttFileVersion(range.getAttFileBaseId(), startDate, endDate, range.getLegal());
    }

    /**
     * Set only when no file is included; otherwise it stays null.
     */
    @Override
    public String getExcludeMessage() {
        return this.excludeMessage;
    }

    @Override
    public List<AttSubject> getAttSubjects() {
        return this.attSubjectList;
    }

    @Override
    public List<AttExcludeSubject> getAttExcludeSubject() {
        return this.attExcludeSubjectList;
    }

    @Override
    public Map<Long, List<AttPersonRange>> getPersonRangeMap() {
        return this.personRangeMap;
    }
}
