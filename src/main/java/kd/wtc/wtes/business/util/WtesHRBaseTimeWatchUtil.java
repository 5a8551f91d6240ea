/*
 * Builds an HRBaseServiceHelper through the time-watch proxy factory, labelled with the given tag
 * and constructed with the number as its single String argument.
 */
package kd.wtc.wtes.business.util;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.timewatch.TimeWatchDynamicProxyFactory;

/**
 * hbp考勤组件性能监控工具类
 */
public class WtesHRBaseTimeWatchUtil {

    public static HRBaseServiceHelper create(String tag, String number) {
        return TimeWatchDynamicProxyFactory.getInstance().createProxy(tag,
                HRBaseServiceHelper.class,
                new Class<?>[] { String.class }, new Object[] { number });
    }

}
