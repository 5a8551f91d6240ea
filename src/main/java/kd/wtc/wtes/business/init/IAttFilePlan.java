package kd.wtc.wtes.business.init;

import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.core.init.InitParam;

/**
 * 员工排班档案序列查询接口。
 */
public interface IAttFilePlan {

    /**
     * 根据员工获取排班档案序列
     *
     * @param attPersonIds 人员Ids
     * @param initValue    初始化参数
     * @return 员工排班信息序列。
     */
    Map<Long, ? extends TimeSeqBo<? extends TimeSeqVersion>> getAttFilePlanSeq(final Set<Long> attPersonIds, InitParam initValue);

}
