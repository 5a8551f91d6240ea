package kd.wtc.wtes.common.util;

/**
 * 标签：由键和可选的值组成，用于给数据节点、考勤项目实例打标记
 */
public interface ILabel {

    /**
     * 标签键
     */
    String getKey();

    /**
     * 标签值，可能为 null
     */
    String getValue();
}
