/*
 * Loads every time-cut record of the wtp_timecut entity and converts each one into a TimeCut model
 * keyed by record id, returned as the TIME_CUT result; the request does not narrow the query.
 */
package kd.wtc.wtes.business.init;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.rlotcal.OtCalcHelper;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;

/***
 * @Description  时段切割初始化
 **/
public class TieInitializerTimecut implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        HRBaseServiceHelper timeCutHelper = new HRBaseServiceHelper("wtp_timecut");
        // An empty filter array places no condition, so every record of the entity is loaded.
        DynamicObject[] timecutDyms = timeCutHelper.loadDynamicObjectArray(new QFilter[0]);
        // Grouping by the id field collapses any repeated rows for one id into a single map entry.
        Map<Long, List<DynamicObject>> timecutDyMap = Arrays.stream(timecutDyms).collect(Collectors.groupingBy(info -> info.getLong("id")));

        Map<Long, TimeCut> res = Maps.newHashMapWithExpectedSize(timecutDyMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry: timecutDyMap.entrySet()) {
            // Only the first record of each id group is converted by OtCalcHelper.getTimeCut;
            // groupingBy creates a group only for rows that exist, so get(0) always finds one.
            res.put(entry.getKey(), OtCalcHelper.getTimeCut(entry.getValue().get(0)));
        }
        return InitParamResult.success(res);
    }

    @Override
    public String category() {
        return "TIME_CUT";
    }
}
