/*
 * Inherits everything from FlexAndCoreTime except adding core-time card points, which becomes a
 * no-op.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.util.List;

import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

/**
 * description: 弹性&非核心时间场景
 **/
public class FlexAndNonCoreTime extends FlexAndCoreTime {

    /**
     * Empty override leaves cardPointList unchanged for any shiftSpec.
     */
    protected void addCoreTimeCardPoint(List<AbstractCardPoint> cardPointList, RawPara shiftSpec) {
        // 非核心时间不添加打卡点
    }
}
