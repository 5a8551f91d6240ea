// Stand-in for the Cosmic SDK interface AfterExecDailyChainParam: the parameters of a calculation step handed to extensions.
package kd.sdk.wtc.wtes.business.tie.exexutor.common;

import java.util.List;
import java.util.Map;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;

public interface AfterExecDailyChainParam {
    List<TimeBucketExt> getRawTimeBucket();
    Map<Long, AttItemInstanceExt> getCurStageInstanceMap();
    Map<Long, AttItemInstanceExt> getCurChainInstanceMap();
    String getAttItemResolveMode();
}
