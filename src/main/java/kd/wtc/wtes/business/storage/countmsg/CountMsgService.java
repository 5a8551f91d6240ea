/*
 * Builds reminder messages from attendance results. saveMsg loads the audited, enabled message
 * rules and joins attendance record headers and details for the task's files and date range. It
 * groups the rows by day and attendance file version, matches each group against every rule's
 * conditions and attendance items, and saves one message record per matched message, optionally
 * mirrored into a history entity. Grouping fills a shared map from file version id to position,
 * job, company and org version ids that makeData later reads, so makeAttFileAndItemList must run
 * before makeData; matchRule adds messages to the groups in place.
 */
package kd.wtc.wtes.business.storage.countmsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.match.WTCMatchingUtils;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.common.enums.DataStatus;
import kd.wtc.wtbs.common.enums.StoreSystemParamConfigEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

public class CountMsgService {

    private static final Log log = LogFactory.getLog(CountMsgService.class);
    /**
     * One helper per entity, each created through WtesHRBaseTimeWatchUtil under a key made of this
     * class name plus the entity name.
     */
    private static final HRBaseServiceHelper attDetailRecordService = WtesHRBaseTimeWatchUtil
        .create(CountMsgService.class.getName() + "." + "wtdtd_attrecorddetail",
            "wtdtd_attrecorddetail");

    private static final HRBaseServiceHelper countMsgRecordService =
        WtesHRBaseTimeWatchUtil.create(CountMsgService.class.getName() + "." + "wtte_countmsgrecord",
        "wtte_countmsgrecord");
    private static final HRBaseServiceHelper countMsgRecordHisService =
        WtesHRBaseTimeWatchUtil.create(CountMsgService.class.getName() + "." + "wtte_countmsgrecordh",
            "wtte_countmsgrecordh");
    private static final String attRecordSelect =
        "id,attmain.personid personid,attmain.owndate owndate,valuestring,attitemid.id attitemId, attitemid.name attitemname, attitemvid,attmain.positionvid positionvid,attmain.attfilevid.position position,attmain.jobvid jobvid,attmain.attfilevid.job job,attmain.managescopevid managescopevid,attmain.attfilevid.managingscope managingscope,attmain.companyvid companyvid,attmain.attfilevid.company company,attmain.departmentvid adminorgvid,attmain.attfilevid.adminorg adminorg,attmain.attfilevid.agreedlocation agreedlocation,attmain.orgid orgid,attmain.affiliateadminorgvid affiliateadminorgvid,attmain.attfilevid.affiliateadminorg affiliateadminorg,attmain.attfilevid.empgroup empgroup,attmain.attfilevid.dependency dependency,attmain.attfilevid.dependencytype dependencytype,attmain.attfilevid.workplace workplace,attmain.attfileid attfileid,attmain.attfilevid attfilevid";

    /**
     * Header columns; the header id is aliased to attmain so it lines up with the detail column of
     * the same name when queryAttRecord merges headers into details.
     */
    private static final String ATT_RECORD_BASE_PROPS = "id attmain,personid,owndate,attfileid,attfilevid,attfilevid.org,attfilevid.position,attfilevid.job,attfilevid.managingscope,attfilevid.affiliateadminorg,attfilevid.company,attfilevid.adminorg,attfilevid.empgroup,attfilevid.dependency,attfilevid.dependencytype,attfilevid.workplace,attfilevid.agreedlocation";

    /**
     * Detail columns; the attendance item id is aliased attitemnumber, which
     * makeAttFileAndItemList reads as the item id of each row.
     */
    private static final String ATT_RECORD_DETAIL_PROPS = "id,valuestring,attitemvid,attitemid.id attitemnumber, attitemid.name attitemname,attmain";

    /**
     * Resolved once from the application context when the class loads; getInstance hands back that
     * bean rather than creating a new service.
     */
    private static final CountMsgService instance = (CountMsgService)WTCAppContextHelper.getBean(CountMsgService.class);
    public static CountMsgService getInstance(){
        return instance;
    }


