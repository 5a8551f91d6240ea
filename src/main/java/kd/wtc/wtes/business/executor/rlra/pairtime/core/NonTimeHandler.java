/*
 * Contract for handling a bill without a time range against a list of card points.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.util.List;

import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

/**
 * description: 非计时单据处理器
 **/
public interface NonTimeHandler {

    void dealNonTimeBill(List<AbstractCardPoint> cardPointList, AttBillTimeBucket bill);

}
