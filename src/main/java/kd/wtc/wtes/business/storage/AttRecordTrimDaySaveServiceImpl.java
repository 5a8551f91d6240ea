/*
 * Stores the trim results attached to each day's attendance record models as wtte_daymovedetail
 * rows, and deletes those rows for recalculation or cleanup. storeBatch walks every package, and
 * setData turns each non-null trim result that carries an adjustment into a row dated with the
 * package's owning date. All rows from the batch are saved in one call. Each delete path filters
 * by attendance person or attendance file and revision date, and also requires
 * revisionhisid.datastatus to be "1".
 */
package kd.wtc.wtes.business.storage;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/*
 * 每日考勤异常裁剪表存储服务
 */
public class AttRecordTrimDaySaveServiceImpl implements IDataPackageStoreService {
	private static HRBaseServiceHelper adjustRecordService = WtesHRBaseTimeWatchUtil.create(AttRecordTrimDaySaveServiceImpl.class.getName() + "." + "wtte_daymovedetail", "wtte_daymovedetail");
	/**
	 * The entity metadata is fetched once at class load and reused to create every row in setData.
	 */
	public static MainEntityType adjustRecord = MetadataServiceHelper.getDataEntityType("wtte_daymovedetail");

	/**
	 * @param list             每日考勤异常裁剪列表
	 * @param adjustCollection 裁剪表数据值
	 * @param attPersonId      员工id
	 * @param ownDate          修正日期
	 */
	private void setData(List<AttRecordModel> list, DynamicObjectCollection adjustCollection, Long attPersonId, Date ownDate) {

		for (AttRecordModel model : list) {
			List<AttRecordTrimResult> attRecordTrimResultList = model.getAttRecordTrimResultList();
			if (CollectionUtils.isEmpty(attRecordTrimResultList)) {
				continue;
			}
			// Null results, and results without an AttRecordAdjust, produce no row; after
			// revisiondate is set, AttRecordTrimUtil.builtTrimDy fills in the rest of the row.
			attRecordTrimResultList.forEach(attRecordTrimResult -> {
				if (attRecordTrimResult != null) {
					DynamicObject adjustDyn = new DynamicObject(adjustRecord);
					AttRecordAdjust attRecordAdjust = attRecordTrimResult.getAttRecordAdjust();
					if (attRecordAdjust != null) {
						adjustDyn.set("revisiondate", ownDate);
						AttRecordTrimUtil.builtTrimDy(adjustDyn, attRecordTrimResult);
						adjustCollection.add(adjustDyn);
					}

				}
			});


		}

	}

	/**
	 * 保存裁剪结果
	 */
	private void saveAdjustRecord(DynamicObjectCollection collection) {

		adjustRecordService.save(collection);


	}

	@Override
	public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
		// An empty batch returns before any save; otherwise the collected rows are saved even if
		// no package produced any.
		if (recordAndPackageWrapperList.isEmpty())
			return;
		DynamicObjectCollection adjustCollection = new DynamicObjectCollection();
		for (RecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {
			DataPackageInfo packageInfo = recordAndPackageWrapper.getPackageInfo();
			Long attPersonId = packageInfo.getAttPersonId();
			Date ownDate = packageInfo.getOwnDate();
			setData(recordAndPackageWrapper.getList(), adjustCollection, attPersonId, ownDate);

		}
		// 保存裁剪结果
		saveAdjustRecord(adjustCollection);
	}

	@Override
	@Deprecated
	public void deleteRecoredAfterErrorDate(Long attPersionId, Date errorDate) {
		// A null filter means nothing is deleted; the added datastatus condition narrows the
		// delete, so other rows in the date range are kept.
		QFilter qFilter = StorageUtil.generalErrorDateSql(attPersionId, errorDate, "attfilebase.attperson", "revisiondate");
		if (qFilter != null) {
			qFilter.and(new QFilter("revisionhisid.datastatus", "=", "1"));
			adjustRecordService.deleteByFilter(new QFilter[]{qFilter});
		}
	}

	@Override
	public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
		QFilter qFilter = StorageUtil.generalErrorDateSql(attFileBoId, errorDate, "attfilebase", "revisiondate");
		if (qFilter != null) {
			qFilter.and(new QFilter("revisionhisid.datastatus", "=", "1"));
			adjustRecordService.deleteByFilter(new QFilter[]{qFilter});
		}
	}

	@Override
	public String getServiceReportNodeName() {
		return CalcReportConstants.ATTRECORDADJUST_STORE_TIME;
	}

	@Override
	public void doCalDataClean(List<AttSubject> attSubjects, String version) {
		QFilter[] filters = StorageUtil.transferClearQFilter(version, attSubjects, "attfilebase", "revisiondate", null);
		if (filters != null) {
			// The datastatus condition is added to each clean filter before its delete; the
			// deletes share one transaction handle, which is marked for rollback on any exception
			// and closed in finally.
			TXHandle tx = TX.required();
			try {
				for (QFilter filter : filters) {
					filter.and(new QFilter("revisionhisid.datastatus", "=", "1"));
					adjustRecordService.deleteByFilter(new QFilter[]{filter});
				}
			} catch (Exception ex) {
				tx.markRollback();
				throw ex;
			} finally {
				tx.close();
			}
		}
	}
}
