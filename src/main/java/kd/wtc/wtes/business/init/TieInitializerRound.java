/*
 * Loads every rounding rule through RoundServiceImpl and returns the map, keyed by a Long id, as
 * the successful ROUND_SPEC result; the request is not read, so every batch gets the full rule
 * set.
 */
package kd.wtc.wtes.business.init;

import java.util.Map;

import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.service.IRoundService;
import kd.wtc.wtes.business.service.RoundServiceImpl;

/**
 * 取整初始化实现
 *
 */
public class TieInitializerRound implements TieParamInitializer {


    @Override
    public InitParamResult init(InitParam initRequest) {

        IRoundService iRoundService = new RoundServiceImpl();
        Map<Long, RoundWrapper> roundWrapperMap = iRoundService.queryAllRoundRule();
        return InitParamResult.success(roundWrapperMap);
    }

    @Override
    public String category() {
        return "ROUND_SPEC";
    }
}
