// Stand-in for the Cosmic SDK interface AttItemSpecExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attitem;

import java.util.List;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;
import kd.sdk.wtc.wtes.business.tie.model.common.DataAttributeExtendable;

public interface AttItemSpecExt extends TimeSeqVersionExt, DataAttributeExtendable {
    String dataType();
    String itemType();
    String unit();
    int dataAccuracy();
    String precisionTail();
    String getTransferType();
    long lastTermItemBid();
    long lastYearItemBid();
    boolean combo();
    List<Long> comboItemBids();
    boolean salaryItem();
    boolean originalItem();
    boolean persistence();
    Object getInstance();
}
