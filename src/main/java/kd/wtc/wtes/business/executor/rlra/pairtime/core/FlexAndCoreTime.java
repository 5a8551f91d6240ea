/*
 * Inherits all of NonFlexAndNormalPunchCard's split-point building for the flexible-plus-core-time
 * case, overriding nothing.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * description: 弹性&核心时间场景
 **/
public class FlexAndCoreTime extends NonFlexAndNormalPunchCard {

    private static final Log logger = LogFactory.getLog(FlexAndCoreTime.class);


}
