// Stand-in for the Cosmic SDK interface QteContextExt: the calculation context as seen by extensions.
package kd.sdk.wtc.wtes.business.qte;

import java.time.LocalDate;
import java.util.Map;

public interface QteContextExt {
    LocalDate getCalculateDate();
    long getAttPersonId();
    long getAttFileBoId();
    Map<String, Object> getInitMap();
    Object getExtInItData();
}
