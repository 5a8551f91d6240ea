/*
 * Turns the increase/decrease attendance items of each calculated data package into
 * wtdtd_attincrdecr records, and deletes those records for recalculation or cleanup. storeBatch
 * walks the packages, and buildInfo drops zero instances, groups the rest by item bid and builds
 * one record per group. setRecordModelValue sums each group's amounts, and getValueLong and scale
 * then convert the sums into the unit and accuracy that the item spec asks for. All reads and
 * writes go through the shared static SERVICE_HELPER bound to that entity.
 */
package kd.wtc.wtes.business.storage;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;

public class AttIncrDecrServiceImpl implements IDataPackageStoreService {
    private static HRBaseServiceHelper SERVICE_HELPER = WtesHRBaseTimeWatchUtil.create(AttIncrDecrServiceImpl.class.getName() + "." + "wtdtd_attincrdecr", "wtdtd_attincrdecr");
    /**
     * Records from every package are collected into one collection and saved in a single call,
     * only when at least one record was built, so a batch whose packages are all empty or all zero
     * writes nothing.
     */
    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
        DynamicObjectCollection recordList = new DynamicObjectCollection();
        for (RecordAndPackageWrapper recordAndPackageWrapper : recordAndPackageWrapperList) {
            DataPackageInfo packageInfo = recordAndPackageWrapper.getPackageInfo();
            buildInfo(packageInfo, recordList);
        }
        if(WTCCollections.isNotEmpty(recordList)){
            SERVICE_HELPER.save(recordList);
        }
    }

    private void buildInfo(DataPackageInfo packageInfo, DynamicObjectCollection recordList) {
        List<AttItemInstance> incrDecrList = packageInfo.getIncrDecrItem();
        if(WTCCollections.isEmpty(incrDecrList)){
            return;
        }
        // Keeps an instance if its second amount is nonzero or its item value is non-null and
        // nonzero; e.g. seconds 0 with item value null is dropped, while seconds 0 with item value
        // 2 is kept.
        List<AttItemInstance> filterZeroList = incrDecrList.stream()
                .filter(this::filterZero)
                .collect(Collectors.toList());

        if(WTCCollections.isEmpty(filterZeroList)){
            return;
        }
        // Grouping by bid gives one record per item per package, so several instances of the same
        // item on the same day are merged and their amounts summed.
        Map<Long, List<AttItemInstance>> itemMap = filterZeroList.stream().collect(Collectors.groupingBy(instance -> instance.getAttItemSpec().getBid()));

        for (Map.Entry<Long, List<AttItemInstance>> entry : itemMap.entrySet()) {
            Long attItemId = entry.getKey();
            List<AttItemInstance> attItem = entry.getValue();
            DynamicObject attIncrDecr = BusinessDataServiceHelper.newDynamicObject("wtdtd_attincrdecr");
            attIncrDecr.set("attfileid", packageInfo.getAttFileid());
            attIncrDecr.set("attfilevid", packageInfo.getAttFileVid());
            attIncrDecr.set("personid", packageInfo.getAttPersonId());
            attIncrDecr.set("owndate", packageInfo.getOwnDate());
            attIncrDecr.set("attitemid", attItemId);
            // The version id comes only from the first instance of the group; the other instances'
            // versions are not read.
            attIncrDecr.set("attitemvid", attItem.get(0).getAttItemSpec().getTimeSeqInfo().getVid());
            attIncrDecr.set("creator", packageInfo.getCalculatorId());
            attIncrDecr.set("createtime", packageInfo.getCalculateDate());
            setRecordModelValue(attItem, attIncrDecr);
            recordList.add(attIncrDecr);
        }
    }

    /**
     * 计算项中，次数和总时长都是 0 则过滤掉
     */
    private boolean filterZero(AttItemInstance attItemInstance){
        return BigDecimal.ZERO.compareTo(attItemInstance.getSecondDecimal()) != 0 ||
                    (null != attItemInstance.getItemValue() && BigDecimal.ZERO.compareTo(attItemInstance.getItemValue()) != 0);
    }

    @Override
    public void deleteRecoredAfterErrorDate(Long attPersionId, Date errorDate) {
        // When generalErrorDateSql returns null, no delete runs.
        QFilter qFilter = StorageUtil.generalErrorDateSql(attPersionId, errorDate, "personid", "owndate");
        if (qFilter != null) {
            SERVICE_HELPER.deleteByFilter(new QFilter[]{qFilter});
        }
    }

    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
        // Works like the per-person delete, but matches on attfileid instead of personid.
        QFilter qFilter = StorageUtil.generalErrorDateSql(attFileBoId, errorDate, "attfileid", "owndate");
        if (qFilter != null) {
            SERVICE_HELPER.deleteByFilter(new QFilter[]{qFilter});
        }
    }


    @Override
    public String getServiceReportNodeName(){
        return "AttIncrDecrServiceImpl";
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        QFilter[] filters = StorageUtil.transferClearQFilter(version, attSubjects, "attfileid", "owndate", null);
        if (null != filters) {
            // All filter deletes share one transaction handle: any exception marks it for rollback
            // before it is rethrown, and the handle is closed in finally on every path.
            TXHandle tx = TX.required();
            try {
                for (QFilter filter : filters) {
                    SERVICE_HELPER.deleteByFilter(new QFilter[]{filter});
                }
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            } finally {
                tx.close();
            }
        }
    }


    private void setRecordModelValue(List<AttItemInstance> instances, DynamicObject attIncrDecr) {
        AttItemSpec attItemSpec = instances.get(0).getAttItemSpec();
        DataType dataType = attItemSpec.getDataType();
        BigDecimal value = BigDecimal.ZERO;
        BigDecimal valueSecond = BigDecimal.ZERO;
        // Only DURATION and TIMES fill in amounts; any other data type leaves both at zero. TIMES
        // sums the item values into value and leaves valueSecond at zero.
        switch (dataType) {
            //时长型
            case DURATION:
                value = instances.stream().map(AttItemInstance::getDay).reduce(BigDecimal.ZERO, BigDecimal::add);
                valueSecond = instances.stream().map(AttItemInstance::getSecondDecimal).reduce(BigDecimal.ZERO, BigDecimal::add);
                break;
            //次数型统计次数
            case TIMES:
                value = instances.stream().map(AttItemInstance::getItemValue).reduce(BigDecimal.ZERO, BigDecimal::add);
                break;
            default:
                break;
        }

        attIncrDecr.set("value", value);
        attIncrDecr.set("valuesecond", valueSecond);
		//根据计算项设置的单位和精度换算
		BigDecimal valueLong = getValueLong(value, valueSecond, attItemSpec);
		attIncrDecr.set("valuelong", valueLong);
        attIncrDecr.set("valuestring", valueLong.toPlainString());
    }

    /**
     * 根据单位、精度和dataType计算valuelong
     * @return valueLong
     */
    private BigDecimal getValueLong(BigDecimal value, BigDecimal valueSecond, AttItemSpec attItemSpec) {
        String dataType = attItemSpec.getDataType().code;
        String unit = attItemSpec.getUnit();
        int dataAccuracy = attItemSpec.getDataAccuracy();
        String precisionTail = attItemSpec.getPrecisionTail();
        BigDecimal valueLong = BigDecimal.ZERO;
        // Code "1" uses the unit: day scales the day sum, hour and minute divide the seconds by
        // 3600 or 60, and second copies the seconds without rounding. Example: valueSecond 5400,
        // unit hour and accuracy 2 give 5400/3600 = 1.50. Any other unit leaves zero.
        if(HRStringUtils.equals(dataType, "1")){
            switch (unit){
                case "day":
                    valueLong = scale(value, dataAccuracy, 1, precisionTail);
                    break;
                case "hour":
                    valueLong = scale(valueSecond, dataAccuracy, 3600, precisionTail);
                    break;
                case "minute":
                    valueLong = scale(valueSecond, dataAccuracy, 60, precisionTail);
                    break;
                case "second":
                    valueLong = valueSecond;
                    break;
                default:
                    break;
            }
        } else if(HRStringUtils.equals(dataType, "0")){
            if(HRStringUtils.equals(unit, "time")){
                if(null == value){
                    return valueLong;
                }
                valueLong = scale(value, dataAccuracy, 1, precisionTail);
            }
        }
        return valueLong;
    }

    private BigDecimal scale(BigDecimal value, int dataAccuracy, int scale, String precisionTail) {
        // Rounding defaults to half-up; tail "3" rounds away from zero and tail "2" truncates.
        // With 5000 seconds, unit hour and accuracy 2, the quotient 1.3888… becomes 1.39 under
        // half-up or away-from-zero and 1.38 under truncation.
        int precision = BigDecimal.ROUND_HALF_UP;
        switch(precisionTail){
            case "3":
                precision = BigDecimal.ROUND_UP;
                break;
            case "2":
                precision = BigDecimal.ROUND_DOWN;
                break;
            default:
                break;
        }
        // Passing an explicit scale and rounding mode avoids an ArithmeticException on
        // non-terminating quotients such as 1/3600.
        return value.divide(new BigDecimal(scale), dataAccuracy, precision);
    }
}
