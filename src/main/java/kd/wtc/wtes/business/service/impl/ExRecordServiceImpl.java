/*
 * Converts exception results from attendance calculation into rows of the exception record table,
 * and optionally into a history copy. It also links each row to an urging record and to
 * confirmation info, and deletes stored rows by person or file and date. storeBatch drives the
 * flow. For each wrapper, packageData turns the exception data nodes into ExRecordDTO objects,
 * merging duplicates through genKey and merge2Prev. mergeAttItem then folds in reference item
 * totals from the other calculation steps. Finally batchSaveExRecords builds the DynamicObjects,
 * calls setConfirmInfo, lets updateUrgingCount attach urging record ids, and saves. The only state
 * shared between calls is the static helpers and constants.
 */
package kd.wtc.wtes.business.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtbs.wtte.common.enums.ExConfirmOperateTypeEnum;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.ExConfirmInfo;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.exrecord.ExRecordDTO;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlex.ExConfigEntry;
import kd.wtc.wtes.business.model.rlex.ExRuleEntry;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.storage.RecordAndPackageWrapper;
import kd.wtc.wtes.business.storage.StorageUtil;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.enums.AccountStepEnum;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 异常落库
 *
 */
public class ExRecordServiceImpl implements IDataPackageStoreService {

    /**
     * 异常催办记录
     */
    private static final String WTTE_EXURGINGRECORD = "wtte_exurgingrecord";
    /**
     * 异常确认扩展表
     */
    private static final String WTTE_EXRECORDCONFIRM = "wtte_exrecordconfirm";
    /**
     * 异常记录表
     */
    private static final String WTTE_EXRECORD = "wtte_exrecord";
    /**
     * 异常记录历史表
     */
    private static final String WTTE_EXRECORDHIS = "wtte_exrecordhis";


    private static final String ORG = "org";
    private static final String PERSON_ID = "personid";
    private static final String COMPANY = "company";
    private static final String COMPANY_VID = "companyvid";
    private static final String ADMINORG = "adminorg";
    private static final String ADMINORG_VID = "adminorgvid";
    private static final String POSITION = "position";
    private static final String POSITION_VID = "positionvid";
    private static final String JOB = "job";
    private static final String JOB_VID = "jobvid";
    private static final String SHIFT_ID = "shiftid";
    private static final String SHIFT_VID = "shiftvid";
    private static final String EXATTRIBUTE_ID = "exattributeid";

    private static final String ATT_ITEM_ID = "attitemid";
    private static final String ATT_ITEM_VID = "attitemvid";

    private static final String ATT_ITEM_VALUE = "attitemvalue";
    private static final String CAL_VERSION = "calversion";
    private static final String RECORD_DATE = "recorddate";
    private static final String CONFIRM_STATUS = "confirmstatus";
    private static final String CONFIRM_PEOPLE = "confirmpeople";
    private static final String CONFIRM_TIME = "confirmtime";
    /**
     * Every new record starts with this status; setConfirmInfo switches it to CONFIRMED only when
     * a matching confirm entry has the CONFIRM operate type.
     */
    private static final String UNCONFIRMED = "0";
    private static final String CONFIRMED = "1";
    private static final String EX_PROCESS = "exprocessid";
    private static final String AFFILIATE_ADMINORG = "affiliateadminorg";
    private static final String AFFILIATE_ADMINORGVID = "affiliateadminorgvid";
    private static final String EMP_GROUP = "empgroup";
    /**
     * Punch card pair and punch point, together with att file vid, item id and record date, form
     * the key that pairs a new record with an existing urging record.
     */
    private static final String PUNCH_CARDPAIR = "punchcardpair";
    private static final String ORIGIN_ITEMVID = "originitemvid";
    private static final String ORIGIN_ITEMID = "originitemid";
    private static final String ATTITEM_ORVALUE = "attitemorvalue";
    private static final String TB_POSITION = "tbposition";
    private static final String TIME_UNIT = "timeunit";
    private static final String PUNCH_POINT = "punchcardpoint";
    private static final String EXURGING_RECORD = "exurgingrecord";

    private  static final String  CMPEMP = "cmpemp";
    private  static final String  CMPEMP_VID = "cmpempvid";
    private  static final String  MANAGINGSCOPE = "managingscope";
    private  static final String  DEPENDENCY = "dependency";
    private  static final String  DEPENDENCY_TYPE = "dependencytype";
    private  static final String  AGREED_LOCATION = "agreedlocation";
    private  static final String  WORK_PLACE = "workplace";

    /**
     * 档案及计算相关字段
     */
    private static final String ATTFILEID = "attfileid";
    private static final String ATTFILEVID = "attfilevid";
    private static final String SHIFTDATE = "shiftdate";
    private static final String FILTERTYPE = "filtertype";
    /**
     * Set by setConfirmInfo to the id of the matching ExConfirmInfo, so a record points at the
     * confirmation it was matched against.
     */
    private static final String EX_RECORD_CONFIRM_ID = "exrecordconfirmid";


    /**
     * Resolved once, when the class loads, from the metadata cache for the "wtte" app.
     */
    private static final String APP_ID = AppMetadataCache.getAppInfo("wtte").getId();

    /**
     * Each helper is created through WtesHRBaseTimeWatchUtil with a name made of this class name
     * and its entity, one helper per table touched here.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = WtesHRBaseTimeWatchUtil.create(ExRecordServiceImpl.class.getName() + "." + WTTE_EXRECORD, WTTE_EXRECORD);
    private static final HRBaseServiceHelper HIS_SERVICE_HELPER = WtesHRBaseTimeWatchUtil.create(ExRecordServiceImpl.class.getName() + "." + WTTE_EXRECORDHIS, WTTE_EXRECORDHIS);
    private static final Log log = LogFactory.getLog(ExRecordServiceImpl.class);
    private static final HRBaseServiceHelper CONFIRM_HELPER = WtesHRBaseTimeWatchUtil.create(ExRecordServiceImpl.class.getName() + "." + WTTE_EXRECORDCONFIRM, WTTE_EXRECORDCONFIRM);
    /**
     * Helper for the urging table; updateUrgingCount both queries and inserts through it.
     */
    private static final HRBaseServiceHelper URGINGCOUNT_HELPER = WtesHRBaseTimeWatchUtil.create(ExRecordServiceImpl.class.getName() + "." + WTTE_EXURGINGRECORD,WTTE_EXURGINGRECORD);

