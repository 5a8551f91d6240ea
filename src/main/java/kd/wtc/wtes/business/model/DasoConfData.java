/*
 * Indexes time-sequenced data-source settings by business id, so callers can fetch a whole series
 * or the version valid on a given date. Instances come only from of(), which builds the map once;
 * a lookup of an unknown id falls back to TimeSeqBo.empty().
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

// 数据源配置数据
public class DasoConfData {
    /**
     * key = 业务主体标识 v=数据源配置时序业务对象
     */
    private final Map<Long, TimeSeqBo<DasoConf>> bid2SpecBo;

    private DasoConfData(Map<Long, TimeSeqBo<DasoConf>> bid2SpecBo) {
        this.bid2SpecBo = bid2SpecBo;
    }

    public TimeSeqBo<DasoConf> getByBid(long bid) {
        return bid2SpecBo.getOrDefault(bid, TimeSeqBo.empty());
    }

    public DasoConf getByBidAndDate(long bid, LocalDate inDate) {
        return getByBid(bid).getVersionByDate(inDate);
    }

    /**
     * Sizes the map to the list; if two series share a bid, the later one in the list overwrites
     * the earlier.
     */
    public static DasoConfData of(List<TimeSeqBo<DasoConf>> dasoConfssBo) {
        Map<Long, TimeSeqBo<DasoConf>> bid2SpecBo = new HashMap<>(dasoConfssBo.size());
        dasoConfssBo.forEach(bo -> bid2SpecBo.put(bo.getBid(), bo));
        return new DasoConfData(bid2SpecBo);
    }
}
