/*
 * Takes the data nodes produced by the previous step and passes them through RawTimeBucket.sorted
 * to get the time buckets. Those buckets and the context go to AttendItemUtils.attendItemCalStd,
 * and its list is returned as a success result.
 */
package kd.wtc.wtes.business.executor.rlra;

import java.util.List;

import kd.wtc.wtes.business.executor.rlra.util.AttendItemUtils;
import kd.wtc.wtes.business.model.RawTimeBucket;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

public class AttendanceItemMapping implements TieEvaluatorStd {

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // The one-argument form reads its input from the context, so it needs the previous
        // executor's nodes to be there already.
        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        List<TimeBucketStd> timeBucketList = RawTimeBucket.sorted(dataNodes).getTimeBuckets();

        List<TimeBucket> result = AttendItemUtils.attendItemCalStd(context, timeBucketList);

        return TieDataResultStd.success(result);
    }

}
