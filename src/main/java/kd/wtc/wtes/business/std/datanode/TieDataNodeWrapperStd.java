/*
 * Converts between core nodes and their standard wrappers in both directions, keeping the input
 * order. The kind of wrapper is chosen by the type of each core's data.
 */
package kd.wtc.wtes.business.std.datanode;

import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.datanode.ITieTraceable;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.common.lang.WtesException;

public class TieDataNodeWrapperStd implements TieDataNodeWrapper<TieDataNodeStd> {
    @Override
    public List<TieDataNodeStd> wrap(List<TieDataNodeCore<TieDataNodeStd>> tieDataNodeCores) {
        return tieDataNodeCores.stream().map(dataNodeCore -> {
            ITieTraceable<TieDataNodeStd> data = dataNodeCore.getData();
            // Checked in order: data that is both IAttItemValue and ITimeBucket becomes
            // AttItemValueStd, and data that is neither stops the whole conversion with
            // WtesException.
            if (data instanceof IAttItemValue) {
                return new AttItemValueStd(dataNodeCore);
            } else if (data instanceof ITimeBucket) {
                return new TimeBucketStd(dataNodeCore);
            }
            throw new WtesException("Unsupported data node type");
        }).collect(Collectors.toList());
    }

    @Override
    public List<TieDataNodeCore<TieDataNodeStd>> unwrap(List<TieDataNodeStd> dataNodes) {
        // Gives back the original core objects, so wrap followed by unwrap returns the same cores.
        return dataNodes.stream().map(TieDataNodeStd::unwrap).collect(Collectors.toList());
    }
}