    /**
     * 批量异常直接落库
     */
    public void batchSaveExRecords(List<ExRecordDTO> list, Map<String, List<ExConfirmInfo>> exConfirmInfoMap) {
        // Main rows and history rows are built in step, one pair per DTO, so both collections keep
        // the order of the input list.
        DynamicObjectCollection exRecord = new DynamicObjectCollection();
        DynamicObjectCollection exRecordHis = new DynamicObjectCollection();
        //个人范围
        Set<Long> personIdSet = Sets.newHashSetWithExpectedSize(list.size());
        //发生时间范围
        Date startDate = null;
        Date endDate = null;
        //key：档案VID+考勤项目ID+打卡卡对+打卡点+日期
        Map<String,Long> map = Maps.newHashMapWithExpectedSize(list.size());
        // exurgingrecord is skipped when copying to history, so the history row gets no urging
        // link. The link is set later in updateUrgingCount anyway, after this copy.
        Set<String> ignoreKeys = Sets.newHashSetWithExpectedSize(1);
        ignoreKeys.add(EXURGING_RECORD);
        int index = 0;
        //批量生成ID
        long[] ids =ID.genLongIds(list.size());
        for (ExRecordDTO vo : list) {
            personIdSet.add(vo.getPersonId());
            // Keeps the earliest and latest record dates as bounds for the urging query. Example:
            // dates on the 3rd, 1st and 5th give start = 1st and end = 5th. If the first DTO has a
            // null date, the next one replaces it.
            if(startDate == null || (vo.getRecordDate() != null && startDate.compareTo(vo.getRecordDate()) >= 0)){
                startDate = vo.getRecordDate();
            }
            if(endDate == null || (vo.getRecordDate() != null && endDate.compareTo(vo.getRecordDate()) <= 0)){
                endDate = vo.getRecordDate();
            }
            DynamicObject dynamicObject = SERVICE_HELPER.generateEmptyDynamicObject();
            dynamicObject.set(ORG, vo.getExOrgId());
            dynamicObject.set(PERSON_ID, vo.getPersonId());
            dynamicObject.set(COMPANY_VID, vo.getCompanyVid());
            dynamicObject.set(ADMINORG_VID, vo.getDepartmentVid());
            dynamicObject.set(POSITION_VID, vo.getPositionVid());
            dynamicObject.set(JOB_VID, vo.getJobVid());
            dynamicObject.set(SHIFT_ID, vo.getShiftId());
            dynamicObject.set(SHIFT_VID, vo.getShiftVid());
            dynamicObject.set(EXATTRIBUTE_ID, vo.getExattributeId());
            dynamicObject.set(ATT_ITEM_ID, vo.getAttItemId());
            dynamicObject.set(ATT_ITEM_VID, vo.getAttItemVid());
            dynamicObject.set(ATT_ITEM_VALUE, vo.getAttItemValue());
            dynamicObject.set(CAL_VERSION, vo.getCalVersion());
            dynamicObject.set(RECORD_DATE, vo.getRecordDate());
            dynamicObject.set(CONFIRM_STATUS, UNCONFIRMED);
            dynamicObject.set(EX_PROCESS, vo.getExProcess());
            dynamicObject.set(AFFILIATE_ADMINORGVID, vo.getAffiliateAdminorgVid());
            dynamicObject.set(PUNCH_CARDPAIR, vo.getPunchCardPair());
            dynamicObject.set(TB_POSITION, vo.getTbPosition());
            // Origin item ids and vids are multi-basedata fields. setMultiBaseData fills the
            // field's own collection, and the result is written back; a null list leaves the field
            // null.
            dynamicObject.set(ORIGIN_ITEMID, vo.getOriginItemId() != null ? setMultiBaseData(dynamicObject, vo.getOriginItemId(),ORIGIN_ITEMID) : null);
            dynamicObject.set(ORIGIN_ITEMVID, vo.getOriginItemVid()!= null ? setMultiBaseData(dynamicObject,vo.getOriginItemVid(),ORIGIN_ITEMVID) : null);
            dynamicObject.set(ATTITEM_ORVALUE,vo.getAttItemOrValue());
            dynamicObject.set(TIME_UNIT,vo.getTimeUnit());
            dynamicObject.set(PUNCH_POINT,vo.getPunchCardPoint());
            dynamicObject.set(ATTFILEID,vo.getAttFileId());
            dynamicObject.set(ATTFILEVID,vo.getAttFileVid());
            dynamicObject.set(SHIFTDATE,vo.getShiftDate());
            dynamicObject.set(FILTERTYPE,vo.getExFilterType());
            // Must run after item value, punch pair, record date and person are set, because the
            // confirm key and the value comparison read them from this object.
            setConfirmInfo(dynamicObject, exConfirmInfoMap);
            DynamicObject his = HIS_SERVICE_HELPER.generateEmptyDynamicObject();
            //HRDynamicObjectUtils.copy(源动态对象、目标动态对象、忽略属性)
            HRDynamicObjectUtils.copy(dynamicObject,his,ignoreKeys);
            // Same text as the key rebuilt in updateUrgingCount. If two DTOs share a key, the map
            // keeps only the id of the later one.
            String key = getKey(vo);
            long id = ids[index];
            map.put(key,id);
            dynamicObject.set("id",id);
            exRecord.add(dynamicObject);
            exRecordHis.add(his);
            index++;
        }
        //更新催办信息
        updateUrgingCount(personIdSet,startDate,endDate,exRecord,map);
        //保存数据
        SERVICE_HELPER.save(exRecord);
        // History rows are saved only when the system parameter read by checkSaveHis is true. The
        // main table is saved regardless.
        if(checkSaveHis()){
            HIS_SERVICE_HELPER.save(exRecordHis);
        }
    }

    /**
     * Key text is att file vid, item id, punch pair, punch point and the record date as
     * yyyy-MM-dd, joined without separators. It must match the text updateUrgingCount builds from
     * stored rows.
     */
    private String getKey(ExRecordDTO vo){
        String exRecordDateStr = DateUtils.formatDate(vo.getRecordDate(),"yyyy-MM-dd");
        return String.valueOf(vo.getAttFileVid()) + vo.getAttItemId() + vo.getPunchCardPair() + vo.getPunchCardPoint() + exRecordDateStr;
    }

    /**
     * 重复发生的异常重用已有的【异常催办记录】，
     * 不是重复发生的则插入新的【异常催办记录】并赋值给【异常记录】
     * @param exRecord
     */
    private void updateUrgingCount(Set<Long> personIdSet,Date startDate,Date endDate,DynamicObjectCollection exRecord,
                                   Map<String,Long> map){
        // Loads urging records of the batch's persons between the earliest and latest record
        // dates, so a record reuses an urging row for the same file, item, punch data and day.
        QFilter personQf = new QFilter(PERSON_ID,"in",personIdSet);
        //个人日期范围
        QFilter startQf = new QFilter(RECORD_DATE,">=",startDate);
        QFilter endQf = new QFilter(RECORD_DATE,"<=",endDate);
        // The basedata fields are selected as .id so their ids, not objects, go into the key built
        // below.
        String select = "id,personid.id,attfilevid.id,recorddate,attitemid.id,attitemvalue,punchcardpair.id,punchcardpoint";
        //查询异常催办结果表确定需要使用的数据
        DynamicObject[] query = URGINGCOUNT_HELPER.query(select, new QFilter[]{personQf, startQf,endQf});
        //异常记录id -> 异常催办记录id
        Map<Long,Long> refMap = Maps.newHashMapWithExpectedSize(exRecord.size());
        //由[档案vid、考勤项目、打卡卡对、打卡点、记录日期]组成
        Set<String> exitKeySet = Sets.newHashSetWithExpectedSize(exRecord.size());

        // For each stored urging row whose key matches a new record, remembers the key and maps
        // that record's new id to the urging row id.
        if (query != null && query.length > 0) {
            for (DynamicObject dy : query) {
                String exRecordDateStr = DateUtils.formatDate(dy.getDate(RECORD_DATE),"yyyy-MM-dd");
                // Built in the same order as getKey: file vid, item id, punch pair, punch point,
                // yyyy-MM-dd date.
                String key = dy.getString("attfilevid.id") + dy.getString("attitemid.id") + dy.getString("punchcardpair.id")
                        + dy.getString("punchcardpoint") + exRecordDateStr;
                Long exRecordId = map.get(key);
                if (exRecordId != null){
                    exitKeySet.add(key);
                    refMap.put(exRecordId,dy.getLong("id"));
                }
            }
        }
        List<DynamicObject> insertUrgingList = Lists.newArrayListWithExpectedSize(exRecord.size());
        // One candidate id per record, taken by the same index. Ids of records that reuse an
        // existing urging row go unused.
        long[] uids = ID.genLongIds(exRecord.size());
        for (int index = 0; index < exRecord.size(); index++) {
            DynamicObject recordDy = (DynamicObject) exRecord.get(index);
            String exRecordDateStr = DateUtils.formatDate(recordDy.getDate(RECORD_DATE),"yyyy-MM-dd");
            // Rebuilds the key from the record object rather than the DTO, in the same field order
            // as getKey, so it can be checked against the matched keys.
            String key = recordDy.getString("attfilevid") + recordDy.getString("attitemid") + recordDy.getString("punchcardpair")
                    + recordDy.getString("punchcardpoint") + exRecordDateStr;
            // Records without a stored match get a new urging row copying person, file, date,
            // item, value and punch data. The row's id is written into the record as
            // exurgingrecord.
            if (!exitKeySet.contains(key)) {
                long id = uids[index];
                //需要插入的异常催办结果表数据
                DynamicObject urgingDy = URGINGCOUNT_HELPER.generateEmptyDynamicObject();
                urgingDy.set("id",id);
                urgingDy.set(PERSON_ID,recordDy.get("personid"));
                urgingDy.set(ATTFILEVID, recordDy.get("attfilevid"));
                urgingDy.set(RECORD_DATE, recordDy.get(RECORD_DATE));
                urgingDy.set(ATT_ITEM_ID, recordDy.get("attitemid"));
                urgingDy.set(ATT_ITEM_VALUE, recordDy.get("attitemvalue"));
                urgingDy.set(PUNCH_CARDPAIR, recordDy.get("punchcardpair"));
                urgingDy.set(PUNCH_POINT, recordDy.get("punchcardpoint"));
                // A newly created urging row starts with a count of zero.
                urgingDy.set("urgingcount", 0);
                insertUrgingList.add(urgingDy);
                recordDy.set("exurgingrecord", id);
            }
            else {
                // Records whose key matched a stored row take that row's id through refMap, looked
                // up by the record id set in batchSaveExRecords.
                Long id = refMap.get(recordDy.getLong("id"));
                recordDy.set(EXURGING_RECORD, id);
            }
        }
        // Only the new urging rows are saved here; matched rows are referenced but not changed.
        URGINGCOUNT_HELPER.save(insertUrgingList.toArray(new DynamicObject[0]));
    }

