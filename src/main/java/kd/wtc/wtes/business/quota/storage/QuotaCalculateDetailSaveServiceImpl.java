/*
 * Persists quota calculation details as JSON records. storeBatch turns each wrapper's account plan
 * DTO into one wtte_quotadatajson row. The person, quota type, period, attendance file, version
 * and audit fields come from the wrapper's package info. The whole collection is then saved in one
 * call. Wrappers without a DTO are skipped, so fewer rows than wrappers may be saved.
 */
package kd.wtc.wtes.business.quota.storage;

import java.util.List;

import kd.bos.ai.util.JsonUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.model.jsondto.QuotaAccountPlanJsonDto;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;
import kd.wtc.wtes.business.quota.service.IQuotaDataPackageStoreService;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;

public class QuotaCalculateDetailSaveServiceImpl implements IQuotaDataPackageStoreService {

    /**
     * Save helper for the JSON entity. It is created once when the class loads and is shared by
     * every storeBatch call.
     */
    private static final HRBaseServiceHelper dataJsonService = WtesHRBaseTimeWatchUtil.create("wtte_quotadatajson", "wtte_quotadatajson");

    /**
     * Entity metadata used to build each new row, loaded once.
     */
    private static final MainEntityType DATA_JSON = MetadataServiceHelper.getDataEntityType("wtte_quotadatajson");


    @Override
    public void storeBatch(List<QuotaRecordAndPackageWrapper> recordAndPackageWrapperList) {
        DynamicObjectCollection dynamicObjects = makeData(recordAndPackageWrapperList);
        // Saves all built rows together. The collection is empty when no wrapper carried a DTO.
        dataJsonService.save(dynamicObjects);
    }

    private DynamicObjectCollection makeData(List<QuotaRecordAndPackageWrapper> recordAndPackageWrapperList) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (QuotaRecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {
            QuotaAccountPlanJsonDto accountPlanJsonDto = recordAndPackageWrapper.getAccountPlanJsonDto();
            // A wrapper without an account plan DTO has nothing to record, so no row is produced
            // for it.
            if (null == accountPlanJsonDto) {
                continue;
            }
            DynamicObject dynamicObject = toDataJons(accountPlanJsonDto, recordAndPackageWrapper.getPackageInfo());
            dynamicObjectCollection.add(dynamicObject);
        }
        return dynamicObjectCollection;
    }

    private DynamicObject toDataJons(QuotaAccountPlanJsonDto phaseJsonDto, QuotaDataPackageInfo quotaDataPackageInfo) {
        // The whole DTO is serialized into one string, which goes into the datajson field.
        String jsonString = JsonUtil.encodeToString(phaseJsonDto);
        DynamicObject dataJsonDyn = new DynamicObject(DATA_JSON);
        dataJsonDyn.set("personid", quotaDataPackageInfo.getAttPersonId());
        dataJsonDyn.set("qttypeid", quotaDataPackageInfo.getQtTypeId());
        dataJsonDyn.set("periodnum", quotaDataPackageInfo.getPeriodNum());
        dataJsonDyn.set("attfileid", quotaDataPackageInfo.getAttFileId());
        dataJsonDyn.set("datajson", jsonString);
        dataJsonDyn.set("version", quotaDataPackageInfo.getVersion());
        // The calculator id fills both creator and modifier, and the calculation date fills both
        // timestamps. A new row therefore shows the same calculation as both creator and last
        // modifier.
        dataJsonDyn.set("creator", quotaDataPackageInfo.getCalculatorId());
        dataJsonDyn.set("modifier", quotaDataPackageInfo.getCalculatorId());
        dataJsonDyn.set("createtime", quotaDataPackageInfo.getCalculateDate());
        dataJsonDyn.set("modifytime", quotaDataPackageInfo.getCalculateDate());
        return dataJsonDyn;
    }

    @Override
    public String getServiceReportNodeName() {
        return CalcReportConstants.QUOTA_CALCULATEDETAIL_STORE_TIME;
    }

    /**
     * The method body is empty, so this service performs no clean-up for the given subjects and
     * version.
     */
    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {

    }
}
