/*
 * Loads every shift period record through the cached business-data service and turns each into a
 * ShiftPeriod model, returning the list as a successful init result under the SHIFT_PERIOD
 * category; any failure while loading or converting is rethrown as a TieParamInitException.
 */
package kd.wtc.wtes.business.init;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.base.ShiftPeriod;

/**
 * 班次时段的初始化器
 */
public class ShiftPeriodInitializer implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        List<ShiftPeriod> result;
        try {
            String shiftperiodEntity = "wtbd_shiftperiod";
            // No filter conditions are passed, and only id, number and name are selected, so the
            // mapping below can read only these fields.
            Map<Object, DynamicObject> leafDyMap = BusinessDataServiceHelper.loadFromCache(shiftperiodEntity,
                "id,number,name", new QFilter[]{});

            // The map keys are dropped and each value becomes one ShiftPeriod; the name is cast to
            // OrmLocaleValue, the multilingual name.
            result = leafDyMap.values().stream().map(obj -> new ShiftPeriod()
                    .setName((OrmLocaleValue) obj.get("name"))
                    .setId(obj.getLong("id"))
                    .setNumber(obj.getString("number"))).collect(Collectors.toList());
        } catch (Exception exception) {
            // Catching Exception turns a failed load, a bad cast or a missing field into this
            // single error with code "500", keeping the original as cause.
            throw new TieParamInitException(new ErrorCode("500", ResManager.loadKDString("班次时段初始化失败。", "ShiftPeriodInitializer_0", "wtc-wtes-business", new Object[0])),
                exception);
        }
        // When no records exist, this still returns success with an empty list.
        return InitParamResult.success(result);
    }

    @Override
    public String category() {
        return "SHIFT_PERIOD";
    }
}
