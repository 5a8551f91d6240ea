/*
 * Serializes each wrapper's account plan DTO to JSON and stores it as one data-JSON record. Each
 * record also carries the person, attendance file and version ids, the own date, the version and a
 * fixed upversion marker. storeBatch builds all records through makeData and toDataJons, then
 * saves them in a single call. The delete and clean methods of this service have empty bodies.
 */
package kd.wtc.wtes.business.storage;

import java.util.Date;
import java.util.List;

import kd.bos.ai.util.JsonUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.model.jsondto.AccountPlanJsonDto;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;

/**
 * 存储核算明细的json信息
 *
 */
public class CalculateDetailSaveServiceImpl implements IDataPackageStoreService {
	private static final HRBaseServiceHelper dataJsonService = WtesHRBaseTimeWatchUtil.create("wtte_datajson",
			"wtte_datajson");
	/**
	 * The entity type is loaded once and is used to construct each new record in toDataJons.
	 */
	private static final MainEntityType dataJson = MetadataServiceHelper.getDataEntityType("wtte_datajson");
	/**
	 * This marker is written to upversion on every record this service creates.
	 */
	private static final String UP_VERSION = "V1.1";




	/**
	 * There is no empty-input check, so an empty list leads to saving an empty collection.
	 */
	@Override
	public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {

	    //save data to entity.
		DynamicObjectCollection dynamicObjects = makeData(recordAndPackageWrapperList);
		dataJsonService.save(dynamicObjects);


	}


	private DynamicObjectCollection makeData(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {

		DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
		for (RecordAndPackageWrapper recordAndPackageWrapper:recordAndPackageWrapperList) {
			AccountPlanJsonDto accountPlanJsonDto = recordAndPackageWrapper.getAccountPlanJsonDto();

			// Wrappers without a DTO are skipped, so fewer records than wrappers can be saved.
			if (null == accountPlanJsonDto){
				continue;
			}
			DynamicObject dynamicObject = toDataJons(accountPlanJsonDto, recordAndPackageWrapper.getPackageInfo().getAttPersonId(),
					recordAndPackageWrapper.getPackageInfo().getOwnDate(), recordAndPackageWrapper.getPackageInfo().getVersion(),
					recordAndPackageWrapper.getPackageInfo().getAttFileid(),
					recordAndPackageWrapper.getPackageInfo().getAttFileVid());
			dynamicObjectCollection.add(dynamicObject);

		}
		return dynamicObjectCollection;
	}

	private DynamicObject toDataJons(AccountPlanJsonDto phaseJsonDto, long attPersonId, Date ownDate, String version,
			long attFileId, Long attFileVid) {

        // The whole DTO is encoded into a single string in the datajson field; no id is set on the
        // record here.
        String JsonString = JsonUtil.encodeToString(phaseJsonDto);

        DynamicObject dataJsonDyn = new DynamicObject(dataJson);
		dataJsonDyn.set("personid",attPersonId);
		dataJsonDyn.set("attfileid",attFileId);
		dataJsonDyn.set("attfilevid",attFileVid);
		dataJsonDyn.set("owndate",ownDate);
		dataJsonDyn.set("version",version);
		dataJsonDyn.set("datajson",JsonString);
		dataJsonDyn.set("upversion",UP_VERSION);
		return dataJsonDyn;

	}






	@Override
	@Deprecated
	public void deleteRecoredAfterErrorDate(Long attPersionId, Date errorDate) {

	}


	@Override
	public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {



	}

	@Override
	public String getServiceReportNodeName() {
		return CalcReportConstants.CALCULATEDETAIL_STORE_TIME;
	}

	@Override
	public void doCalDataClean(List<AttSubject> attSubjects, String version) {

	}
}
