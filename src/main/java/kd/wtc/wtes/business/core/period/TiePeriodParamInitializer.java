package kd.wtc.wtes.business.core.period;

import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * description: 初始化相应参数的类
 */
public interface TiePeriodParamInitializer {

    /**
     * 初始化参数
     *
     * @param periodParam 请求参数的载体
     * @return 初始化结果
     */
    InitParamResult init(InitPeriodParam periodParam) throws TieParamInitException;


    /**
     * 规则参数分类
     *
     * @return 分类
     */
    @NotNull
    String category();
}
