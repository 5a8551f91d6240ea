/*
 * Returns the attendance bill time buckets for the request's persons and date range by delegating
 * to AttBillTimeBucketUtil, after checking the input first.
 */
package kd.wtc.wtes.business.service;

import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.util.AttBillTimeBucketUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttBillTimeBucketServiceImpl implements IAttBillTimeBucketService {

    Log logger = LogFactory.getLog(AttBillTimeBucketServiceImpl.class);

    @Override
    public List<AttBillTimeBucket> listByAttPersonIdAndRangeDate(InitParam initRequest, ShiftTable shiftTable) {
        // An empty person id list, a null start or end date, or a null shift table each returns an
        // immutable empty list at once. The util is therefore reached only with complete input.
        if (CollectionUtils.isEmpty(initRequest.getAttPersonIds()) || initRequest.getStartDate() == null || initRequest.getEndDate() == null || shiftTable == null) {
            logger.debug("listByAttPersonIdAndRangeDate input is null ");
            return Collections.emptyList();
        }
        return AttBillTimeBucketUtil.listByAttPersonIdAndRangeDate(initRequest, shiftTable);
    }

}
