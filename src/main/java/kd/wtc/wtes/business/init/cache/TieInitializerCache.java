package kd.wtc.wtes.business.init.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据初始化器缓存配置
 */
public class TieInitializerCache {


    /**
     * 250从考勤档案初始化 TIE算法输入的合并配置
     */
    public static final Map<String, Object> CONFIGMIXMAP = new ConcurrentHashMap<>(4);

    /**
     * 110考勤项目初始化 TIE算法输入的 轮次信息缓存
     */
    public static final Map<String, Object> ROUNDMAP  = new ConcurrentHashMap<>(2);

    /**
     * 事件计量数据缓存
     */
    public static final Map<String, Object> COUNTMSGMAP = new ConcurrentHashMap<>(2);

}
