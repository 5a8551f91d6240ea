package kd.wtc.wtes.business.storage;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * description: 保存或更新考勤记录存储顶层接口
 */
public interface AttRecordSaveService {
    /**
     * 保存或更新存储数据
     * @param updateCollection 变更的集合
     * @param personId 员工id
     * @param startDate 开始时间
     */
    void saveRecored( DynamicObjectCollection updateCollection, long personId, Date startDate);

    /**
     * 更新存储数据
     *
     * @param updateCollection 变更的集合
     */
    void saveRecoredHis(DynamicObjectCollection updateCollection);
}
