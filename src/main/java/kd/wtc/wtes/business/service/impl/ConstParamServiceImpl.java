/*
 * Reads constant parameters valid in a date range and turns each loaded version into a ConstParam
 * carrying its type and value. The flow matches AttStatusConfigServiceImpl: a null date or an
 * empty load gives an empty list, and otherwise each cached row is converted starting from its
 * time-sequence base.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtes.business.model.ConstParam;
import kd.wtc.wtes.business.service.IConstParamService;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 常量参数（时限参数因子）
 */
public class ConstParamServiceImpl implements IConstParamService {

    private static final Log logger = LogFactory.getLog(ConstParamServiceImpl.class);

    private static final String ENTITY_NAME = "wtbd_constparam";

    /**
     * paramtype and paramvalue are the only fields read directly below; the rest of the list is
     * requested alongside them.
     */
    private static final String PROPERTIES_QUERY = "id,boid,number,bsed,bsled,paramtype,paramvalue";

    @Override
    public List<ConstParam> listValidHisVersionsInRangeDate(LocalDate startDate, LocalDate endDate) {
        // If either end is null, the method logs at debug level and returns an immutable empty
        // list.
        if (startDate == null || endDate == null) {
            logger.debug("listValidHisVersionsInRangeDate_input_is_null ,startDate:{} endDate:{}", startDate, endDate);
            return Collections.emptyList();
        }
        // Uses the same range-filter helper as the other versioned lookups.
        Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.loadFromCache(ENTITY_NAME,
                PROPERTIES_QUERY, TimeSeqEntityGenerateUtils.getQueryCondition(startDate, endDate));
        if (dynamicObjectsMap == null || dynamicObjectsMap.isEmpty()) {
            return Collections.emptyList();
        }
        // Type and value are kept as raw strings, with no parsing by paramtype, and the builder's
        // result is cast to ConstParam.
        return dynamicObjectsMap.values().stream()
                .map(dy -> (ConstParam) ConstParam.withTimeSeq(TimeSeqEntityGenerateUtils.getTimeSeqEntity(dy))
                        .type(dy.getString("paramtype"))
                        .value(dy.getString("paramvalue"))
                        .build())
                .collect(Collectors.toList());
    }
}
