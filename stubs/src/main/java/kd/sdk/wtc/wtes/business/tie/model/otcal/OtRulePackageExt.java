// Stand-in for the Cosmic SDK interface OtRulePackageExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.otcal;

import java.util.List;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface OtRulePackageExt extends TimeSeqVersionExt {
    List<OtRuleCalConfigExt> getOtRuleCalConfigList();
}
