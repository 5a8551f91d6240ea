package kd.wtc.wtes.business.service;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.storage.RecordAndPackageWrapper;

public interface IDataPackageStoreService {

    /**
     * 分别存储一批记录和计算包
     * @param recordAndPackageWrappers
     */
    void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrappers);

    /**
     * 删除考勤记录计算
     * @param attPersonId
     * @param errorDate
     */
    @Deprecated
    void deleteRecoredAfterErrorDate(Long attPersonId, Date errorDate);

    /**
     * 根据考勤档案BoId删除错误日期之后的记录
     * @param attFileBoId
     * @param errorDate
     */
    void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId,Date errorDate);

    String getServiceReportNodeName();

    /**
     * 清理汇总作业数据
     *
     * @param aggProjectSubjectList 考勤项目集合
     * @param aggType 汇总类型
     */
    public void doCalDataClean(List<AttSubject> aggProjectSubjectList, String aggType);
}
