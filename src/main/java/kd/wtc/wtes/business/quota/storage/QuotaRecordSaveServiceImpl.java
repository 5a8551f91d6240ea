/*
 * Turns buffered quota record wrappers into "wtte_quotadetail" detail objects, each with a copied
 * "wtte_quotadetahis" history object, and saves each kind as one batch. storeBatch drives the
 * flow: getData and builteRecordDbEntity build the objects, and saveRecored and saveRecoredHis
 * persist them. After saving, the runtime cache attached to the batch records the saved details
 * and is asked which bo ids can now be written back. doCalDataClean works on its own: it turns
 * attendance subjects into filters, queries matching detail ids per filter, then deletes them all
 * in one call. The two static helpers are shared by every instance.
 */
package kd.wtc.wtes.business.quota.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.quota.model.QuotaAttRecordModel;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;
import kd.wtc.wtes.business.quota.model.QuotaRecordDdEntity;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.service.IQuotaDataPackageStoreService;
import kd.wtc.wtes.business.storage.StorageUtil;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 定额明细记录保存服务
 */
public class QuotaRecordSaveServiceImpl implements IQuotaDataPackageStoreService {


    /**
     * Shared helper for the detail entity, used for saving, id queries and deletes; it is created
     * through WtesHRBaseTimeWatchUtil.create with a key made of this class name plus the entity
     * name.
     */
    private static HRBaseServiceHelper quotaDetailService = WtesHRBaseTimeWatchUtil.create(QuotaRecordSaveServiceImpl.class.getName() + "." + "wtte_quotadetail", "wtte_quotadetail");

    /**
     * Helper for the history entity; in this class it is used only for saving.
     */
    private static HRBaseServiceHelper quotaDetailHisService = WtesHRBaseTimeWatchUtil.create(QuotaRecordSaveServiceImpl.class.getName() + "." + "wtte_quotadetahis", "wtte_quotadetahis");


    /**
     * Makes no save call when the collection is empty.
     */
    public void saveRecored(DynamicObjectCollection quotaDeatilObjList) {
        if (CollectionUtils.isNotEmpty(quotaDeatilObjList)) {
            quotaDetailService.save(quotaDeatilObjList);
        }
    }

    /**
     * Unlike saveRecored, this passes the collection to save even when it is empty.
     */
    public void saveRecoredHis(DynamicObjectCollection detailObjHisList) {
        quotaDetailHisService.save(detailObjHisList);
    }