    /**
     * 与确认信息表内容进行对比，如果符合对比条件则设置确认状态和确认信息id
     *
     * @param dynamicObject 异常记录信息
     * @param map 确认信息表信息
     */
    private void setConfirmInfo(DynamicObject dynamicObject, Map<String, List<ExConfirmInfo>> map) {
        // Key is the person id, the record date as Timestamp text (yyyy-MM-dd HH:mm:ss.f…), the
        // punch pair and the att item id. It must match the keys of the map stored under
        // EX_CONFIG_STATUS.
        String key = dynamicObject.getString(PERSON_ID) +
                Timestamp.valueOf(WTCDateUtils.toLocalDateTime(dynamicObject.getDate(RECORD_DATE))) +
                dynamicObject.get(PUNCH_CARDPAIR) + dynamicObject.get(ATT_ITEM_ID);
        // No entry for the key leaves the record unconfirmed with no confirm id.
        List<ExConfirmInfo> infoList = map.get(key);
        if (CollectionUtils.isNotEmpty(infoList)) {
            for (ExConfirmInfo confirmInfo : infoList) {
                // The value must be numerically equal, so 2.0 matches 2.00. The loop does not stop
                // at the first match, so the last matching entry decides both the confirm id and
                // the status.
                if (confirmInfo.getAttItemValue().compareTo(dynamicObject.getBigDecimal(ATT_ITEM_VALUE)) == 0) {
                    dynamicObject.set(EX_RECORD_CONFIRM_ID, confirmInfo.getId());
                    // Only the CONFIRM operate type marks the record confirmed; any other type
                    // sets it back to unconfirmed.
                    if (HRStringUtils.equals(ExConfirmOperateTypeEnum.CONFIRM.getCode(), confirmInfo.getExConfirmOperateTypeEnum().getCode())) {
                        dynamicObject.set(CONFIRM_STATUS, CONFIRMED);
                    } else {
                        dynamicObject.set(CONFIRM_STATUS, UNCONFIRMED);
                    }
                }
            }
        }
    }

    /**
     * Adds one sub-row per id, each holding the id in fbasedataid, to the named collection on
     * dynamicObject. It returns that same collection, ready to be set back on the field.
     */
    private DynamicObjectCollection setMultiBaseData(DynamicObject dynamicObject, List<Long> basedataIds, String number) {
        DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection(number);
        DynamicObjectType type = coll.getDynamicObjectType();
        for (int i = 0; i < basedataIds.size(); i++) {
            DynamicObject dyn = new DynamicObject(type);
            // fbasedataid is the column that holds the referenced id in each multi-basedata
            // sub-row.
            dyn.set("fbasedataid", basedataIds.get(i));
            coll.add(dyn);
        }
        return coll;
    }

    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
        // Nothing is saved or queried for an empty input. A non-empty list still reaches
        // batchSaveExRecords even if every wrapper yields no records.
        if (recordAndPackageWrapperList.isEmpty()) {
            return;
        }
        List<ExRecordDTO> exRecord = Lists.newArrayList();
        Map<String, List<ExConfirmInfo>> exConfirmInfoMap = Maps.newHashMap();
        for (RecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {
            List<ExRecordDTO> exRecordTemp = Lists.newArrayList();
            List<TieDataNodeStd> dataNodes = Lists.newArrayList();
            // Exception data nodes come from two steps, EX_1020_S and EX_1030_S. Either may be
            // missing. Both lists are read as TieDataNodeStd lists.
            Object exCal = recordAndPackageWrapper.getExtendDataInfo().getExtendParams().get(AccountStepEnum.EX_1020_S.getCode());
            if (null != exCal) {
                dataNodes.addAll((List<TieDataNodeStd>) exCal);
            }
            Object exChange = recordAndPackageWrapper.getExtendDataInfo().getExtendParams().get(AccountStepEnum.EX_1030_S.getCode());
            if (null != exChange) {
                dataNodes.addAll((List<TieDataNodeStd>) exChange);
            }

            // Confirm info is merged across all wrappers into one map for the batch save. With
            // putAll, a later wrapper replaces an earlier wrapper's list for the same key.
            Map<String, List<ExConfirmInfo>> exConfirmInfo = (Map<String, List<ExConfirmInfo>>) recordAndPackageWrapper.getPackageInfo().getInitParams().get("EX_CONFIG_STATUS");
            if (WTCCollections.isNotEmpty(exConfirmInfo)) {
                exConfirmInfoMap.putAll(exConfirmInfo);
            }

            if (CollectionUtils.isNotEmpty(dataNodes)) {
                // Fills exRecordTemp from this wrapper's nodes. With no nodes it stays empty, but
                // mergeAttItem can still add rows built from reference items.
                packageData(dataNodes, exRecordTemp, recordAndPackageWrapper);
            }
            //合并参考考勤项目值
            exRecord.addAll(mergeAttItem(exRecordTemp, recordAndPackageWrapper));
        }
        log.debug("ExRecordServiceImpl storeBatch startTime:{}",System.currentTimeMillis());
        // All wrappers' records go into one save, so ids, urging lookups and saves happen once per
        // batch.
        batchSaveExRecords(exRecord,exConfirmInfoMap);
        log.debug("ExRecordServiceImpl storeBatch endTime:{}",System.currentTimeMillis());
    }

