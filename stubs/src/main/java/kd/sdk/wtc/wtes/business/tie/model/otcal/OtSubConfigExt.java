// Stand-in for the Cosmic SDK interface OtSubConfigExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.otcal;

import java.math.BigDecimal;
import java.util.List;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface OtSubConfigExt extends TimeSeqVersionExt {
    String getSubType();
    BigDecimal getFixTimes();
    String getSelectSub();
    BigDecimal getDesTimes();
    List<OtSubTimeItemExt> getOtSubTimeItemList();
    List<OtDeductSubTimeItemExt> getOtDeductSubTimeItemList();
}
