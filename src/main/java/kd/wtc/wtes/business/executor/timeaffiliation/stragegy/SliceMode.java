package kd.wtc.wtes.business.executor.timeaffiliation.stragegy;

/**
 * <p>
 *     切割模式
 */
public enum SliceMode {

    // 切割模式，无
    NO,

    // 切割模式，强制切割
    FORCE,

    // 如果有详情，就跟随不切
    JUST_CUR_DATE


}
