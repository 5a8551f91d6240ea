package kd.wtc.wtes.business.core.init;

import kd.wtc.wtes.common.lang.NotNull;

/**
 * description: 初始化相应参数的类
 */
public interface TieParamInitializer {

    /**
     * 初始化参数
     *
     * @param param 请求参数的载体
     * @return 初始化结果
     */
    InitParamResult init(InitParam param) throws TieParamInitException;


    /**
     * 规则参数分类
     *
     * @return 分类
     */
    @NotNull
    String category();
}
