/*
 * Lists the punch-card point versions valid within a date range by delegating to CardPointUtil,
 * with a guard for missing dates.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEntity;
import kd.wtc.wtes.business.service.IPunchCardTagService;
import kd.wtc.wtes.business.util.CardPointUtil;

/**
 * 打卡特征
 */
public class PunchCardTagServiceImpl implements IPunchCardTagService {

    Log logger = LogFactory.getLog(PunchCardTagServiceImpl.class);

    @Override
    public List<PunchCardTagEntity> listValidHisVersionsInRangeDate(LocalDate fromDate, LocalDate toDate) {
        // If either bound is null, the call logs at debug level and returns an empty list
        // (Collections.emptyList, which cannot be modified) without querying.
        if (null == fromDate || null == toDate) {
            logger.debug("listValidHisVersionsInRangeDate_input_is_null ,fromDate:{} toDate:{}", fromDate, toDate);
            return Collections.emptyList();
        }
        return CardPointUtil.listValidHisVersionsCardPointInRangeDate(fromDate, toDate);
    }
}
