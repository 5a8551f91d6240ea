package kd.wtc.wtes.business.executor.timeaffiliation.util;

/**
 * <h1> 时段相关的工具 </h1>
 */
public class TimeBucketUtils {

    private TimeBucketUtils(){

    }
}
