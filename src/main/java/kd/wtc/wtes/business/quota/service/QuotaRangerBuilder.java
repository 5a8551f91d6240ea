/*
 * Decides, for a quota calculation request, which attendance file records of each person take part
 * and which are left out, and why each is left out. setQuotaRequest must be called before check,
 * and the getters only hold results after check has run. check queries file versions in range and
 * adds discarded files. It then builds per-person ranges through dealExistedMapNew and
 * file-to-person maps through dealRelationMap. Finally it splits each person's files into included
 * and excluded lists in dealCalPersonNew, or sends every requested file to dealExculePerson when
 * no usable range exists. The two result lists and the exclusion message are instance state,
 * written by check and its helpers and read through the getters.
 */
package kd.wtc.wtes.business.quota.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.engine.QuotaRangeChecker;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;
import kd.wtc.wtes.common.util.Assert;

public class QuotaRangerBuilder implements QuotaRangeChecker {
    private final static Log LOGGER = LogFactory.getLog(QuotaRangerBuilder.class);

    /**
     * Request that check reads from; it is non-null once setQuotaRequest has run.
     */
    private QuotaRequest quotaRequest;
    /**
     * Set by check only when no person ends up included; it is never cleared, so it stays null
     * until then.
     */
    private String excludeMessage;

    /**
     * Per-person included ranges, rebuilt by each check call; a person may also have an entry in
     * attExcludeSubjectList when only some of their files fail.
     */
    private List<AttPersonRange> attSubjectList;
    private List<AttPersonRange> attExcludeSubjectList;


    /**
     * 设置请求数据
     *
     * @param quotaRequest 参数
     */
    @Override
    public void setQuotaRequest(QuotaRequest quotaRequest) {
        // Rejects null here so that check can dereference the request without its own null tests.
        Assert.nonNull(quotaRequest, "quotaRequest");
        this.quotaRequest = quotaRequest;
    }

    /**
     * 执行检查，设置参加核算科目集合、不参加核算科目、不参加核算原因
     */
    @Override
    public void check() {
        List<Long> attPersonIds = this.quotaRequest.getAttPersonIds();
        List<Long> attFileBoIds = this.quotaRequest.getAttFileBoids();
        LOGGER.debug("attFileBoIds {}",attFileBoIds);
        // Both bounds stay null when the request gives none, and each later query picks its
        // overload by whether the start date is null.
        Date startDate = null != this.quotaRequest.getStartDate() ? WTCDateUtils.toDate(this.quotaRequest.getStartDate()) : null;
        Date endDate = null != this.quotaRequest.getEndDate() ? WTCDateUtils.toDate(this.quotaRequest.getEndDate()) : null;
        // 按是否登记定额调整查询开始日期
        if (CollectionUtils.isNotEmpty(this.quotaRequest.getRegQtTypeIds())) {
            // The query start is moved back by -1 in one of two date units, chosen by whether
            // registration quota type ids are present.
            startDate = WTCDateUtils.add(startDate, 1, -1);
        } else {
            startDate = WTCDateUtils.add(startDate, 2, -1);
        }
        // Without a start date, only the end date bounds the version query.
        List<DynamicObject> attFilesWithOutAuthCheck = null == startDate ? WTCAttFileService.queryAttFilesWithOutAuthCheck(
                attPersonIds, endDate) : WTCAttFileService.queryAttFilesWithOutAuthCheck(attPersonIds, startDate, endDate);
        // Discarded files are looked up by the requested file boids; their distinct boids later
        // pick the discard message over the generic one.
        List<DynamicObject> discardAttFiles = WTCAttFileService.queryDiscardAttFilesByAttFileBoIds(attFileBoIds,endDate);
        List<Long> discardFileIds = discardAttFiles.stream().map(item -> item.getLong("boid")).distinct().collect(Collectors.toList());
        // Fresh lists on every call, so repeated checks do not pile up subjects.
        this.attSubjectList = new ArrayList<>();
        this.attExcludeSubjectList = new ArrayList<>();
        // When nothing is found in range and there is no start date, no subject is recorded, both
        // lists stay empty and excludeMessage is set below.
        if (attFilesWithOutAuthCheck == null || attFilesWithOutAuthCheck.isEmpty()) {
            // 无考勤档案记录核算
            if (null != startDate) {
                Map<Long, Long> fileBoIdToPersonIdMap = Maps.newHashMapWithExpectedSize(16);
                Map<Long, Set<Long>> personToFileBoMap = Maps.newHashMapWithExpectedSize(16);
                dealRelationMap(fileBoIdToPersonIdMap, personToFileBoMap, endDate, discardAttFiles);
                dealExculePerson(fileBoIdToPersonIdMap, discardFileIds);
            }
        } else {
            // 加入已废弃档案数据
            attFilesWithOutAuthCheck.addAll(discardAttFiles);
            // 考勤档案计算集合
            Map<Long, AttPersonRange> exsitedPersonMap = dealExistedMapNew(attFilesWithOutAuthCheck,startDate,endDate);
            // 档案boid->人员id
            Map<Long, Long> fileBoIdToPersonIdMap = Maps.newHashMapWithExpectedSize(attFilesWithOutAuthCheck.size());
            // 个人->考勤档案id集合
            Map<Long, Set<Long>> personToFileBoMap = Maps.newHashMapWithExpectedSize(attFilesWithOutAuthCheck.size());
            // The relation maps come from a wider query (all versions up to the end date, plus
            // discarded ones), so they can map files that have no version inside the range.
            dealRelationMap(fileBoIdToPersonIdMap,personToFileBoMap, endDate,discardAttFiles);
            if (exsitedPersonMap.isEmpty()) {
                // 全部档案均不参与核算
                dealExculePerson(fileBoIdToPersonIdMap, discardFileIds);
            } else {
                // 校验是否部分档案有问题
                dealCalPersonNew(exsitedPersonMap,personToFileBoMap, startDate,endDate, attFilesWithOutAuthCheck,discardFileIds);
            }
        }
        // This applies to both branches: an empty include list always yields the generic message,
        // even when the exclude list explains each file.
        if (attSubjectList.isEmpty()) {
            excludeMessage = ResManager.loadKDString("定额核算时间范围内档案均无权限或被其他操作人核算中。", "QuotaRangerBuilder_1", "wtc-wtes-business", new Object[0]);
        }
    }

