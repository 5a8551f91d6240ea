/*
 * Turns batches of attendance record models into daily main records and their detail rows,
 * optionally with matching history copies, and deletes earlier results. In storeBatch each wrapper
 * goes through builteRecordDbEntity, which calls getBaseRecordData for the main object and
 * getDeatilRecordData for the details and their history copies. Once all wrappers are built, the
 * extension plugin hook runs, then saveRecored writes the main and detail rows. saveRecoredHis
 * writes the history rows only when the system parameter read by isSaveHis is true. Every delete
 * path first queries the matching main record ids, then deletes the main rows by id and the detail
 * rows by their attmain reference.
 */
package kd.wtc.wtes.business.storage;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContentPersistentExt;
import kd.sdk.wtc.wtes.business.tie.persistent.daily.BeforeSaveDailyDataResultEvent;
import kd.sdk.wtc.wtes.business.tie.persistent.daily.TieSaveDailyDataExtPlugin;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultRelExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultUtils;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.ext.model.daily.TieContentPersistentExtImpl;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.RecordDbEntity;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 存储考勤分割结果实现类
 *
 */
public class AttSpliteRecordSaveServiceImpl implements IDataPackageStoreService {
	/**
	 * Shared static helper for the main record entity, created through the timing wrapper under a
	 * key of class name plus entity name; save, query and delete paths all use it.
	 */
	private static HRBaseServiceHelper attMainRecordService =
			WtesHRBaseTimeWatchUtil.create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtdtd_attrecordbase",
					"wtdtd_attrecordbase");

	private static HRBaseServiceHelper attDetailRecordService =
			WtesHRBaseTimeWatchUtil.create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtdtd_attrecorddetail","wtdtd_attrecorddetail");
	/**
	 * 历史表
	 */
	private static HRBaseServiceHelper attMainRecordHisService =
			WtesHRBaseTimeWatchUtil.create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtdtd_attrecordbasehis",
					"wtdtd_attrecordbasehis");

	private static HRBaseServiceHelper attDetailRecordHisService =
			WtesHRBaseTimeWatchUtil.create(AttSpliteRecordSaveServiceImpl.class.getName() + "." + "wtdtd_attrecorddetailhis","wtdtd_attrecorddetailhis");

	/**
	 * Read on each storeBatch call; the result decides whether the history collections built
	 * alongside the main data are written.
	 */
	private static Boolean isSaveHis(){
		return (Boolean)SystemParamQueryUtil.getValueByAppNumAndKey("wtte","checkboxfield");
	}

	/**
	 * Null or empty collections are skipped, so no save call is made for them; main rows are saved
	 * before detail rows.
	 */
	public void saveRecored(DynamicObjectCollection mainObjList, DynamicObjectCollection deatailObjList) {
		if(CollectionUtils.isNotEmpty(mainObjList)) {
			attMainRecordService.save(mainObjList);
		}
		if(CollectionUtils.isNotEmpty(deatailObjList)) {
			attDetailRecordService.save(deatailObjList);
		}
	}
	/**
	 * 存储历史数据
	 * @param mainObjHisList
	 * @param detailObjHisList
	 */
	public void saveRecoredHis(DynamicObjectCollection mainObjHisList, DynamicObjectCollection detailObjHisList) {
		attMainRecordHisService.save(mainObjHisList);
		attDetailRecordHisService.save(detailObjHisList);
	}



	@Override
	public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
		// The early return also guards the get(0) call further down, which needs at least one
		// wrapper.
		if (recordAndPackageWrapperList.isEmpty()) {
			return;
		}
		DynamicObjectCollection mainObjList = new DynamicObjectCollection();
		DynamicObjectCollection detailObjList = new DynamicObjectCollection();
		/*
		 * 历史表数据
		 */
		DynamicObjectCollection mainObjHisList = new DynamicObjectCollection();
		DynamicObjectCollection detailObjHisList = new DynamicObjectCollection();
		// A wrapper whose model list is empty yields a null entity and contributes nothing.
		for(RecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {
			RecordDbEntity recordDbEntity = builteRecordDbEntity(recordAndPackageWrapper.getList(),recordAndPackageWrapper.getPackageInfo());
			if(recordDbEntity != null) {
				DynamicObject dynamicObject = recordDbEntity.getMainObj();
				// The main object and its history copy are added together, so both lists grow in
				// step.
				if(dynamicObject != null) {
					mainObjList.add(dynamicObject);
					/* 加入历史表数据*/
					mainObjHisList.add(recordDbEntity.getMainObjHis());
				}
				DynamicObjectCollection dynamicObjectCollection = recordDbEntity.getDetailObj();
				if(CollectionUtils.isNotEmpty(dynamicObjectCollection)) {
					detailObjList.addAll(dynamicObjectCollection);
					/* 加入历史表数据*/
					detailObjHisList.addAll(recordDbEntity.getDetailObjHis());
				}
			}
		}
		// The history copies were made before this hook runs, so changes a plugin makes to the
		// main or detail objects are not reflected in the history rows. Only the first wrapper's
		// package info supplies the init params for the whole batch.
		beforeSaveDailyDataResult(mainObjList,detailObjList,recordAndPackageWrapperList.get(0).getPackageInfo());
		saveRecored(mainObjList,detailObjList);
		if(isSaveHis()){
			saveRecoredHis(mainObjHisList,detailObjHisList);
		}
	}

	/**
	 * 日数据入库前，触发扩展插件
	 * @param dynamicObjectCollectionDay
	 * @param dynamicObjectCollectionDetail
	 */
	private void beforeSaveDailyDataResult(DynamicObjectCollection dynamicObjectCollectionDay, DynamicObjectCollection dynamicObjectCollectionDetail,DataPackageInfo packageInfo) {
		// Pairs each daily main object with its detail objects and hands all pairs to the plugin
		// in one event through invokeReplace.
		WTCPluginProxyFactory.create(TieSaveDailyDataExtPlugin.class,"kd.sdk.wtc.wtes.business.tie.persistent.daily.TieSaveDailyDataExtPlugin").invokeReplace(instance ->{
			List<TieDataResultRelExt> tieDataResultRelExtList = new ArrayList<>(dynamicObjectCollectionDay.size());
			// 明细按日数据的id分组
			Map<Object, List<DynamicObject>> detailObjectListMap = dynamicObjectCollectionDetail.stream().collect(Collectors.groupingBy(ob -> ob.getLong("attmain")));
			// Details are matched on getLong("attmain") against the main object's getLong("id").
			// For example, a main with id 10 and two details with attmain 10 gives one pair
			// holding two detail wrappers, and a main with no details gets an empty list.
			dynamicObjectCollectionDay.forEach(mainObject-> {
				// 主记录
				TieDataResultExt tieDataResultExt = new TieDataResultExt(TieDataResultUtils.dayMainBlackList,mainObject);
				// 明细
				List<DynamicObject> dynamicObjects = detailObjectListMap.getOrDefault(mainObject.getLong("id"), Collections.emptyList());
				List<TieDataResultExt> tieDataResultExtList = dynamicObjects.stream()
						.map(item -> new TieDataResultExt(TieDataResultUtils.dayDetailBlackList,item))
						.collect(Collectors.toList());
				TieDataResultRelExt tieDataResultRelExt = new TieDataResultRelExt(tieDataResultExt,tieDataResultExtList);
				tieDataResultRelExtList.add(tieDataResultRelExt);
			});
			// The persistence context handed to the plugin is built from the package's init
			// params.
			TieContentPersistentExt tieContentPersistentExt = new TieContentPersistentExtImpl(packageInfo.getInitParams());
			BeforeSaveDailyDataResultEvent beforeSaveDailyDataResultEvent = new BeforeSaveDailyDataResultEvent(tieDataResultRelExtList,tieContentPersistentExt);
			instance.beforeSaveDailyDataResult(beforeSaveDailyDataResultEvent);
		});
	}

	/**
	 * Builds a filter on personid and owndate; a null filter means nothing is deleted. Detail rows
	 * are further limited to owndate on or after errorDate.
	 */
	@Override
	@Deprecated
	public void deleteRecoredAfterErrorDate(Long attPersionId, Date errorDate) {
		QFilter qFilter = StorageUtil.generalErrorDateSql(attPersionId, errorDate, "personid",
				"owndate");
		if(qFilter != null) {
			List<Object> pKIdList = getMainDeleteObj(qFilter);
			if(CollectionUtils.isNotEmpty(pKIdList)) {
				attMainRecordService.deleteByFilter(new QFilter[] {new QFilter("id", "in", pKIdList)});
				attDetailRecordService.deleteByFilter(new QFilter[] {new QFilter("attmain", "in", pKIdList)
				           .and(new QFilter("owndate", ">=", errorDate))});
			}
		}
	}

	/**
	 * Same flow as the person-based delete, but keyed on attfileid: main rows are matched by the
	 * generated filter, and detail rows are then limited to owndate on or after errorDate.
	 */
	@Override
	public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
		QFilter qFilter = StorageUtil.generalErrorDateSql(attFileBoId, errorDate, "attfileid",
				"owndate");
		if(qFilter != null) {
			List<Object> pKIdList = getMainDeleteObj(qFilter);
			if(CollectionUtils.isNotEmpty(pKIdList)) {
				attMainRecordService.deleteByFilter(new QFilter[] {new QFilter("id", "in", pKIdList)});
				attDetailRecordService.deleteByFilter(new QFilter[] {new QFilter("attmain", "in", pKIdList)
				           .and(new QFilter("owndate", ">=", errorDate))});
			}
		}
	}

	/**
	 * Returns the ids of the matching main records, or an empty list when the query gives null or
	 * no rows.
	 */
	private List<Object> getMainDeleteObj(QFilter qFilter){
		DynamicObject[] dynamicObjects = attMainRecordService.query("id", new QFilter[] {qFilter});
		if(dynamicObjects != null && dynamicObjects.length > 0) {
			return Arrays.asList(dynamicObjects).stream().map(ob -> ob.get("id")).collect(Collectors.toList());
		}
		return new ArrayList<>(0);
	}

	/**
	 * Returns null for a null or empty model list. The first model alone feeds the main record's
	 * date type, date attribute and create time. The history main copy gets its own generated id,
	 * so the history details must point at that id rather than at the main id.
	 */
	private RecordDbEntity builteRecordDbEntity(List<AttRecordModel> attRecordModelList, DataPackageInfo packageInfo) {
		if(CollectionUtils.isEmpty(attRecordModelList)) {
			return null;
		}
		RecordDbEntity recordDbEntity = new RecordDbEntity();
		DynamicObject mainDynamicObject = getBaseRecordData(attRecordModelList.get(0),packageInfo);
		recordDbEntity.setMainObj(mainDynamicObject);
		/*
		 * 历史表
		 */
		DynamicObject mainHis = BusinessDataServiceHelper.newDynamicObject("wtdtd_attrecordbasehis");
		HRDynamicObjectUtils.copy(mainDynamicObject,mainHis);
		mainHis.set("id", DB.genLongId("wtdtd_attrecordbasehis"));
		recordDbEntity.setMainObjHis(mainHis);
		DynamicObjectCollection detailHis = new DynamicObjectCollection();
		DynamicObjectCollection dynamicObjectCollection = getDeatilRecordData(mainDynamicObject.getLong("id"),mainHis.getLong("id"),attRecordModelList,packageInfo,detailHis);
		recordDbEntity.setDetailObj(dynamicObjectCollection);
		recordDbEntity.setDetailObjHis(detailHis);
		return recordDbEntity;
	}

	/**
	 * Apart from datetype, dateattr and createtime, every field comes from the package info. The
	 * id is generated here, and the detail rows take it as attmain. Note that perattperiodid
	 * receives getAttPeriodId while attperattperiodid receives getPerAttPeriodId.
	 */
	private DynamicObject getBaseRecordData(AttRecordModel attRecordModel, DataPackageInfo packageInfo) {
		Long attPersonId = packageInfo.getAttPersonId();
		Date ownDate = packageInfo.getOwnDate();
		DynamicObject base = BusinessDataServiceHelper.newDynamicObject("wtdtd_attrecordbase");
		Long org = packageInfo.getOrg();
		Long shiftId = packageInfo.getShiftId();
		String mode = packageInfo.getMode();
		String version = packageInfo.getVersion();
		Long attFileid = packageInfo.getAttFileid();
		Long attFileVid = packageInfo.getAttFileVid();
		Date calculateDate = packageInfo.getCalculateDate();
		Long calculatorId = packageInfo.getCalculatorId();
		Long attPeriodId = packageInfo.getAttPeriodId();

		String perAttPeriodId = packageInfo.getPerAttPeriodId();
		Long perAttPeriodPK = packageInfo.getPerAttPeriodPK();
		Date perAttBeginDate = packageInfo.getPerAttBeginDate();
		Date perAttEndDate = packageInfo.getPerAttEndDate();

		base.set("id", DB.genLongId("wtdtd_attrecordbase"));
		//人员业务信息版本id
		long departmentVid = packageInfo.getDepartmentVid();
		long companyVid = packageInfo.getCompanyVid();
		long positionVid = packageInfo.getPositionVid();
		long jobVid= packageInfo.getJobVid();
		long shiftFid=packageInfo.getShiftFid();
		long managescopeVid = packageInfo.getManagescopevid();
		long affiliateadminorgvid = packageInfo.getAffiliateadminorgvid();

		base.set("personid", attPersonId);
		base.set("orgid", org);
		base.set("owndate", ownDate);
		base.set("datetype", attRecordModel.getDateType());
		base.set("dateattr", attRecordModel.getDateAttributeId());
		base.set("shiftid", shiftId);
		base.set("mode", mode);
		base.set("versionid", version);
		base.set("attfileid", attFileid);
		base.set("attfilevid", attFileVid);
		base.set("calculatedate", calculateDate);
		base.set("perattperiodid", attPeriodId);
		base.set("attperattperiodid", perAttPeriodId);
		base.set("attperattperiodpk", perAttPeriodPK);
		base.set("perperiodbegindate", perAttBeginDate);
		base.set("perperiodenddate", perAttEndDate);
		base.set("companyvid", companyVid);
		base.set("departmentvid", departmentVid);
		base.set("jobvid", jobVid);
		base.set("positionvid", positionVid);
		base.set("shiftvid", shiftFid);
		base.set("managescopevid",managescopeVid);
		base.set("affiliateadminorgvid",affiliateadminorgvid);
		base.set("reckoner", calculatorId);
		base.set("createtime", attRecordModel.getCalDate());
		return base;
	}

	/**
	 * Builds one detail row per model and, in the same pass, appends a history copy to the
	 * caller's deatilHis list. It returns only the live details.
	 */
	private DynamicObjectCollection getDeatilRecordData(Long attMainId, Long attMainHisId, List<AttRecordModel> attRecordModelList, DataPackageInfo packageInfo,DynamicObjectCollection deatilHis) {
		DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
		Date ownDate = packageInfo.getOwnDate();
		for(AttRecordModel model : attRecordModelList) {
			DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("wtdtd_attrecorddetail");
			Boolean originalItem = model.getOriginalItem();
			Long attItemId = model.getAttItemId();
			BigDecimal value = model.getValue();
			BigDecimal valueSecond = model.getValueSecondDecimal();
			String valueString = model.getValueString();
			Long timeBuckId = model.getTimeBuckId();
			long attItemFid = model.getAttItemFid();
			detail.set("owndate", ownDate);
			// An original item is stored as type "0", and any other item as "1".
			detail.set("attitemtype", originalItem ? "0" : "1");
			detail.set("attitemid", attItemId);
			detail.set("value", value);
			detail.set("valuesecond", valueSecond);
			detail.set("valuestring", valueString);
			// An empty valueString stores 0; otherwise the string is parsed as a BigDecimal, so
			// "12.5" stores 12.5, and a non-numeric string throws NumberFormatException.
			detail.set("valuelong", WTCStringUtils.isEmpty(valueString) ? 0 : new BigDecimal(valueString));
			detail.set("sourceattitemids", timeBuckId);
			detail.set("attitemvid", attItemFid);
			detail.set("attmain", attMainId);
			dynamicObjectCollection.add(detail);
			/* 历史表*/
			DynamicObject detailHis = BusinessDataServiceHelper.newDynamicObject("wtdtd_attrecorddetailhis");
			// The copy carries every field of the live detail; only attmain is switched to the
			// history main id.
			HRDynamicObjectUtils.copy(detail,detailHis);
			detailHis.set("attmain", attMainHisId);
			deatilHis.add(detailHis);
		}
		return dynamicObjectCollection;
	}

	@Override
	public String getServiceReportNodeName() {
		return CalcReportConstants.ATTRECORD_STORE_TIME;
	}

	/**
	 * StorageUtil may return several filters built from the version and subjects. Each filter is
	 * queried separately and the ids are merged into one list. Main and detail rows are then
	 * deleted by those ids, together with an owndate window that spans all the subjects.
	 */
	@Override
	public void doCalDataClean(List<AttSubject> attSubjects, String version) {
		QFilter[] filters = StorageUtil.transferClearQFilter(version, attSubjects, "attfileid",
				"owndate", "versionid");
		if (filters != null) {
			QFilter dateQFilter = generalDetailFilterByAttSubject(attSubjects);
			// 因为一次可能有多个qFilter
			DynamicObject[][] dytdarr = new DynamicObject[filters.length][];
			for (int i = 0; i < filters.length; i++) {
				QFilter filter = filters[i];
				dytdarr[i] = attMainRecordService.query("id", new QFilter[] {filter});
			}
			DynamicObject[] dynamicObjects = Arrays.stream(dytdarr).flatMap(Arrays::stream).toArray(DynamicObject[]::new);
			List<Object> mainIdList = Arrays.stream(dynamicObjects).map(ob -> ob.get("id")).collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(mainIdList)) {
				attMainRecordService.deleteByFilter(new QFilter[] {new QFilter("id", "in", mainIdList),dateQFilter});
				attDetailRecordService.deleteByFilter(new QFilter[] {new QFilter("attmain", "in", mainIdList),
						dateQFilter});
			}
		}
	}


	/**
	 * Takes the earliest start date and the latest end date across the subjects. For example, Dec
	 * 15 to Jan 10 and Jan 1 to Jan 31 give owndate from Dec 15 to Jan 31. Returns null when the
	 * list is empty.
	 */
	private QFilter generalDetailFilterByAttSubject(List<AttSubject> attSubjects) {
		if (!CollectionUtils.isEmpty(attSubjects)) {
			LocalDate minOwnDate = attSubjects.get(0).getStartDate();
			LocalDate maxOwnDate = attSubjects.get(0).getEndDate();
			for (AttSubject attSubject : attSubjects) {
				if (minOwnDate.compareTo(attSubject.getStartDate()) > 0) {
					minOwnDate = attSubject.getStartDate();
				}
				if (maxOwnDate.compareTo(attSubject.getEndDate()) < 0) {
					maxOwnDate = attSubject.getEndDate();
				}
			}
			return new QFilter("owndate", ">=", WTCDateUtils.toDate(minOwnDate))
					.and(new QFilter("owndate", "<=", WTCDateUtils.toDate(maxOwnDate)));
		}
		return null;
	}
}
