package kd.wtc.wtes.business.wtteinfo;

import java.util.List;
import java.util.Map;

import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 状态信息查询接口
 *
 */
public interface WtteInfoQueryService {

    /**
     * 查询考勤档案及对应的状态信息
     *
     * @param attFileBoIds 考勤档案业务主键
     * @return 状态信息
     */
    Map<Long,List<AttStateInfoBO>> queryAttStatusByAttBoId(List<Long> attFileBoIds);
}