    /**
     * Collects item bids that appear in a node and also in one of its parent nodes, matched by
     * spec id. mergeAttItem uses these bids to replace the record value with the reference total
     * rather than add to it.
     */
    private Set<Long> coverItem(List<TieDataNodeStd> dataNodeStdList) {
        Set<AttItemInstance> coverItems = Sets.newHashSet();
        for (TieDataNodeStd nodeStd : dataNodeStdList) {
            for (TieDataNodeStd parentDataNode : nodeStd.parentDataNodes()) {
                for (AttItemInstance parentItemInstance : parentDataNode.getAttItemInstances()) {
                    // For each parent item, takes the child items with the same spec id. A Set
                    // removes repeats when several parents match.
                    coverItems.addAll(nodeStd.getAttItemInstances().stream()
                            .filter(childItem ->
                                    childItem.getSpecId() == parentItemInstance.getSpecId())
                            .collect(Collectors.toSet()));
                }
            }
        }
        //过滤后的覆盖考勤项目
        return coverItems.stream().map(item -> item.getAttItemSpec().getBid()).collect(Collectors.toSet());
    }

    /**
     * 合并参考考勤项目值
     * @param exRecord
     * @param recordAndPackageWrapper
     * @return
     */
    public List<ExRecordDTO> mergeAttItem(List<ExRecordDTO> exRecord, RecordAndPackageWrapper recordAndPackageWrapper) {
        //定义需参考的考勤项目
        Set<Long> coverItems = Sets.newHashSet();
        // Item instances from every calculation step except EX_1010_S, EX_1020_S and EX_1030_S are
        // the reference items whose totals get folded into the exception records.
        List<AttItemInstance> otherAttItemInstances = new ArrayList<>();
        //核算步骤 -> 数据节点
        Map<String, Object> extendParams = recordAndPackageWrapper.getExtendDataInfo().getExtendParams();
        for (Map.Entry<String, Object> entry : extendParams.entrySet()) {
            // These three steps are skipped because they are not reference item sources; the two
            // exception steps were already turned into records by packageData.
            if(AccountStepEnum.EX_1020_S.getCode().equals(entry.getKey()) || AccountStepEnum.EX_1030_S.getCode().equals(entry.getKey()) || AccountStepEnum.EX_1010_S.getCode().equals(entry.getKey())) {
                continue;
            }
            // Each other step's value is read as a TieDataNodeStd list, both for cover detection
            // and for the flat instance list.
            coverItems.addAll(coverItem((List<TieDataNodeStd>) entry.getValue()));
            for (TieDataNodeStd nodeStd : (List<TieDataNodeStd>) entry.getValue()) {
                otherAttItemInstances.addAll(nodeStd.getAttItemInstances());
            }
        }
        if(log.isDebugEnabled()){
            log.debug("ExRecordServiceImpl.mergeAttItem.otherAttItemInstances:{}", otherAttItemInstances);
        }
        // Without reference items the records pass through untouched and no rule lookup takes
        // place.
        if (otherAttItemInstances.size() <= 0) {
            return exRecord;
        }
        // The package's own date picks the att file version, its exception package and the rule
        // version. With no package, rule or rule version, an empty list is returned and every
        // record of this wrapper is dropped.
        LocalDate localDate = WTCDateUtils.toLocalDate(recordAndPackageWrapper.getPackageInfo().getOwnDate());
        AttFileCabinet fileCabinet =  (AttFileCabinet) recordAndPackageWrapper.getPackageInfo().getInitParams().get("ATT_FILE");
        AttFileModel attFileModel = fileCabinet.getByAttPersonIdAndDate(recordAndPackageWrapper.getPackageInfo().getAttPersonId(),localDate);
        ExAttPackage exAttPackage = attFileModel.getAttExPackage(localDate);
        //没有有效的异常核算规则时，直接结束
        if(exAttPackage == null || exAttPackage.getExRule() == null){
            return Lists.newArrayList();
        }
        // The exception rule itself is versioned, so the version valid on the package date is
        // used.
        ExRulePackage exRule = exAttPackage.getExRule().getVersionByDate(localDate);
        if(exRule == null){
            return Lists.newArrayList();
        }
        //考勤项目id->实际结果
        Map<Long, List<AttItemInstance>> attItemInstanceMap =
                otherAttItemInstances.stream()
                        //按照考勤项目分类
                        .collect(Collectors.groupingBy(node -> node.getAttItemSpec().getBid()));
        //考勤项目id->考勤项目值合计
        Map<Long, BigDecimal>  attItemMap = Maps.newHashMapWithExpectedSize(attItemInstanceMap.size());
        // For each item bid, attItemMap holds the summed value of its reference instances, and
        // attItemSpecMap holds the spec of the last instance seen. Example: two instances of one
        // bid worth 1.5 and 2 give 3.5.
        Map<Long, AttItemSpec> attItemSpecMap = Maps.newHashMapWithExpectedSize(attItemInstanceMap.size());
        for (Map.Entry<Long, List<AttItemInstance>> listEntry : attItemInstanceMap.entrySet()) {
            BigDecimal itemValue = BigDecimal.ZERO;
            for (AttItemInstance itemInstance : listEntry.getValue()) {
                itemValue = itemValue.add(itemInstance.getItemValue());
                // The spec is kept only to supply the item vid when a new record is made for a
                // leftover item.
                attItemSpecMap.put(listEntry.getKey(), itemInstance.getAttItemSpec());
            }
            attItemMap.put(listEntry.getKey(), itemValue);
        }
        //核算结果考勤项目bid -> 异常类型bid
        Map<Long, Long> exTypeAndAttItemMapping = exTypeAndAttItemMapping(exRule,localDate);
        //考勤项目id->考勤项目值，处理过的项目会被移除
        Map<Long, BigDecimal> attItemMapTemp = new HashMap<>(attItemMap);
        // Records with no item id, such as rows that only reference an original item, are moved to
        // the result at once. Calling removeAll on exRecord changes the caller's list.
        List<ExRecordDTO> exRecordDTOS = Lists.newArrayListWithExpectedSize(exRecord.size());
        //剔除考勤项目为空的数据，剔除的数据直接保存
        List<ExRecordDTO> exRecordtemp = exRecord.stream().filter(rec -> rec.getAttItemId() == null).collect(Collectors.toList());
        // These rows skip all merging, since grouping by item id below needs a key.
        exRecordDTOS.addAll(exRecordtemp);
        // After this step exRecord holds only records with an item id, grouped just below.
        exRecord.removeAll(exRecordtemp);
        //考勤项目id->异常计算结果
        Map<Long, List<ExRecordDTO>> recordDTOMap = exRecord.stream().collect(Collectors.groupingBy(ExRecordDTO::getAttItemId));
        // Only groups whose item also has a reference total get merged; other groups are copied
        // over unchanged. Each group is removed from attItemMapTemp once handled, so only
        // unmatched reference items remain after this loop.
        for (Map.Entry<Long, List<ExRecordDTO>> entry : recordDTOMap.entrySet()) {
            //包含有参考考勤项目则需合并
            if (attItemMap.get(entry.getKey()) != null && entry.getValue().size() > 0) {
                // recordValue sums the group's record values. finalAttItemValue becomes
                // recordValue plus the reference total, or just the reference total when the item
                // is a cover item. Example: records 2 and 1 with reference 1.5 give 4.5, or 1.5 if
                // covered.
                BigDecimal recordValue = BigDecimal.ZERO;
                BigDecimal finalAttItemValue = BigDecimal.ZERO;
                for (ExRecordDTO exRecordDTO : entry.getValue()) {
                    recordValue = recordValue.add(exRecordDTO.getAttItemValue());
                }
                //合并参考考勤项目时长
                finalAttItemValue = recordValue.add(attItemMap.get(entry.getKey()));
                //覆盖
                if (coverItems.contains(entry.getKey()) ) {
                    // Cover items take the reference total alone, because the same item already
                    // appears at a parent level.
                    finalAttItemValue = attItemMap.get(entry.getKey());
                }
                //合并后的时长为0，直接剔除数据
                if(finalAttItemValue.compareTo(BigDecimal.ZERO) == 0){
                    // A final value of zero drops the whole group, and the item is not later
                    // rebuilt as a leftover.
                    attItemMapTemp.remove(entry.getKey());
                    continue;
                }
                //考勤项目时长不改变则不需合并
                if (finalAttItemValue.compareTo(recordValue) == 0) {
                    // An unchanged total, for example a zero reference on a non-cover item, keeps
                    // the original rows as they are.
                    exRecordDTOS.addAll(entry.getValue());
                    attItemMapTemp.remove(entry.getKey());
                    continue;
                }
                //结果对象
                ExRecordDTO recordDTO = entry.getValue().get(0);
                //多条记录合并后需对字段重新赋值
                if (entry.getValue().size() > 1) {
                    // Several rows fold into the first one, so the origin, punch and position
                    // fields of that row no longer describe a single source. They are cleared and
                    // the punch pair is set to 0.
                    recordDTO.setAttItemValue(finalAttItemValue);
                    recordDTO.setOriginItemId(null);
                    recordDTO.setAttItemOrValue(null);
                    recordDTO.setOriginItemVid(null);
                    recordDTO.setPunchCardPair(0L);
                    recordDTO.setPunchCardPoint(null);
                    recordDTO.setTbPosition(null);
                    recordDTO.setExFilterType("4");
                } else {
                    // A single row keeps its own punch and origin data and takes only the new
                    // value and filter type "4".
                    recordDTO.setAttItemValue(finalAttItemValue);
                    recordDTO.setExFilterType("4");
                }
                //结果存储
                exRecordDTOS.add(recordDTO);
                //从结果中踢出
                attItemMapTemp.remove(entry.getKey());
            } else {
                //不需要合并
                exRecordDTOS.addAll(entry.getValue());

            }
        }
        // Reference items with no matching record become new records, but only if the rule maps
        // the item to an exception type and the total is not zero.
        for (Map.Entry<Long, BigDecimal> entry : attItemMapTemp.entrySet()) {
            //剩余项目生成新的结果
            if (exTypeAndAttItemMapping.containsKey(entry.getKey()) && entry.getValue().compareTo(BigDecimal.ZERO) != 0) {
                // New rows take the package context through setpackageInfo, with the package date
                // as both record date and shift date. The exception attribute comes from the rule
                // mapping and the process from the exception package.
                ExRecordDTO exRecordDTO = setpackageInfo(recordAndPackageWrapper.getPackageInfo(), recordAndPackageWrapper.getPackageInfo().getAttPersonId(), WTCDateUtils.toDate(localDate));
                exRecordDTO.setAttItemId(entry.getKey());
                exRecordDTO.setAttItemValue(entry.getValue());
                // The vid comes from the spec kept for this bid in attItemSpecMap, or null if none
                // was kept.
                exRecordDTO.setAttItemVid(Objects.nonNull(attItemSpecMap.get(entry.getKey())) ? attItemSpecMap.get(entry.getKey()).getId() : null);
                exRecordDTO.setExFilterType("4");
                exRecordDTO.setExattributeId(exTypeAndAttItemMapping.get(entry.getKey()));
                exRecordDTO.setExProcess(exAttPackage.getExProcess());
                exRecordDTO.setShiftDate(WTCDateUtils.toDate(localDate));
                exRecordDTOS.add(exRecordDTO);
            }
        }
        // Order is: records without an item id first, then merged or copied groups, then rows
        // built from leftover reference items.
        return exRecordDTOS;
    }

