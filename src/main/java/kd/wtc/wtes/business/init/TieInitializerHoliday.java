/*
 * Supplies the HOLIDAY_MAP entry: init always returns a successful result holding a new, empty
 * Map<Long, Holiday> with no data loaded, and the no-argument constructor does nothing.
 */
package kd.wtc.wtes.business.init;

import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.timeaffiliation.model.Holiday;

/**
 * @Description 节假日初始化
 */
public class TieInitializerHoliday implements TieParamInitializer {
    public TieInitializerHoliday(){
    }

    @Override
    public InitParamResult init(InitParam initRequest) {
        Map<Long, Holiday> allHoliday = new HashMap<>();
        return InitParamResult.success(allHoliday);
    }

    @Override
    public String category() {
        return "HOLIDAY_MAP";
    }
}