    /**
     * 查询员工档案数据，不考虑考勤状态
     *
     * @param attPersonIds
     * @param enddate
     * @return
     */
    private static List<DynamicObject> qtQueryAttFiles(Collection<Long> attPersonIds, Date enddate) {
        // Unlike WTCAttFileService's unchecked query, this runs the organisation permission check
        // for the given app, form and permission field; a null attendance status means versions of
        // any status are returned.
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        param.setAppId("wtte");
        param.setFormId("wtte_qttietaskdetail");
        param.setPermField("attfile");
        param.setOrgAuthCheck(true);
        param.setAttStatus(null);
        param.setAttPersonSetIds(new HashSet<>(attPersonIds));
        param.setEndDate(enddate);
        return AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);
    }

    /**
     * 查询员工档案数据，不考虑考勤状态
     *
     * @param attPersonIds
     * @param startDate
     * @param endDate
     * @return
     */
    private static List<DynamicObject> qtQueryAttFiles(Collection<Long> attPersonIds, Date startDate, Date endDate) {
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        param.setAppId("wtte");
        param.setFormId("wtte_qttietaskdetail");
        param.setPermField("attfile");
        param.setOrgAuthCheck(true);
        param.setProperties(AttFileQueryParam.attCalProperties);
        param.setStartDate(startDate);
        param.setEndDate(endDate);
        param.setAttPersonSetIds(new HashSet<>(attPersonIds));
        param.setAttStatus(null);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);

        // The result is copied into a new DynamicObjectCollection with the same elements before it
        // is returned.
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.addAll(attFiles);
        return dynamicObjectCollection;
    }


    /**
     * 不参加核算原因
     * @return
     */
    @Override
    public String getExcludeMessage() {
        // Null unless the last check left attSubjectList empty.
        return this.excludeMessage;
    }

    /**
     * 参加核算科目集合
     *
     * @return
     */
    @Override
    public List<AttPersonRange> getAttSubjects() {
        // Null until check has run.
        return this.attSubjectList;
    }

    /**
     * 不参加核算的科目
     *
     * @return
     */
    @Override
    public List<AttPersonRange> getAttExcludeSubject() {
        // Null until check has run.
        return this.attExcludeSubjectList;
    }

    /**
     * 处理没有生效档案的人员
     *
     * @param fileBoIdToPersonIdMap
     * @param discardFileIds
     */
    private void dealExculePerson(Map<Long, Long> fileBoIdToPersonIdMap,List<Long> discardFileIds) {
        // Every requested boid is made illegal. The map keeps one range per person, so later boids
        // of that person only join its boid set and add no AttFileInfo. Boids with no known person
        // are skipped.
        Map<Long, AttPersonRange> excludeExistedPersonMap = Maps.newHashMapWithExpectedSize(fileBoIdToPersonIdMap.size());
        for (Long attfileBoid : this.quotaRequest.getAttFileBoids()) {
            Long attPersonId = fileBoIdToPersonIdMap.get(attfileBoid);
            if (null == attPersonId) {
                continue;
            }
            AttPersonRange attPersonRange = excludeExistedPersonMap.get(attPersonId);
            if (null != attPersonRange) {
                attPersonRange.getAttFileBoIdList().add(attfileBoid);
            } else {
                attPersonRange = new AttPersonRange();
                attPersonRange.setPersonId(attPersonId);

                Set<Long> attFileBoIdList = new HashSet<>(10);
                attFileBoIdList.add(attfileBoid);

                attPersonRange.setAttFileBoIdList(attFileBoIdList);
                AttFileInfo attFileInfo = new AttFileInfo();
                attFileInfo.setPersonId(attPersonId);
                attFileInfo.setLegal(Boolean.FALSE);
                // The discard message wins when the boid is among the discarded files; otherwise
                // the generic no-permission, not-effective or abnormal-status message is used.
                if(WTCCollections.isNotEmpty(discardFileIds) && discardFileIds.contains(attfileBoid)){
                    attFileInfo.setMessage(ValiteKDStringUtil.discardAttFile());
                } else {
                    attFileInfo.setMessage(ResManager.loadKDString("定额核算时间范围内“考勤档案”无权限、未生效或非正常考勤，请检查“考勤档案”的权限、生效日期或考勤状态。", "QuotaRangerBuilder_4",
                            "wtc-wtes-business", new Object[0]));
                }
                attFileInfo.setAttFileBaseBoId(attfileBoid);
                List<AttFileInfo> attFileInfoList = new ArrayList<>();
                attFileInfoList.add(attFileInfo);
                attPersonRange.setAttFileInfoList(attFileInfoList);
                attPersonRange.setLegal(Boolean.FALSE);
                attPersonRange.setMessage(attFileInfo.getMessage());
                // The range is added to the exclude list only when it is first created; later
                // boids update the same object through the map.
                attExcludeSubjectList.add(attPersonRange);
            }
            // This is overwritten on every pass. For example, requested boids A then B of one
            // person give a range whose base boid is B, whose boid set is {A, B} and whose single
            // info names A.
            attPersonRange.setAttFileBaseBoId(attfileBoid);
            excludeExistedPersonMap.put(attPersonId, attPersonRange);
        }
    }

    /**
     * 处理员工和档案对应关系
     * @param fileBoIdToPersonIdMap
     * @param personToFileBoMap
     * @param endDate
     * @param discardAttFiles
     */
    private void dealRelationMap(Map<Long,Long> fileBoIdToPersonIdMap, Map<Long, Set<Long>> personToFileBoMap,Date endDate,List<DynamicObject> discardAttFiles ){
        // The query has no start bound and no permission check. When a boid appears in several
        // versions, the last one read sets its person.
        List<DynamicObject> toEndlist = WTCAttFileService.queryAttFilesWithOutAuthCheck(this.quotaRequest.getAttPersonIds(), endDate);
        if(WTCCollections.isNotEmpty(discardAttFiles)){
            // Discarded files are added to the list the service returned, so the maps also cover
            // boids that the end-date query no longer returns.
            toEndlist.addAll(discardAttFiles);
        }
        for (DynamicObject dy : toEndlist) {
            fileBoIdToPersonIdMap.put(dy.getLong("boid"), dy.getLong("attperson.id"));
            Set<Long> personList = personToFileBoMap.get(dy.getLong("attperson.id"));
            if (personList == null) {
                // A person's boid set is created on first sight and put back each time, so the
                // person maps to every boid seen for them.
                personList = new HashSet<>(16);
            }
            personList.add(dy.getLong("boid"));
            personToFileBoMap.put(dy.getLong("attperson.id"), personList);
        }
    }

    /**
     * 处理存在的version信息
     *
     * @param list
     * @param startDate
     * @param endDate
     * @return
     */
    private Map<Long, AttPersonRange> dealExistedMapNew(List<DynamicObject> list,Date startDate,Date endDate) {
        // 历史考勤区间，按人员分组
        Map<Long, AttPersonRange> existedPersonMap = Maps.newHashMapWithExpectedSize(16);

        // 单个人员的version集合
        Map<Long, List<DynamicObject>> attPersonGroupByMap = list.stream().sorted(Comparator.comparing(item -> item.getDate("bsed")))
                .collect(Collectors.groupingBy(dy -> dy.getLong("attperson.id")));
        // Versions are sorted by bsed before grouping, and groupingBy keeps that encounter order,
        // so each person's list and each per-boid sublist run in ascending bsed order.
        for(Map.Entry<Long, List<DynamicObject>> attPersonEntry: attPersonGroupByMap.entrySet()) {
            Long personId = attPersonEntry.getKey();
            List<DynamicObject> fileVersionList = attPersonEntry.getValue();
            // 单个人员按照bsed排序的bo信息
            List<Long> boList = fileVersionList.stream().map(item -> item.getLong("boid")).distinct().collect(Collectors.toList());
            // 该bo区间的下一个区间bo
            Map<Long,Long> boAndNextBo = Maps.newHashMapWithExpectedSize(16);
            // Boids are chained in order of their earliest version. For example, boids [A, B, C]
            // give A→B, B→C and C→null, which needToExclude uses to find the following file.
            for(int i=0; i< boList.size(); i++){
                if(i < boList.size() -1){
                    boAndNextBo.put(boList.get(i),boList.get(i+1));
                } else {
                    boAndNextBo.put(boList.get(i),null);
                }
            }
            AttPersonRange range = new AttPersonRange();
            range.setPersonId(personId);
            List<AttFileInfo> attFileInfoList = Lists.newArrayListWithExpectedSize(10);

            Map<Long, List<DynamicObject>> fileBoGroupByMap = fileVersionList.stream().collect(Collectors.groupingBy(item -> item.getLong("boid")));
            // 该人员的归属考勤档案区间集合
            Set<Long> fileBoIdSet = Sets.newHashSetWithExpectedSize(16);

            for(Map.Entry<Long, List<DynamicObject>> entry: fileBoGroupByMap.entrySet()) {
                List<DynamicObject> fileVidList = entry.getValue();
                // The earliest version seeds the info. Its start is clamped up to the query start
                // and its end down to the query end, so a version running from day 3 to day 30
                // gives day 5 to day 20 for a query from day 5 to day 20.
                DynamicObject fileDy = fileVidList.get(0);
                AttFileInfo attFileInfo = new AttFileInfo();
                attFileInfo.setEmployeeId(fileDy.getLong("employee.id"));
                attFileInfo.setPersonId(personId);
                attFileInfo.setAttFileBaseBoId(fileDy.getLong("boid"));
                attFileInfo.setAttFileBaseId(fileDy.getLong("id"));
                attFileInfo.setStartDate(null == startDate || fileDy.getDate("bsed").after(startDate) ? fileDy.getDate("bsed") : startDate);
                // Date.before throws on a null argument, so endDate must be non-null on this path.
                attFileInfo.setEndDate(fileDy.getDate("bsled").before(endDate) ? fileDy.getDate("bsled") : endDate);
                // A version counts as stopped when it has no attendance tag or its tag's status
                // matches the stop code; a stopped first version makes the whole file illegal.
                boolean attFileStopFlag = HRObjectUtils.isEmpty(fileDy.get("atttag")) || AttStatusEnum.ATT_STOP.getCode().equals(fileDy.getString("atttag.attendstatus"));
                if (attFileStopFlag) {
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ResManager.loadKDString("定额核算时间范围内“考勤档案”已停止考勤。", "QuotaRangerBuilder_2",
                            "wtc-wtes-business", new Object[0]));
                }
                // Later versions are scanned in bsed order. A stopped version that starts on or
                // after the next file's first start ends the scan, because that time belongs to
                // the next file. A stopped last version also ends the scan without marking the
                // file. Any other stopped version marks the file illegal.
                for (int i=1;i<fileVidList.size();i++) {
                    DynamicObject dy = fileVidList.get(i);
                    attFileStopFlag = HRObjectUtils.isEmpty(dy.get("atttag")) || AttStatusEnum.ATT_STOP.getCode().equals(dy.getString("atttag.attendstatus"));
                    if (attFileStopFlag) {
                        // 当前数据与下一区间开始，判断是否需要去除
                        if(needToExclude(dy.getLong("boid"),dy.getDate("bsed"),fileBoGroupByMap,boAndNextBo)){
                            break;
                        }
                        if (i == fileVidList.size() -1) {
                            break;
                        }
                        attFileInfo.setLegal(Boolean.FALSE);
                        attFileInfo.setMessage(ResManager.loadKDString("定额核算时间范围内“考勤档案”已停止考勤。", "QuotaRangerBuilder_2",
                                "wtc-wtes-business", new Object[0]));
                    }
                    // A version that starts after the info's start moves the base version id and
                    // the end date to itself. For example, a normal V1 followed by a normal V2
                    // ends up with V2's id and V2's clamped end.
                    Date effStartDate = dy.getDate("bsed");
                    if (effStartDate.after(attFileInfo.getStartDate())) {
                        attFileInfo.setAttFileBaseId(dy.getLong("id"));
                        attFileInfo.setEndDate(dy.getDate("bsled").before(endDate) ? dy.getDate("bsled") : endDate);
                    }
                }
                fileBoIdSet.add(fileDy.getLong("boid"));
                attFileInfoList.add(attFileInfo);
            }
            range.setAttFileBoIdList(fileBoIdSet);
            //档案按开始日期排序
            attFileInfoList.sort(Comparator.comparing(AttFileInfo::getStartDate));
            range.setAttFileInfoList(attFileInfoList);
            existedPersonMap.put(personId, range);
        }
        return existedPersonMap;
    }

    /**
     * 判断当前版本的开始日期是否不早于下一档案区间的开始日期，是则需要去除
     * @param currentFileBoId
     * @param currentFileStartDate
     * @param fileBoGroupByMap
     * @param boAndNextBo
     * @return
     */
    private boolean needToExclude(Long currentFileBoId,Date currentFileStartDate,Map<Long, List<DynamicObject>> fileBoGroupByMap,Map<Long,Long> boAndNextBo){
        // 获取下一档案区间id
        Long nextFileBoId = boAndNextBo.get(currentFileBoId);
        // The last file in the chain has no successor, so its stopped versions are never excluded
        // this way.
        if(nextFileBoId == null){
            return false;
        }
        // 获取下一个区间
        List<DynamicObject> dynamicObjectList = fileBoGroupByMap.get(nextFileBoId);
        if(CollectionUtils.isEmpty(dynamicObjectList)){
            return false;
        }
        // Index 0 is the successor's earliest version because of the bsed sort. For example, if it
        // starts on day 20, a current version starting on day 20 or later returns true.
        Date startDate = dynamicObjectList.get(0).getDate("bsed");
        // 当前版本开始日期不早于下一区间第一条version信息的开始日期
        return  currentFileStartDate.compareTo(startDate) >=0;
    }


    /**
     * 处理已经存在考勤档案的人员并，返回参与核算与不参与核算的集合
     *
     * @param exsitedPersonMap
     * @param startDate
     * @param endDate
     */
    private void dealCalPersonNew(Map<Long, AttPersonRange> exsitedPersonMap,Map<Long, Set<Long>> personToFileBoMap, Date startDate, Date endDate,
                                  List<DynamicObject> attFilesWithOutAuthCheck, List<Long> discardFileIds) {


        List<Long> attPersonIds = this.quotaRequest.getAttPersonIds();
        List<Long> attFileBoIds = this.quotaRequest.getAttFileBoids();

        // 获取员工对应的计划考勤项目
        List<AttPlainSubject> attPlainSubjects = quotaRequest.getAttPlainSubjects();
        // Planned subjects are grouped by person, so each person's expected file boids can be
        // compared with the files actually found.
        Map<Long, List<AttPlainSubject>> map = attPlainSubjects.stream().collect(Collectors.groupingBy(AttPlainSubject::getAttPersonId));

        //是否需要权限检查
        boolean authCheck = this.quotaRequest.getComputingBillId() == 0L;
        //正在被其他任务核算的档案
        Set<Long> concurrencyExcludeBoIdSet = TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList(TaskCategoryEnum.QT_TIE.getCode(), attFileBoIds,
                this.quotaRequest.getTaskId(),this.quotaRequest.getSubTaskId());
        List<DynamicObject> haveAuthList = attFilesWithOutAuthCheck;

        //权限检查
        if(authCheck) {
            haveAuthList = HRObjectUtils.isEmpty(startDate) ? qtQueryAttFiles(attPersonIds, endDate) : qtQueryAttFiles(attPersonIds, startDate, endDate);
        }
        // The set holds version ids rather than boids, and it is compared with each info's
        // attFileBaseId, which dealExistedMapNew set to the latest version id.
        Set<Long> authCheckSet = haveAuthList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        for (Map.Entry<Long, AttPersonRange> entry : exsitedPersonMap.entrySet()) {
            AttPersonRange value = entry.getValue();

            List<AttFileInfo> excludeFileList = Lists.newArrayListWithExpectedSize(10);
            List<AttFileInfo> includeFileList = Lists.newArrayListWithExpectedSize(10);
            AttPersonRange excludeSubject = new AttPersonRange();
            AttPersonRange includeSubject = new AttPersonRange();

            // 正常核算区间
            Iterator<AttFileInfo> iterator = entry.getValue().getAttFileInfoList().iterator();
            // 考勤档案信息中的档案id集合
            List<Long> attFileBoIdList = value.getAttFileInfoList().stream().map(AttFileInfo::getAttFileBaseBoId).collect(Collectors.toList());
            // 若不包含任何定额核算的档案id，则该人员对应的档案全部不参与核算
            if(attFileBoIds.stream().noneMatch(attFileBoIdList::contains)){
                // When none of the requested boids is among this person's infos, every requested
                // boid that the relation map ties to the person gets an illegal info spanning the
                // whole query range.
                Set<Long> personSet = personToFileBoMap.get(value.getPersonId());
                attFileBoIds.forEach(item -> {
                    if(personSet.contains(item)){
                        //auth 不参与核算
                        AttFileInfo attFileInfo1 = new AttFileInfo();
                        attFileInfo1.setPersonId(value.getPersonId());
                        attFileInfo1.setLegal(Boolean.FALSE);
                        if(WTCCollections.isNotEmpty(discardFileIds) && discardFileIds.contains(item)){
                            attFileInfo1.setMessage(ValiteKDStringUtil.discardAttFile());
                        } else {
                            attFileInfo1.setMessage(ResManager.loadKDString("定额核算时间范围内“考勤档案”无权限或未生效，请检查“考勤档案”的权限或生效日期。", "QuotaRangerBuilder_0",
                                    "wtc-wtes-business", new Object[0]));
                        }
                        attFileInfo1.setAttFileBaseBoId(item);
                        attFileInfo1.setStartDate(startDate);
                        attFileInfo1.setEndDate(endDate);
                        excludeFileList.add(attFileInfo1);
                    }
                });
            }
            // Checks run in a fixed order and the first failure sets the message. For example, a
            // discarded file that is also running elsewhere gets the discard message, not the
            // concurrency one.
            while (iterator.hasNext()) {
                AttFileInfo attFileInfo = iterator.next();
                if (!attFileInfo.getLegal()) {
                    excludeFileList.add(attFileInfo);
                    continue;
                }
                if (WTCCollections.isNotEmpty(discardFileIds) && discardFileIds.contains(attFileInfo.getAttFileBaseBoId())) {
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ValiteKDStringUtil.discardAttFile());
                    excludeFileList.add(attFileInfo);
                    continue;
                }
                // An info whose chosen version id is absent from the authorised set is rejected,
                // even when other versions of the same boid are authorised.
                if(!authCheckSet.contains(attFileInfo.getAttFileBaseId())){
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ResManager.loadKDString("无该档案权限，无法核算，请联系系统管理员设置权限。", "AttCalTaskUtils_0",
                            "wtc-wtes-business", new Object[0]));
                    excludeFileList.add(attFileInfo);
                    continue;
                }
                if (concurrencyExcludeBoIdSet.contains(attFileInfo.getAttFileBaseBoId())) {
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ResManager.loadKDString("该考勤档案正在被其他操作人核算，请稍后重试。", "QuotaRangerBuilder_3",
                            "wtc-wtes-business", new Object[0]));
                    excludeFileList.add(attFileInfo);
                    continue;
                }
                includeFileList.add(attFileInfo);
            }

            // 设置科目
            List<AttPlainSubject> plainSubjects = map.get(value.getPersonId());
            // Each planned subject whose file boid has no info for this person becomes an illegal
            // entry, so expected files that were not found are still reported.
            if (CollectionUtils.isNotEmpty(plainSubjects)) {
                List<Long> attFileBoids = plainSubjects.stream().map(AttPlainSubject::getAttFileBoid).collect(Collectors.toList());
                // removeAll works on the freshly collected list, so the request's planned subjects
                // are not changed.
                attFileBoids.removeAll(attFileBoIdList);
                for (Long attFileBoid : attFileBoids) {
                    AttFileInfo attFileInfo = new AttFileInfo();
                    attFileInfo.setPersonId(value.getPersonId());
                    attFileInfo.setLegal(Boolean.FALSE);
                    if (WTCCollections.isNotEmpty(discardFileIds) && discardFileIds.contains(attFileBoid)) {
                        attFileInfo.setMessage(ValiteKDStringUtil.discardAttFile());
                    } else {
                        attFileInfo.setMessage(ResManager.loadKDString("定额核算时间范围内“考勤档案”无权限、未生效或非正常考勤，请检查“考勤档案”的权限、生效日期或考勤状态。", "QuotaRangerBuilder_4",
                                "wtc-wtes-business", new Object[0]));
                    }
                    attFileInfo.setAttFileBaseBoId(attFileBoid);
                    excludeFileList.add(attFileInfo);
                }
            }

            //参与核算
            if (CollectionUtils.isNotEmpty(includeFileList)) {
                // The included subject spans from the earliest included start to the latest
                // included end.
                Tuple<Date, Date> minStartAndMaxEndDate = getMinStartAndMaxEndDate(includeFileList);
                includeSubject.setPersonId(value.getPersonId());
                includeSubject.setAttFileInfoList(includeFileList);
                includeSubject.setStartDate(minStartAndMaxEndDate.getKey());
                includeSubject.setEndDate(minStartAndMaxEndDate.getValue());
                this.attSubjectList.add(includeSubject);
            }
            // 排除核算
            if (CollectionUtils.isNotEmpty(excludeFileList)) {
                excludeSubject.setAttFileInfoList(excludeFileList);
                excludeSubject.setPersonId(value.getPersonId());
                this.attExcludeSubjectList.add(excludeSubject);
            }
        }
    }


    /**
     * Returns a pair of nulls for an empty list; otherwise it sorts starts ascending and ends by
     * descending time and takes the first of each. For example, starts {day 5, day 1} and ends
     * {day 10, day 20} give (day 1, day 20).
     */
    private Tuple<Date, Date> getMinStartAndMaxEndDate(List<AttFileInfo> attFileInfoList) {
        if (CollectionUtils.isEmpty(attFileInfoList)) {
            return new Tuple<>(null, null);
        }
        List<Date> startDateList = attFileInfoList.stream().map(AttFileInfo::getStartDate).
                sorted(Date::compareTo).collect(Collectors.toList());
        Date minStartDate = startDateList.get(0);
        List<Date> endDateList = attFileInfoList.stream().map(AttFileInfo::getEndDate)
                .sorted(Comparator.comparing(Date::getTime).reversed())
                .collect(Collectors.toList());
        Date maxEndDate = endDateList.get(0);
        return new Tuple<>(minStartDate, maxEndDate);
    }

}