    /**
     * 合并相同日期、打卡信息和考勤项目的异常记录值
     *
     * @param exRecord 之前最终结果
     * @return List
     */
    public List<ExRecordDTO> mergeExRecords(List<ExRecordDTO> exRecord) {
        // Groups records that share record date, shift date, punch point, punch pair and item id.
        // The first record of each group takes the summed value and the others are left out of the
        // result.
        List<ExRecordDTO> res = Lists.newArrayListWithCapacity(exRecord.size());
        //以记录日期、班次日期、打卡点、打卡卡对和考勤项目为分组键
        Map<String, List<ExRecordDTO>> map = exRecord.stream().collect(Collectors.groupingBy(item -> item.getRecordDate() + "" + item.getShiftDate() + item.getPunchCardPoint() + item.getPunchCardPair() + item.getAttItemId()));
        // Group order follows HashMap iteration, not input order.
        for (Map.Entry<String, List<ExRecordDTO>> entry : map.entrySet()) {
            BigDecimal atv = BigDecimal.ZERO;
            for (ExRecordDTO exRecordDTO : entry.getValue()) {
                atv = atv.add(exRecordDTO.getAttItemValue());
            }
            // Mutates the first DTO in place. Example: values 1.5 and 0.5 in one group leave one
            // DTO worth 2.0.
            entry.getValue().get(0).setAttItemValue(atv);
            res.add(entry.getValue().get(0));
        }
        return res;
    }


    /**
     * Maps each result item bid to an exception type. The config entries of each config version
     * valid on the date are read first. Rule entries are applied after them, so they overwrite any
     * config mapping for the same item.
     */
    private Map<Long, Long> exTypeAndAttItemMapping(ExRulePackage exRule, LocalDate localDate) {
        //核算结果考勤项目bid -> 异常类型bid
        Map<Long, Long> exTypeAndAttItemMapping = Maps.newHashMapWithExpectedSize(16);
        for (TimeSeqAvailableBo<ExConfig> seqAvailableBo : exRule.getConfigList()) {
            // Each config is versioned, so only the version valid on the given date contributes
            // its result items.
            ExConfig config = seqAvailableBo.getVersionByDate(localDate);
            for (ExConfigEntry configEntry : config.getEntryList()) {
                for (Long resultAttItem : configEntry.getResultAttItems()) {
                    exTypeAndAttItemMapping.put(resultAttItem, config.getExTypeId());
                }
            }
        }
        // Rule entries are applied last, so their exception attribute wins for an item that both
        // lists contain.
        for (ExRuleEntry ruleEntry : exRule.getEntryPackageList()) {
            exTypeAndAttItemMapping.put(ruleEntry.getResAttItem(), ruleEntry.getExAttribute());
        }
        return exTypeAndAttItemMapping;
    }


