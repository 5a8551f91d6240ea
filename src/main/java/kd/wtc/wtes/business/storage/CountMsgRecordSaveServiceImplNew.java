/*
 * Deletes count-message records of the wtte_countmsgrecord entity. It removes records from an
 * error date onward for one attendance person or file, or, during calculation cleanup, the records
 * matched for a version and a list of attendance subjects. StorageUtil builds every filter, and a
 * null result means nothing is deleted.
 */
package kd.wtc.wtes.business.storage;

import java.util.Date;
import java.util.List;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;

public class CountMsgRecordSaveServiceImplNew implements IDataPackageStoreService {

    private static final Log LOGGER = LogFactory.getLog(CountMsgRecordSaveServiceImplNew.class);
    /**
     * Shared by all instances; every delete in this class goes through this one helper for the
     * wtte_countmsgrecord entity.
     */
    private static HRBaseServiceHelper countMsgRecordService = WtesHRBaseTimeWatchUtil.create(CountMsgRecordSaveServiceImplNew.class.getName() + "." + "wtte_countmsgrecord",
            "wtte_countmsgrecord");

    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {



    }

    @Override
    @Deprecated
    public void deleteRecoredAfterErrorDate(Long attPersionId, Date errorDate){
        QFilter qFilter = StorageUtil.generalErrorDateSql(attPersionId, errorDate, "attperson", "assigndate");
        if (qFilter != null){
            countMsgRecordService.deleteByFilter(new QFilter[]{qFilter});
        }
    }

    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
        // Same as the deprecated variant, except records are matched by attendance file id rather
        // than by attendance person.
        QFilter qFilter = StorageUtil.generalErrorDateSql(attFileBoId, errorDate, "attfileid", "assigndate");
        if (qFilter != null){
            countMsgRecordService.deleteByFilter(new QFilter[]{qFilter});
        }
    }

    @Override
    public String getServiceReportNodeName() {
        return CalcReportConstants.COUNTMSGRECORD_STORE_TIME;
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        // Filters are built over the attfileid, assigndate and countnumber fields; null means
        // there is nothing to clean.
        QFilter[] filters = StorageUtil.transferClearQFilter(version, attSubjects, "attfileid", "assigndate", "countnumber");
        if (filters == null){
            return;
        }
        // All deletions share one transaction handle. If any delete throws, the handle is marked
        // for rollback before the exception is rethrown, and close runs in every case.
        TXHandle tx = TX.required();
        try {
            for(QFilter filter : filters){
                countMsgRecordService.deleteByFilter(new QFilter[]{filter});
            }
        }
        catch (Exception ex) {
            tx.markRollback();
            throw ex;
        } finally {
            tx.close();
        }
    }
}
