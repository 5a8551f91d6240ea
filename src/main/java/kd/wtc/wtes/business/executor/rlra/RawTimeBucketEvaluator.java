/*
 * Builds the raw time buckets for a run entirely from the context through RawTimeUtils.rawTimeCal
 * and returns them as a success result, without reading any input nodes.
 */
package kd.wtc.wtes.business.executor.rlra;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.executor.rlra.pairtime.core.RawTimeBucketService;
import kd.wtc.wtes.business.executor.rlra.util.RawTimeUtils;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;

/**
 * 原始时间桶评估器
 *
 */
public class RawTimeBucketEvaluator implements TieEvaluatorStd {
    private static final Log logger = LogFactory.getLog(RawTimeBucketEvaluator.class);
    private static final RawTimeBucketService RAW_TIME_BUCKET_CALCULATOR = new RawTimeBucketService();
    private static final int DUTY_DATE_RADIUS = 1;//班次日期左右延展1天范围，第一步：获取排班结果延展
    private static final int SHIFT_DATES = 3;//班次涵盖了3个自然日，第二步：自然分散天，N+1 N N-1 只要在非休息日都保留丢到时间桶中
    private static final String CONTEXT_SHIFT_TIME_BUCKETS = "contextShiftTimeBuckets";

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Passing null is harmless here because the two-argument form never reads its data nodes.
        return doEvaluate(context, null);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // Any nodes passed in are ignored, so callers that supply nodes get the same buckets as
        // callers that pass null.
        List<TimeBucket> timeBucketList = RawTimeUtils.rawTimeCal(context);
        return TieDataResultStd.success(timeBucketList);
    }

}