    /**
     * Finds the shift dates behind a node. An ex_shiftDate label on an AttItemValueStd's instance
     * wins at once. A TimeBucketStd without parents gives its own shift date. Otherwise the dates
     * of all parent nodes are gathered recursively.
     */
    private Set<LocalDate> getShiftDate(TieDataNodeStd model) {
        Set<LocalDate> set = new HashSet<>(2);
        // The label is parsed as yyyy-MM-dd. A blank label lets an AttItemValueStd fall through to
        // its parents.
        if (model instanceof AttItemValueStd) {
            String shiftDateStr = ((AttItemValueStd) model).getAttItemInstance().getExtraLabels().getValue("ex_shiftDate");
            if (WTCStringUtils.isNotEmpty(shiftDateStr)) {
                // Returning here skips the parent walk, so a labelled node ignores any dates its
                // parents would give.
                LocalDate shiftDate = LocalDate.parse(shiftDateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                set.add(shiftDate);
                return set;
            }
        }
        // Only a root time bucket supplies its own date. A bucket that has parents takes the dates
        // from them.
        if(model instanceof TimeBucketStd && WTCCollections.isEmpty(model.parentDataNodes())){
            set.add(((TimeBucketStd) model).getShiftDate());
        }
        // Parents can give different days. Example: two parent buckets on consecutive days give a
        // set of two, and packageData then uses the package date.
        if (WTCCollections.isNotEmpty(model.parentDataNodes())) {
            for (TieDataNodeStd dataNode : model.parentDataNodes()) {
                set.addAll(getShiftDate(dataNode));
            }
        }
        return set;
    }

    /**
     * Turns each exportable item instance of the given nodes into an ExRecordDTO, adding it to
     * exRecord. Rows that reference an original item are added directly. Other rows with the same
     * genKey are merged into the first one seen. Records whose item value is exactly zero are
     * removed at the end; null values stay.
     */
    private void packageData(List<TieDataNodeStd> dataNodes, List<ExRecordDTO> exRecord, RecordAndPackageWrapper recordAndPackageWrapper) {
        DataPackageInfo packageInfo = recordAndPackageWrapper.getPackageInfo();
        Long attPersonId = packageInfo.getAttPersonId();
        Date ownDate = packageInfo.getOwnDate();
        // The roster supplies the shift spec of the person on the package date, used to turn
        // seconds into days for origin values.
        ShiftTable shiftTable = (ShiftTable) packageInfo.getInitParams().get("ROSTER");
        //需要把缺勤向上溯源的数据合并
        Map<String, ExRecordDTO> exRecordDTOMap = new HashMap<>(dataNodes.size());
        for (TieDataNodeStd model : dataNodes) {
            List<AttItemInstance> attItems = model.getAttItemInstances();
            Set<LocalDate> shiftDateSet = getShiftDate(model);
            // Instances whose ex_no_export label equals "true" produce no record.
            attItems.forEach(attItem -> {
                LabelSet<ILabel> extraLabels = attItem.getExtraLabels();
                //跳过标记为不导出的考勤项目
                if (!HRStringUtils.equals(extraLabels.getValue("ex_no_export"), Boolean.TRUE.toString())) {
                    // The filter type comes from the exFilterType label: "exGeneral" gives "1",
                    // "exConvert" gives "2", "5" stays "5", and anything else gives "3". Rows left
                    // without an item id are forced back to "3" below.
                    String exFilterType = "3";
                    if ("exGeneral".equals(extraLabels.getValue("exFilterType"))) {
                        exFilterType = "1";
                    } else if ("exConvert".equals(extraLabels.getValue("exFilterType"))) {
                        exFilterType = "2";
                    } else if ("5".equals(extraLabels.getValue("exFilterType"))) {
                        exFilterType = "5";
                    }
                    //异常属性
                    ExRecordDTO exRecordDTO = setpackageInfo(packageInfo, attPersonId, ownDate);
                    // ex_attr is parsed as a long, so this label has to be present and numeric.
                    exRecordDTO.setExattributeId(Long.valueOf(extraLabels.getValue("ex_attr")));
                    //业务流程Id
                    String processValue = extraLabels.getValue("exProcess");
                    // Blank process, shift card and punch card labels become 0 rather than null.
                    exRecordDTO.setExProcess(HRStringUtils.isEmpty(processValue) ? 0L : Long.parseLong(processValue));
                    //交换冲缺勤ID
                    String shitCardValue = extraLabels.getValue("ex_shitCard");
                    exRecordDTO.setTbPosition(HRStringUtils.isEmpty(shitCardValue) ? 0L : Long.parseLong(shitCardValue));
                    //打卡卡对ID
                    String punchCardValue = extraLabels.getValue("ex_punchCard");
                    exRecordDTO.setPunchCardPair(HRStringUtils.isEmpty(punchCardValue) ? 0L : Long.parseLong(punchCardValue));
                    //打卡卡点
                    String punchPointValue = extraLabels.getValue("ex_punchPoint");
                    exRecordDTO.setPunchCardPoint(punchPointValue);
                    //考勤日期
                    if (shiftDateSet.size() > 1) {
                        // Several distinct shift dates fall back to the package date. Exactly one
                        // is used as is. None leaves the shift date unset, and genKey then uses an
                        // empty date part.
                        exRecordDTO.setShiftDate(ownDate);
                    } else if (shiftDateSet.size() == 1) {
                        // The single LocalDate is converted back to a Date for the DTO.
                        exRecordDTO.setShiftDate(WTCDateUtils.toDate(shiftDateSet.iterator().next()));
                    } else if (shiftDateSet.isEmpty()) {
                        // Only logged; the record is still built and kept.
                        log.warn("shiftDateSet isEmpty, attItem:{}", attItem.getAttItemSpec().getName() + attItem.getAttItemSpec().getNumber());
                    }
                    //参考原始考勤项目
                    String exOrigAtt = extraLabels.getValue("origAttItem");
                    //计算数据时保存的数据
                    String origAttItem = extraLabels.getValue("ex_origAttItem_v");
                    // ex_origAttItem_v holds a seconds value saved during calculation. It defaults
                    // to zero when blank.
                    BigDecimal secondOR = WTCStringUtils.isNotEmpty(origAttItem) ? (new BigDecimal(origAttItem)) : BigDecimal.ZERO;
                    // Looked up for every exportable instance, before the branch that uses it.
                    ShiftSpec shift = shiftTable.getByAttPersonId(attPersonId).getShiftSpec(WTCDateUtils.toLocalDate(ownDate));
                    // When origAttItem is "true", the instance is itself the original item. Its
                    // bid and id become the origin lists, its value goes to attItemOrValue, and
                    // the record keeps no item id.
                    if (HRStringUtils.equals(Boolean.TRUE.toString(), exOrigAtt)) {
                        AttItemSpec attItemSpec = attItem.getAttItemSpec();
                        // Single-element lists, so merge2Prev and setMultiBaseData can treat them
                        // like the multi-item lists from ex_origAttItem.
                        exRecordDTO.setOriginItemId(Collections.singletonList(attItemSpec.getBid()));
                        exRecordDTO.setOriginItemVid(Collections.singletonList(attItemSpec.getId()));

                        // "day" items use the day value and "time" items the item value. Other
                        // units convert the second value through getValueString with the spec's
                        // accuracy and tail. Example: 1800 seconds, unit minute, accuracy 0 gives
                        // 30.
                        if (HRStringUtils.equals(attItemSpec.getUnit(), "day")) {
                            exRecordDTO.setAttItemOrValue(attItem.getDay());
                        } else if (HRStringUtils.equals(attItemSpec.getUnit(), "time")) {
                            exRecordDTO.setAttItemOrValue(attItem.getItemValue());
                        } else {
                            // The same unit rules fill attItemOrValue here and attItemValue in the
                            // branch below.
                            exRecordDTO.setAttItemOrValue(new BigDecimal(getValueString("1", attItem.getSecondDecimal(), attItemSpec.getUnit(), attItemSpec.getDataAccuracy(), attItemSpec.getPrecisionTail())));
                        }
                    } else {
                        AttItemSpec attItemSpec = attItem.getAttItemSpec();
                        // Regular rows carry the spec's bid as item id and its id as item vid. The
                        // vid is part of genKey, so rows merge only within one item version.
                        exRecordDTO.setAttItemId(attItemSpec.getBid());
                        exRecordDTO.setAttItemVid(attItemSpec.getId());
                        if (HRStringUtils.equals(attItemSpec.getUnit(), "day")) {
                            exRecordDTO.setAttItemValue(attItem.getDay());
                        } else if (HRStringUtils.equals(attItemSpec.getUnit(), "time")) {
                            exRecordDTO.setAttItemValue(attItem.getItemValue());

                        } else {
                            exRecordDTO.setAttItemValue(new BigDecimal(getValueString("1", attItem.getSecondDecimal(), attItemSpec.getUnit(), attItemSpec.getDataAccuracy(), attItemSpec.getPrecisionTail())));
                        }
                        // Specs of the origin items are looked up by bid at the package date, both
                        // for their vids and for their units.
                        AttItemSpecData attItemSpecData = (AttItemSpecData) packageInfo.getInitParams().get("ATT_ITEM_SPEC");
                        // ex_origAttItem holds a JSON array of item bids. Blank or empty means no
                        // origin data is set.
                        List<Long> originItemId = JSON.parseArray(extraLabels.getValue("ex_origAttItem"), Long.class);
                        if (WTCCollections.isNotEmpty(originItemId)) {
                            exRecordDTO.setOriginItemId(originItemId);
                            // Each origin bid is resolved to the spec id valid on the package
                            // date, in the same order as the ids.
                            exRecordDTO.setOriginItemVid(originItemId.stream().map(attId -> attItemSpecData.getByBidAndDate(attId, WTCDateUtils.toLocalDate(ownDate)).getId()).collect(Collectors.toList()));
                            // The finest unit among the origin items decides how the saved seconds
                            // are expressed.
                            String timeunit = getTimeUintOfMutliItem(originItemId.stream().map(attId -> attItemSpecData.getByBidAndDate(attId, WTCDateUtils.toLocalDate(ownDate))).collect(Collectors.toList()));
                            if (HRStringUtils.equals(timeunit, "day")) {
                                // Day units convert the saved seconds with the person's shift
                                // spec. Other units go through getValueString with accuracy 6 and
                                // tail "2", which rounds down. Example: 5400 seconds in hours
                                // gives 1.500000.
                                exRecordDTO.setAttItemOrValue(shift.secondsToDays(secondOR));
                            } else {
                                // Tail "2" maps to BigDecimal rounding mode 1 (ROUND_DOWN) in
                                // scale.
                                exRecordDTO.setAttItemOrValue(new BigDecimal(getValueString("1",secondOR, timeunit, 6, "2")));
                            }
                        }
                    }
                    // Rows that only reference an original item have no item id and are always
                    // filter type "3".
                    if (Objects.isNull(exRecordDTO.getAttItemId())) {
                        exRecordDTO.setExFilterType("3");
                    } else {
                        exRecordDTO.setExFilterType(exFilterType);
                    }
                    //参考原始考勤项目的记录直接加入，其余按键合并
                    if (HRStringUtils.equals(Boolean.TRUE.toString(), exOrigAtt)) {
                        // Original-item rows are never merged, even when their fields are equal.
                        exRecord.add(exRecordDTO);
                    } else {
                        //合并向上溯源缺勤
                        String key = genKey(exRecordDTO);
                        // The first DTO for a key is kept and added. Later ones are folded into it
                        // by merge2Prev and not added.
                        ExRecordDTO exRecordDTOPrev = exRecordDTOMap.get(key);
                        if (Objects.isNull(exRecordDTOPrev)) {
                            exRecordDTOMap.put(key, exRecordDTO);
                            exRecord.add(exRecordDTO);
                        } else {
                            // merge2Prev changes the DTO already held in exRecord, so its merged
                            // values appear in the output.
                            merge2Prev(exRecordDTOPrev, exRecordDTO);
                        }
                    }
                }
            });
        }
        //去掉考勤项目值为0的记录
        exRecord.removeIf(exRecordDTO -> exRecordDTO.getAttItemValue() != null && exRecordDTO.getAttItemValue().compareTo(BigDecimal.ZERO) == 0);
    }

    //此方法有副作用，没有返回值
    private void merge2Prev(ExRecordDTO exRecordDTOPrev, ExRecordDTO exRecordDTO) {
        //exRecordDTO 合并到 exRecordDTOPrev
        //合并出勤时长
        if (Objects.isNull(exRecordDTOPrev.getAttItemValue()) && !Objects.isNull(exRecordDTO.getAttItemValue())) {
            // A null on either side keeps the non-null value. Two values are added. Example: 1.5
            // merged with 0.5 gives 2.0.
            exRecordDTOPrev.setAttItemValue(exRecordDTO.getAttItemValue());
        } else if (!Objects.isNull(exRecordDTOPrev.getAttItemValue()) && !Objects.isNull(exRecordDTO.getAttItemValue())) {
            // Values are summed without unit checks; genKey already requires the same item vid.
            exRecordDTOPrev.setAttItemValue(exRecordDTOPrev.getAttItemValue().add(exRecordDTO.getAttItemValue()));
        }
        //合并原始考勤项目
        if (Objects.isNull(exRecordDTOPrev.getOriginItemId()) && !Objects.isNull(exRecordDTO.getOriginItemId())) {
            exRecordDTOPrev.setOriginItemId(exRecordDTO.getOriginItemId());
        } else if (!Objects.isNull(exRecordDTOPrev.getOriginItemId()) && !Objects.isNull(exRecordDTO.getOriginItemId())) {
            // Origin ids and vids are unioned through a HashSet, so repeats disappear and list
            // order is not kept.
            Set<Long> originItemSet = new HashSet<>(2);
            originItemSet.addAll(exRecordDTOPrev.getOriginItemId());
            originItemSet.addAll(exRecordDTO.getOriginItemId());
            exRecordDTOPrev.setOriginItemId(new ArrayList<>(originItemSet));
        }

        if (Objects.isNull(exRecordDTOPrev.getOriginItemVid()) && !Objects.isNull(exRecordDTO.getOriginItemVid())) {
            exRecordDTOPrev.setOriginItemVid(exRecordDTO.getOriginItemVid());
        } else if (!Objects.isNull(exRecordDTOPrev.getOriginItemVid()) && !Objects.isNull(exRecordDTO.getOriginItemVid())) {
            Set<Long> originItemSet = new HashSet<>(2);
            originItemSet.addAll(exRecordDTOPrev.getOriginItemVid());
            originItemSet.addAll(exRecordDTO.getOriginItemVid());
            exRecordDTOPrev.setOriginItemVid(new ArrayList<>(originItemSet));
        }
        //合并参考考勤项目比例
        if (Objects.isNull(exRecordDTOPrev.getAttItemOrValue()) && !Objects.isNull(exRecordDTO.getAttItemOrValue())) {
            exRecordDTOPrev.setAttItemOrValue(exRecordDTO.getAttItemOrValue());
        } else if (!Objects.isNull(exRecordDTOPrev.getAttItemOrValue()) && !Objects.isNull(exRecordDTO.getAttItemOrValue())) {
            // Origin values are added like item values; a null side keeps the other.
            exRecordDTOPrev.setAttItemOrValue(exRecordDTOPrev.getAttItemOrValue().add(exRecordDTO.getAttItemOrValue()));
        }
        //设置计算类型为合并计算
        exRecordDTOPrev.setExFilterType("5");

        // The first non-zero position id is kept; later rows fill it only while it is null or 0.
        if(Objects.isNull(exRecordDTOPrev.getTbPosition()) || exRecordDTOPrev.getTbPosition() == 0L){
            exRecordDTOPrev.setTbPosition(exRecordDTO.getTbPosition());
        }
        // The punch point is filled only while it is still empty, so the first non-empty point
        // wins.
        if(WTCStringUtils.isEmpty(exRecordDTOPrev.getPunchCardPoint())){
            exRecordDTOPrev.setPunchCardPoint(exRecordDTO.getPunchCardPoint());
        }
    }


    /**
     * Merge key for packageData. It joins the shift date (yyyy-MM-dd, or empty if null), punch
     * pair, item vid, exception attribute and process with WTCStringUtils.joinOnDot. Rows that
     * differ only in punch point or position share a key.
     */
    private String genKey(ExRecordDTO exRecordDTO) {
        String shiftDateStr = "";
        if (Objects.nonNull(exRecordDTO.getShiftDate())) {
            // A new formatter per call means no SimpleDateFormat instance is shared between calls.
            shiftDateStr = new SimpleDateFormat("yyyy-MM-dd").format(exRecordDTO.getShiftDate());
        }
        // Null parts become the text "null" through String.valueOf, so two rows both lacking a
        // value still match.
        return WTCStringUtils.joinOnDot(shiftDateStr,
                String.valueOf(exRecordDTO.getPunchCardPair()),
                String.valueOf(exRecordDTO.getAttItemVid()),
                String.valueOf(exRecordDTO.getExattributeId()),
                String.valueOf(exRecordDTO.getExProcess()));
    }

    /**
     * Fills the fields shared by every record of a package: file, org, person, company,
     * department, position, job, shift, version, affiliate org and record date. Item, value and
     * punch fields are left to the caller.
     */
    private ExRecordDTO setpackageInfo(DataPackageInfo packageInfo, Long attPersonId, Date ownDate) {
        ExRecordDTO exRecordDTO = new ExRecordDTO();
        exRecordDTO.setAttFileId(packageInfo.getAttFileid());
        exRecordDTO.setAttFileVid(packageInfo.getAttFileVid());
        exRecordDTO.setExOrgId(packageInfo.getOrg());
        exRecordDTO.setPersonId(attPersonId);
        exRecordDTO.setCompanyVid(packageInfo.getCompanyVid());
        exRecordDTO.setDepartmentVid(packageInfo.getDepartmentVid());
        exRecordDTO.setPositionVid(packageInfo.getPositionVid());
        exRecordDTO.setJobVid(packageInfo.getJobVid());
        exRecordDTO.setShiftId(packageInfo.getShiftId());
        // The shift vid is taken from the package's getShiftFid value.
        exRecordDTO.setShiftVid(packageInfo.getShiftFid());
        exRecordDTO.setCalVersion(packageInfo.getVersion());

        exRecordDTO.setAffiliateAdminorgVid(packageInfo.getAffiliateadminorgvid());
        // The record date is the date passed in: the package date in packageData, and the
        // converted LocalDate for leftover rows in mergeAttItem.
        exRecordDTO.setRecordDate(ownDate);
        return exRecordDTO;
    }

    /**
     * 根据数据类型和单位，整理出勤项目数值
     *
     * @param dataType      [String]数据类型
     * @param valueSecond   [BigDecimal]按秒计数值
     * @param unit          [String]单位类型，取值范围：[hour,minute,second]
     * @param dataaccuracy  数据精度
     * @param precisionTail 精度尾数
     * @return String
     */
    private static String getValueString(String dataType, BigDecimal valueSecond, String unit, int dataaccuracy, String precisionTail) {
        // Callers in this class always pass dataType "1". Unit "day", "time" or any other unknown
        // unit leaves the result empty.
        String result = "";
        if (HRStringUtils.equals(dataType, "1")) {
            switch (unit) {
                case "hour":
                    // Hours divide the seconds by 3600 and minutes by 60, using the item's
                    // accuracy and rounding tail. Example: 5400 seconds in hours with accuracy 2
                    // and tail "1" gives "1.50".
                    result = scale(valueSecond, dataaccuracy, 3600, precisionTail);
                    break;
                case "minute":
                    result = scale(valueSecond, dataaccuracy, 60, precisionTail);
                    break;
                case "second":
                    // Seconds are returned unscaled, exactly as given.
                    result = String.valueOf(valueSecond);
                    break;
                default:
                    break;
            }
        } else if (HRStringUtils.equals(dataType, "0") && HRStringUtils.equals(unit, "time")) {
            // Only dataType "0" with unit "time" returns the raw value. Every other pair yields
            // the empty string.
            result = String.valueOf(valueSecond);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * 精度处理
     *
     * @param value         [BigDecimal]按秒计数值
     * @param dataaccuracy  数据精度
     * @param scale         精度计算数值
     * @param precisionTail 精度尾数
     * @return String
     */
    private static String scale(BigDecimal value, int dataaccuracy, int scale, String precisionTail) {
        // precisionTail picks the BigDecimal rounding mode passed to divide: "1" gives 4
        // (ROUND_HALF_UP), "2" gives 1 (ROUND_DOWN), "3" gives 0 (ROUND_UP). Any other tail stays
        // at half up.
        int precision = 4;
        switch (precisionTail) {
            case "1":
                precision = 4;
                break;
            case "2":
                precision = 1;
                break;
            case "3":
                precision = 0;
                break;
            default:
                break;
        }
        // Divides the seconds by the given divisor and rounds to dataaccuracy places. Example: 100
        // seconds over 60 with accuracy 1 gives 1.7 half up, 1.6 down and 1.7 up.
        return value.divide(new BigDecimal(scale), dataaccuracy, precision).toString();
    }

    /**
     * 作用：获取多考勤项目累加的单位时间
     * 多考勤项目累加的单位时间按照优先级选择,优先级:秒>分钟>小时>天
     *
     * @param attItemSpecs 考勤项目规格列表
     * @return String
     */
    private String getTimeUintOfMutliItem(List<AttItemSpec> attItemSpecs) {
        // Collects the distinct units, then returns the finest one present: second, then minute,
        // then hour. Anything else, an empty list included, gives day.
        Set<String> units = attItemSpecs.stream().map(AttItemSpec::getUnit).collect(Collectors.toSet());

        // The finest unit wins, so any second-based item makes the combined value seconds.
        if (units.contains(AttitemUnitEnum.SECOND.getUnit())) {
            return AttitemUnitEnum.SECOND.getUnit();
        }

        if (units.contains(AttitemUnitEnum.MINUTE.getUnit())) {
            return AttitemUnitEnum.MINUTE.getUnit();
        }

        if (units.contains(AttitemUnitEnum.HOUR.getUnit())) {
            return AttitemUnitEnum.HOUR.getUnit();
        }

        // Reached when no second, minute or hour unit is present, whatever other units the list
        // holds.
        return AttitemUnitEnum.DAY.getUnit();
    }

    @Override
    @Deprecated
    public void deleteRecoredAfterErrorDate(Long attPersonId, Date errorDate) {
        // Builds a delete filter on personid and recorddate from the person and error date. A null
        // filter deletes nothing.
        QFilter qFilter = StorageUtil.generalErrorDateSql(attPersonId, errorDate,"personid","recorddate");

        if (qFilter != null) {
            SERVICE_HELPER.deleteByFilter(qFilter);
        }
    }

    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
        // Same as the person-based delete, but keyed on attfileid, so it removes a file's records
        // from the error date on.
        QFilter qFilter = StorageUtil.generalErrorDateSql(attFileBoId, errorDate,"attfileid","recorddate");

        if (qFilter != null) {
            SERVICE_HELPER.deleteByFilter(qFilter);
        }
    }

    @Override
    public String getServiceReportNodeName() {
        // Name of the report node this storage step is listed under.
        return CalcReportConstants.EXRECORD_STORE_TIME;
    }

    /**
     * Reads the "exrecordhis" parameter of the "wtte" app and casts it to Boolean;
     * batchSaveExRecords saves history rows only when it is true.
     */
    private Boolean checkSaveHis() {
        // 获取是否保存异常结果备份表，如果status为true，则保存异常结果备份表，否则不保存
        return (Boolean) SystemParamQueryUtil.getValueByAppNumAndKey("wtte", "exrecordhis");
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        //按档案、记录日期和计算版本清理数据
        QFilter[] filters = StorageUtil.transferClearQFilter(version, attSubjects, "attfileid", "recorddate", "calversion");
        // The filters come from the subjects' files, record dates and the given calc version. A
        // null result means nothing is deleted.
        if (filters != null) {
            // All deletes run under one TX.required handle.
            TXHandle tx = TX.required();
            try {
                for (QFilter filter : filters) {
                    SERVICE_HELPER.deleteByFilter(filter);
                }
            } catch (Exception ex) {
                // Any failure marks the transaction for rollback and is rethrown to the caller.
                tx.markRollback();
                throw ex;
            } finally {
                // The handle is closed on both the success path and the failure path.
                tx.close();
            }
        }
    }
}