    /**
     * Runs the whole pipeline for one calculation version; the expected map size of length/7 is
     * only a capacity hint and does not limit the map.
     */
    public void saveMsg(CountMsgObject msgObject) {
        //查询生效所有计算规则
        DynamicObject[] allRule = queryAllRule();
        //查询考勤记录数据，并匹配人员档案记录
        DynamicObject [] dynamicObjects = queryAttRecord(msgObject);
        //人员档案vid与扩展属性的映射
        Map<Long,ExtendAttr> extendMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length/7);
        // 人员档案 和 考勤项目id，以及需要保存的数据ownDate
        List<AttFileAndItem> attFileAndItems = makeAttFileAndItemList(dynamicObjects,extendMap);
        // 根据规则匹配进行匹配
        List<AttFileAndItem> result = matchRule(attFileAndItems,allRule);
        //生成保存数据
        DynamicObjectCollection data = new DynamicObjectCollection();
        //从系统参数中获取是否保存历史表
        Boolean storeHis =
            (Boolean)SystemParamQueryUtil.getValueByAppNumAndKey("wtte", StoreSystemParamConfigEnum.COUNT_MSG.getKey());
        // History rows are collected only when the wtte system parameter for count messages is
        // exactly TRUE; a null or false value leaves historyData null, so makeData skips the copy.
        DynamicObjectCollection historyData = Boolean.TRUE.equals(storeHis) ? new DynamicObjectCollection() : null;
        makeData(result, extendMap, msgObject, data,historyData);
        // 保存数据
        countMsgRecordService.save(data);
        countMsgRecordHisService.save(historyData);
    }

    /**
     * Turns every message of every group into its own record, so a group holding three messages
     * yields three records with the same file and day; a null list or groups without messages add
     * nothing.
     */
    private void makeData(List<AttFileAndItem> attFileAndItems, Map<Long, ExtendAttr> extendMap, CountMsgObject msgObject, DynamicObjectCollection data, DynamicObjectCollection historyData) {
        if (attFileAndItems == null) {
            return;
        }
        MainEntityType countMsgType = MetadataServiceHelper.getDataEntityType("wtte_countmsgrecord");
        MainEntityType countMsgHisType = MetadataServiceHelper.getDataEntityType("wtte_countmsgrecordh");

        // Record numbers come from one timestamp incremented per record, so numbers stay distinct
        // within this call: a start of 1000 gives MSG_C_1000, then MSG_C_1001, and so on.
        long millis = System.currentTimeMillis();
        for (AttFileAndItem attFileAndItem : attFileAndItems) {
            List<String> countMsgList = attFileAndItem.getCountMsgList();
            if (CollectionUtils.isNotEmpty(countMsgList)) {
                for (String msg : countMsgList) {
                    DynamicObject attFile = attFileAndItem.getAttFile();
                    DynamicObject countMsgDy = new DynamicObject(countMsgType);
                    String number = "MSG_C_" + millis++;
                    countMsgDy.set("number",number);
                    countMsgDy.set("countnumber",msgObject.getVersionId());
                    countMsgDy.set("attperson",attFile.getLong("attperson"));
                    countMsgDy.set("content",msg);
                    countMsgDy.set("assigndate",attFileAndItem.getOwnDate());
                    countMsgDy.set("org",attFile.getLong("org"));
                    // attfilevid takes the built file's id, which holds the version id, while
                    // attfileid takes boid, the base file id.
                    countMsgDy.set("attfilevid",attFile.getLong("id"));
                    countMsgDy.set("attfileid",attFile.getLong("boid"));
                    long attFileId = attFile.getLong("id");
                    // The version columns come from the cache filled during grouping; when no
                    // entry exists for this version those fields are left unset.
                    ExtendAttr extendAttr = extendMap.get(attFileId);
                    if (extendAttr != null) {
                        countMsgDy.set("positionvid", extendAttr.getPositionvid());
                        countMsgDy.set("jobvid", extendAttr.getJobvid());
                        countMsgDy.set("companyvid", extendAttr.getCompanyvid());
                        countMsgDy.set("adminorgvid", extendAttr.getAdminorgvid());
                        countMsgDy.set("affiliateadminorgvid", extendAttr.getAffiliateadminorgvid());
                    }
                    data.add(countMsgDy);
                    // The history record is a copy of the finished main record, so both carry the
                    // same number and content.
                    if (historyData != null) {
                        DynamicObject countMsgHisDy = new DynamicObject(countMsgHisType);
                        HRDynamicObjectUtils.copy(countMsgDy, countMsgHisDy);
                        historyData.add(countMsgHisDy);
                    }
                }
            }
        }
    }

    /**
     * Groups detail rows by day plus file version, so each group gathers every attendance item id
     * recorded for one file on one day. It also builds one wtp_attfilebase object per version id,
     * shared by all groups of that version, for the rule matcher.
     */
    private List<AttFileAndItem> makeAttFileAndItemList(DynamicObject[] dynamicObjects,
        Map<Long,ExtendAttr> extendMap) {
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return Collections.emptyList();
        }
        // Reduces owndate to a yyyy-MM-dd day so rows with different times on the same day share a
        // key.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //key是vid
        Map<Long, DynamicObject> attFileMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length/7);
        //key是日期和档案vid
        Map<String,AttFileAndItem> attFileAndItemMap = Maps.newHashMapWithExpectedSize(dynamicObjects.length/7);
        List<AttFileAndItem> attFileAndItems = new ArrayList<>();

        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("wtp_attfilebase");

        for (DynamicObject attRecord : dynamicObjects) {
            Date owndate = attRecord.getDate("owndate");
            String format = sdf.format(owndate);
            Long attfilevid = attRecord.getLong("attfilevid");
            Long attfileBoid = attRecord.getLong("attfileid");
            // Example: a row for version 42 gets that day's yyyy-MM-dd text followed by 42; a
            // second item row for the same version and day finds the same group and only adds its
            // item id.
            String key = format + attfilevid;
            AttFileAndItem attFileAndItem = attFileAndItemMap.get(key);
            if (attFileAndItem == null) {
                attFileAndItem = new AttFileAndItem();
                attFileAndItemMap.put(key,attFileAndItem);
                // The group keeps the owndate of the first row seen for its key.
                attFileAndItem.setOwnDate(owndate);
                attFileAndItems.add(attFileAndItem);
            }
            long attItemId = attRecord.getLong("attitemnumber");
            attFileAndItem.getAttItemIds().add(attItemId);

            // The file object is built from the first row seen for a version; later rows of that
            // version reuse it, so their attfilevid.* columns are not read again.
            DynamicObject attFile = attFileMap.get(attfilevid);
            // 构建人员档案 用于传递给规则匹配服务
            if (attFile == null) {
                attFile = new DynamicObject(entityType);
                attFile.set("id", attfilevid);
                attFile.set("boid",attfileBoid);
                attFile.set("attperson", attRecord.getLong("personid"));
                attFile.set("org", attRecord.getLong("attfilevid.org"));
                attFile.set("position", attRecord.getLong("attfilevid.position"));
                attFile.set("job", attRecord.getLong("attfilevid.job"));
                attFile.set("managingscope", attRecord.getLong("attfilevid.managingscope"));
                attFile.set("company", attRecord.getLong("attfilevid.company"));
                attFile.set("affiliateadminorg", attRecord.getLong("attfilevid.affiliateadminorg"));
                attFile.set("adminorg", attRecord.getLong("attfilevid.adminorg"));
                attFile.set("agreedlocation", attRecord.getLong("attfilevid.agreedlocation"));
                attFile.set("empgroup", attRecord.getLong("attfilevid.empgroup"));
                attFile.set("dependency", attRecord.getLong("attfilevid.dependency"));
                attFile.set("dependencytype", attRecord.getLong("attfilevid.dependencytype"));
                attFile.set("workplace", attRecord.getLong("attfilevid.workplace"));
                attFileMap.put(attfilevid,attFile);
                //按档案vid缓存岗位、职位、公司、行政组织等属性，生成提醒表的时候可以直接使用
                extendMap.computeIfAbsent(attfilevid, e-> new ExtendAttr(attRecord.getLong("attfilevid.position"),attRecord.getLong("attfilevid.job"),attRecord.getLong("attfilevid.managingscope"),
                    attRecord.getLong("attfilevid.company"),attRecord.getLong("attfilevid.adminorg"),attRecord.getLong("attfilevid.affiliateadminorg")));
            }
            attFileAndItem.setAttFile(attFile);
        }
        return attFileAndItems;
    }

    /**
     * Appends a rule's message to each group whose file matches the rule's conditions and whose
     * items satisfy the rule's item set, then returns the same list it received. An empty list or
     * no rules returns the input unchanged.
     */
    public List<AttFileAndItem> matchRule(List<AttFileAndItem> attFileAndItems,
        DynamicObject[] allRule){

        if (CollectionUtils.isEmpty(attFileAndItems) || allRule == null || allRule.length == 0) {
            return attFileAndItems;
        }
        // One entry per group, so a file version spanning several days appears several times in
        // the list given to the matcher.
        List<DynamicObject> attFileList =
            attFileAndItems.stream().map(AttFileAndItem::getAttFile).collect(Collectors.toList());

        log.debug("size={},attFileAndItems = {}", attFileAndItems.size(),attFileAndItems);
        log.debug("length={},countMsgAllRule={}", allRule.length,allRule);

        for (DynamicObject ruleDy : allRule) {
            String conditions = ruleDy.getString("conditions_tag");
            //匹配时需要规则条件必录
            if (StringUtils.isEmpty(conditions)) {
                continue;
            }
            // The matcher's result ids are compared with each built file's id, which is the file
            // version id.
            JudgeResult judgeResult = WTCMatchingUtils.matchDataBySingleCondition(attFileList, conditions);
            List<Long> matchedAttFileIdList = judgeResult.getAllMatched();
            if (CollectionUtils.isEmpty(matchedAttFileIdList)) {
                continue;
            }
            HashSet<Long> attFileIdSet = Sets.newHashSet(matchedAttFileIdList);
            List<AttFileAndItem> matchItemList = attFileAndItems.stream()
                .filter(info -> attFileIdSet.contains(info.getAttFile().getLong("id"))).collect(Collectors.toList());

            String msgContent = ruleDy.getString("msg.content");
            String type = ruleDy.getString("logytype");
            MulBasedataDynamicObjectCollection ruleAttItemList =
                (MulBasedataDynamicObjectCollection)ruleDy.get("attitem");
            //1代表全部匹配，2代表部分匹配
            Set<Long> countMsgRuleConfigIdList = (Set<Long>) ruleAttItemList.stream()
                    .map(info -> info.getLong("fbasedataid_id")).collect(Collectors.toSet());
            //此处要做一个校验，如果attItemIds为空，直接跳过
            if (CollectionUtils.isEmpty(countMsgRuleConfigIdList)) {
                continue;
            }
            // 此处需要根据attItemIds和匹配结果进行判断，如果同时满足则有规则规定的提醒内容
            for (AttFileAndItem item : matchItemList) {
                Set<Long> attFileMatchItemIdList = new HashSet<>(item.getAttItemIds());
                if (countMsgRuleConfigIdList.size() > 1) {
                    if ("1".equals(type)) {
                        if (getAllMatchFlag(countMsgRuleConfigIdList,attFileMatchItemIdList)) {
                            item.getCountMsgList().add(msgContent);
                        }
                    } else if ("2".equals(type)) {
                        if (getPartMatchFlag(countMsgRuleConfigIdList,attFileMatchItemIdList)) {
                            item.getCountMsgList().add(msgContent);
                        }
                    }
                } else if (attFileMatchItemIdList.contains(countMsgRuleConfigIdList.iterator().next())){
                    item.getCountMsgList().add(msgContent);
                }
            }
        }
        log.debug("return attFileAndItems={}",attFileAndItems.size());
        return attFileAndItems;
    }

    /**
     * True only when every configured item id is among the group's items; an empty configured set
     * would give true, but matchRule skips empty sets before calling.
     */
    private boolean getAllMatchFlag(Set<Long> countMsgRuleConfigIdList, Set<Long> attFileMatchItemIdList){
        for (Long attItemId : countMsgRuleConfigIdList) {
            if (!attFileMatchItemIdList.contains(attItemId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one of the group's item ids is in the configured set; a group with no items
     * gives false.
     */
    private boolean getPartMatchFlag(Set<Long> attItemIdSet, Set<Long> attItemIds){
        for (Long attItemId : attItemIds) {
            if (attItemIdSet.contains(attItemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads headers for the task's files within the version and the inclusive date range, then the
     * details of those headers, and copies every header column onto each detail so one flat row
     * carries both item and file data. An empty header or detail result returns an empty array.
     */
    private DynamicObject[] queryAttRecord(CountMsgObject msgObject) {
        Set<Long> attFileBoIdSet = queryAttFileBoId(msgObject);

        Date startDate = msgObject.getStartDate();
        Date endDate = msgObject.getEndDate();
        String versionId = msgObject.getVersionId();

        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        QFilter[] baseQFilters = new QFilter[] {new QFilter("versionid", "=", versionId),
            new QFilter("attfileid", "in", attFileBoIdSet),
            new QFilter("owndate", ">=", startDate),
            new QFilter("owndate", "<=", endDate)};
        //查询主表数据
        DynamicObject[] attMainDys =
            baseHelper.queryOriginalArray(ATT_RECORD_BASE_PROPS, baseQFilters, "id");
        if (attMainDys.length == 0) {
            return new DynamicObject[0];
        }

        List<Long> mainIdColl =
            Arrays.stream(attMainDys).map(dy -> dy.getLong("attmain")).collect(Collectors.toList());

        QFilter[] detailQFilters = new QFilter[] {new QFilter("attmain", "in", mainIdColl),
            new QFilter("owndate", ">=", startDate),
            new QFilter("owndate", "<=", endDate)};
        // 查询考勤记录明细数据并根据主表id进行排序
        DynamicObject[] attDetailDys =
            detailHelper.queryOriginalArray(ATT_RECORD_DETAIL_PROPS, detailQFilters, "attmain");
        if (attDetailDys.length == 0) {
            return new DynamicObject[0];
        }
        // 多条明细数据对应一条主表数据，主表属性在明细类型上只注册一次
        DynamicObjectType mainDyType = attMainDys[0].getDynamicObjectType();
        DynamicObjectType detailDyType = attDetailDys[0].getDynamicObjectType();
        for (IDataEntityProperty property : mainDyType.getProperties()) {
            if ("attmain".equals(property.getName())) {
                continue;
            }
            DynamicSimpleProperty simpleProperty =
                new DynamicSimpleProperty(property.getName(), property.getPropertyType(), null);
            detailDyType.registerSimpleProperty(simpleProperty);
        }
        //处理明细表数据
        Map<Long, DynamicObject> baseMap = Arrays.stream(attMainDys)
            .collect(Collectors.toMap(base -> base.getLong("attmain"), Function.identity(), (key1, key2) -> key2));
        for (DynamicObject attDetailDy : attDetailDys) {
            DynamicObject attMain = baseMap.get(attDetailDy.getLong("attmain"));
            for (IDataEntityProperty property : mainDyType.getProperties()) {
                attDetailDy.set(property.getName(), attMain.get(property.getName()));
            }
        }
        return attDetailDys;
    }

    /**
     * Full objects are loaded because matchRule reads conditions_tag, msg.content, logytype and
     * the attitem multi-select; only audited rules with enable equal to 1 are returned.
     */
    private DynamicObject[] queryAllRule() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_countmsgconf");
        QFilter qFilter1 = new QFilter("status", "=", DataStatus.AUDIT.getCode());
        QFilter qFilter2 = new QFilter("enable", "=", "1");
        return helper.loadDynamicObjectArray(new QFilter[] {qFilter1, qFilter2});
    }

    /**
     * Reads the wtte_tie task details for the given task and subtask and reduces them to a set of
     * base file ids, so a file listed twice is queried once.
     */
    Set<Long> queryAttFileBoId(CountMsgObject msgObject) {
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities =
            WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_tie",
                msgObject.getTaskId(), msgObject.getSubTaskId(), null);
        return wtcCalTaskDetailEntities.stream().map(WTCCalTaskDetailEntity::getAttFileBoId).collect(Collectors.toSet());
    }

}
