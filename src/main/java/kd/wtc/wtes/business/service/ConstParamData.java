/*
 * Indexes time-sequenced ConstParam objects by bid, so callers can fetch a whole sequence or the
 * version in force on a date. The static factory builds the map once. A lookup for an unknown bid
 * gets TimeSeqBo.empty() rather than null.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.ConstParam;

/**
 *
 * @Description lookup数据 封装
 */
public class ConstParamData {

  private Map<Long, TimeSeqBo<ConstParam>> bid2SpecBo;

  private ConstParamData(){}

  public static ConstParamData of(List<TimeSeqBo<ConstParam>> constParamList){
    ConstParamData btbData = new ConstParamData();
    Map<Long, TimeSeqBo<ConstParam>> bid2SpecBo = Maps.newHashMapWithExpectedSize(16);
    // If two entries share a bid, the later one in list order replaces the earlier one.
    constParamList.forEach(bo -> bid2SpecBo.put(bo.getBid(), bo));
    btbData.bid2SpecBo = bid2SpecBo;
    return btbData;
  }

  public TimeSeqBo<ConstParam> getByBid(long bid){
    return bid2SpecBo.getOrDefault(bid, TimeSeqBo.empty());
  }

  public ConstParam getByBidAndDate(long bid,LocalDate inDate) {
      return getByBid(bid).getVersionByDate(inDate);
  }

  public Map<Long, TimeSeqBo<ConstParam>> getBid2SpecBo() {
    return bid2SpecBo;
  }
}
