// Stand-in for the Cosmic SDK interface OtDeductSubTimeItemExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.otcal;

import java.math.BigDecimal;

public interface OtDeductSubTimeItemExt {
    BigDecimal getSatisfyHours();
    BigDecimal getDeductHours();
}
