/*
 * Registers, under category "LOGIC_CARD", an initializer whose init builds a LogicCardData, which
 * runs all card queries, and returns it as a successful result.
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

/**
 * 逻辑卡数据缓存至内存当中
 */
public class LogicCardDataInitializer implements TieParamInitializer {
    @Override
    public InitParamResult init(InitParam initRequest) {
        return InitParamResult.success(new LogicCardData(initRequest));
    }

    @Override
    public String category() {
        return "LOGIC_CARD";
    }
}
