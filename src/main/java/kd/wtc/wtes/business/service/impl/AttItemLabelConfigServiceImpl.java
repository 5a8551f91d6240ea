/*
 * Lists the attendance item label configuration versions valid within a date range. It returns an
 * empty list when either bound is null and otherwise delegates to AttItemLabelUtil.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.model.rlra.AttItemLabelConfigEntity;
import kd.wtc.wtes.business.service.IAttItemLabelConfigService;
import kd.wtc.wtes.business.util.AttItemLabelUtil;

public class AttItemLabelConfigServiceImpl implements IAttItemLabelConfigService {


  Log logger = LogFactory.getLog(AttItemLabelConfigServiceImpl.class);


  @Override
  public List<AttItemLabelConfigEntity> listValidHisVersionsInRangeDate(LocalDate fromDate, LocalDate toDate) {
    // Only the two dates are validated here. The empty result is immutable, so callers must not
    // add to the list returned on this path.
    if (fromDate == null || toDate == null) {
      logger.debug("listValidHisVersionsInRangeDate_input_is_null ,fromDate:{} toDate:{}", fromDate, toDate);
      return Collections.emptyList();
    }
    List<AttItemLabelConfigEntity> attItemLabelConfigEntityList = AttItemLabelUtil.listValidVersionAttItemLabelInRangeDate(fromDate, toDate);
    return attItemLabelConfigEntityList;
  }
}
