// Stand-in for the Cosmic SDK interface LogicCardExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.card;

import java.time.LocalDateTime;
import kd.sdk.wtc.wtes.business.tie.model.common.DataAttributeExtendable;

public interface LogicCardExt extends DataAttributeExtendable {
    long getAttPersonId();
    LocalDateTime getEffectiveCardPoint();
    LocalDateTime getCardPointSupposed();
    Long getTimeZoneId();
    int getTimeDiff();
}
