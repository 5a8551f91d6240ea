/*
 * Defines how quota record and package wrappers are stored in batches, which report node name the
 * service uses, and how calculated data is cleared for a list of attendance subjects.
 */
package kd.wtc.wtes.business.quota.service;

import java.util.List;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.quota.storage.QuotaRecordAndPackageWrapper;

public interface IQuotaDataPackageStoreService {
    void storeBatch(List<QuotaRecordAndPackageWrapper> quotaPackageRecAryList);

    String getServiceReportNodeName();

    void doCalDataClean(List<AttSubject> attSubjectList,String attSubjectDataClearSpcalParam);
}
