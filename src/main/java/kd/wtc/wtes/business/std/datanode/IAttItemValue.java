package kd.wtc.wtes.business.std.datanode;

import kd.wtc.wtes.business.model.AttItemInstance;

/**
 * @description 考勤项目值的标准接口定义
 */
public interface IAttItemValue extends ITieDataNodeExt<TieDataNodeStd> {

    /**
     * 获取考勤项目对应的考勤项目实例
     */
    AttItemInstance getAttItemInstance();
}