    /**
     * 批量保存
     *
     * @param recordAndPackageWrapperList
     */
    @Override
    public void storeBatch(List<QuotaRecordAndPackageWrapper> recordAndPackageWrapperList) {
        // Returning here also keeps the get(0) below from running on an empty list.
        if (recordAndPackageWrapperList.isEmpty()) {
            return;
        }
        DynamicObjectCollection detailObjList = new DynamicObjectCollection();
        DynamicObjectCollection detailObjHisList = new DynamicObjectCollection();
        // A wrapper with no records gives null from getData and adds nothing; history objects are
        // added only with their details, so both collections hold the same records in the same
        // order.
        for (QuotaRecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {
            QuotaRecordDdEntity recordDbEntity = getData(recordAndPackageWrapper);
            if (recordDbEntity != null) {
                List<DynamicObject> detailObjs = recordDbEntity.getDetailObjList();
                if (CollectionUtils.isNotEmpty(detailObjs)) {
                    detailObjList.addAll(detailObjs);
                    detailObjHisList.addAll(recordDbEntity.getDetailObjHisList());
                }
            }
        }
        // Details are saved before history, one call each for the whole batch.
        saveRecored(detailObjList);
        saveRecoredHis(detailObjHisList);
        // The runtime cache is read only from the first wrapper's package info; the other wrappers
        // are not checked for it.
        QuotaRunTimeCache runTimeCache = (QuotaRunTimeCache)recordAndPackageWrapperList.get(0).getPackageInfo().getExtAttribute("ext_key_qt_runtime_cache");

        if(runTimeCache != null){
            // 缓存已保存明细对应的bo
            List<QuotaRunTimeCache.QuotaItemDebris> collect = detailObjList.stream().map(o -> new QuotaRunTimeCache.QuotaItemDebris(o)).collect(Collectors.toList());
            runTimeCache.cacheType2Id4FileBo(collect);
            Set<Long> endBoSet = WTCCollections.modifiableEmptySet();
            Set<Long> LineEndAllBoSet =  WTCCollections.modifiableEmptySet();
            // Mark 1 adds the single bo id stored under "ext_key_line_one_bo", and mark 2 adds
            // every id under "ext_key_line_all_bo"; one wrapper may carry both, and the sets merge
            // repeats across wrappers.
            for(QuotaRecordAndPackageWrapper wrapper : recordAndPackageWrapperList){
                boolean oneBoEnd = wrapper.getPackageInfo().hasMark(1);
                if(oneBoEnd){
                    Long enBo = (Long)wrapper.getPackageInfo().getExtAttribute("ext_key_line_one_bo");
                    endBoSet.add(enBo);
                }
                boolean oneLineEnd = wrapper.getPackageInfo().hasMark(2);
                if(oneLineEnd){
                    Set<Long> lineAllBo = (Set)wrapper.getPackageInfo().getExtAttribute("ext_key_line_all_bo");
                    LineEndAllBoSet.addAll(lineAllBo);
                }
            }
            // 1. 针对某些bo可以回填了
            Set<Long> flushDBBo = WTCCollections.modifiableEmptySet();
            // The ids that actPimp returns for both sets are merged, so a bo reported by both
            // calls is flushed once.
            flushDBBo.addAll(runTimeCache.actPimp(endBoSet));
            // 2. 针对明细最后一条bo处理完了，就可以认为这些bo可以回填了
            flushDBBo.addAll(runTimeCache.actPimp(LineEndAllBoSet));
            // 入库回填数据，并清理bo临时数据
            runTimeCache.flushDB4FileBoAndRevTmpData(flushDBBo);
        }
    }

    //将记录列表转换为待保存的明细对象
    private QuotaRecordDdEntity getData(QuotaRecordAndPackageWrapper recordAndPackageWrapper) {
        // The package info is read before the empty check but used only when records exist.
        List<QuotaAttRecordModel> list = recordAndPackageWrapper.getList();
        QuotaDataPackageInfo packageInfo = recordAndPackageWrapper.getPackageInfo();
        // An empty list (or one CollectionUtils treats as empty) gives null, which storeBatch
        // skips.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }

        return this.builteRecordDbEntity(list, packageInfo);
    }

    //构建对象方法
    private QuotaRecordDdEntity builteRecordDbEntity(List<QuotaAttRecordModel> attRecordModelList, QuotaDataPackageInfo packageInfo) {
        // Builds one detail and one history object per record model, in list order.
        QuotaRecordDdEntity recordDbEntity = new QuotaRecordDdEntity();
        for (QuotaAttRecordModel quotaAttRecordModel : attRecordModelList) {
            DynamicObject detailObj = BusinessDataServiceHelper.newDynamicObject("wtte_quotadetail");
            // File id, version, calculate date and calculator come from the package info and are
            // the same for every record in the list; the other fields come from each model.
            detailObj.set("attfileid", packageInfo.getAttFileId());
            detailObj.set("attfilevid", quotaAttRecordModel.getAttFileVid());
            detailObj.set("version", packageInfo.getVersion());
            // createtime, modifytime and gentime all take the same calculate date.
            detailObj.set("createtime", packageInfo.getCalculateDate());
            detailObj.set("modifytime", packageInfo.getCalculateDate());
            detailObj.set("creator", packageInfo.getCalculatorId());
            detailObj.set("modifier", packageInfo.getCalculatorId());
            detailObj.set("gentime", packageInfo.getCalculateDate());
            detailObj.set("qttypeid", quotaAttRecordModel.getQtTypeId());

            detailObj.set("periodcircleid", quotaAttRecordModel.getPeriodCircleId());
            detailObj.set("periodnum", quotaAttRecordModel.getPeriodNum());
            detailObj.set("source", quotaAttRecordModel.getSource());
            detailObj.set("bid", quotaAttRecordModel.getBoId());
            detailObj.set("type", quotaAttRecordModel.getType());
            detailObj.set("genstartdate", quotaAttRecordModel.getGenStartDate());
            detailObj.set("genenddate", quotaAttRecordModel.getGenEndDate());
            detailObj.set("usestartdate", quotaAttRecordModel.getUseStartDate());
            detailObj.set("useenddate", quotaAttRecordModel.getUseEndDate());
            detailObj.set("attitemvalue", quotaAttRecordModel.getAttitemValue());
            detailObj.set("assigndate", quotaAttRecordModel.getAssignDate());

            detailObj.set("crossstartdate", quotaAttRecordModel.getCrossStartDate());
            detailObj.set("crossenddate", quotaAttRecordModel.getCrossEndDate());
            detailObj.set("attitemvid", quotaAttRecordModel.getAttitemVid());
            detailObj.set("sourceattitemid", quotaAttRecordModel.getSourceAttitemId());
            detailObj.set("attitemvaluestr", quotaAttRecordModel.getAttitemValueStr());
            detailObj.set("vestday", quotaAttRecordModel.getVestDay());
            detailObj.set("vesttype", quotaAttRecordModel.getVestType());
            Long timeBuckId = quotaAttRecordModel.getTimeBuckId();
            // The model's time bucket id is stored in the "sourceattitemids" field.
            detailObj.set("sourceattitemids", timeBuckId);
            recordDbEntity.addDetailObj(detailObj);

            DynamicObject detailObjHis = BusinessDataServiceHelper.newDynamicObject("wtte_quotadetahis");
            // The history object is copied only after every field of the detail is set, so both
            // hold the same values.
            HRDynamicObjectUtils.copy(detailObj, detailObjHis);
            recordDbEntity.addDetailObjHis(detailObjHis);
        }
        return recordDbEntity;
    }

    @Override
    public String getServiceReportNodeName() {
        // Names the report node under which this service's store time is reported.
        return CalcReportConstants.QUOTA_ATTRECORD_STORE_TIME;
    }

    /**
     * 处理自定义服务的数据清理
     * @param attSubjects       调用的影响因子对象
     * @param version           版本号
     */

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        //根据影响因子生成需要清理数据的qfilter
        Map<String, Map<String, Tuple<QFilter, List<Long>>>> needClearMapNew = StorageUtil.genNeedClearMapWithAttSubject(attSubjects, "owndate", version);

        // Turns the clean map into query filters, using "personid" and "versionid" as the field
        // names.
        List<QFilter> qFilterList = StorageUtil.transferQFilterList(needClearMapNew, "personid", "versionid");

        // No filters means nothing to clean, so no query or delete runs.
        if (qFilterList == null || qFilterList.isEmpty()) {
            return;
        }
        // Ids from every filter are gathered first, so a single delete runs at the end.
        List<Object> detailIdList = Lists.newArrayListWithExpectedSize(16);
        for (QFilter qFilter : qFilterList) {
            List<Object> pkIdList = getDeleteObj(qFilter);
            detailIdList.addAll(pkIdList);
        }
        if (CollectionUtils.isNotEmpty(detailIdList)) {
            // One delete by primary key covers every gathered id.
            quotaDetailService.deleteByFilter(new QFilter[]{new QFilter("id", "in", detailIdList)});
        }
    }

    private List<Object> getDeleteObj(QFilter qFilter) {
        // Only the id field is loaded, since it is all the delete needs.
        DynamicObject[] dynamicObjects = quotaDetailService.query("id", new QFilter[]{qFilter});
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            return Arrays.asList(dynamicObjects).stream().map(ob -> ob.get("id")).collect(Collectors.toList());
        }
        // An empty result gives an empty list, which adds nothing to the ids.
        return new ArrayList<>(0);
    }

}
