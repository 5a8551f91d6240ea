package kd.wtc.wtes.business.service;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 逻辑卡查询服务接口
 */
public interface ILogicCardQueryService {

    /**
     * 一次打卡查询
     *
     * @param attPersonIds   员工考勤档案ID集合
     * @param checkBeginDate 有效打卡点查询开始时间
     * @param checkEndDate   有效打卡点查询结束时间
     * @param extKeys        enti/wtpm_tje_logiccard 逻辑卡业务模型扩展字段ID
     * @return DynamicObject[]
     */
    DynamicObject[] queryEffectiveOnceCard(List<Long> attPersonIds, Date checkBeginDate, Date checkEndDate, Set<String> extKeys);


    /**
     * 连续打卡查询
     *
     * @param attPersonIds   员工考勤档案ID集合
     * @param checkBeginDate 有效打卡点查询开始时间
     * @param checkEndDate   有效打卡点查询结束时间
     * @param extKeys        enti/wtpm_tlge_logiccard 逻辑卡业务模型扩展字段ID
     * @return DynamicObject[]
     */
    DynamicObject[] queryEffectiveMutiCard(List<Long> attPersonIds, Date checkBeginDate, Date checkEndDate, Set<String> extKeys);
}
