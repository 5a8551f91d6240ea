/*
 * Serves attendance item specification history: it checks the date range and hands the range query
 * to AttItemSpecUtil.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.util.AttItemSpecUtil;

public class AttItemSpecServiceImpl implements IAttItemSpecService {

    Log logger = LogFactory.getLog(AttItemSpecServiceImpl.class);

    /**
     * 获取一定日期范围内有效的考勤项目规格历史版本，
     * 日期为空时返回空列表
     */
    @Override
    public List<AttItemSpec> listValidHisVersionsInRangeDate(LocalDate fromDate, LocalDate toDate) {
        // A missing bound on either side yields an immutable empty list, so callers must not add
        // to the result.
        if (fromDate == null || toDate == null) {
            logger.debug("listValidHisVersionsInRangeDate input is null ,fromDate:{} toDate:{}", fromDate, toDate);
            return Collections.emptyList();
        }
        return AttItemSpecUtil.listValidHisVersionsInRangeDate(fromDate, toDate);
    }

}
