// Stand-in for the Cosmic SDK view of one quota initialiser's request (persons, date range, the quota request).
package kd.sdk.wtc.wtes.business.qte.init;

import java.time.LocalDate;
import java.util.List;

import kd.sdk.wtc.wtes.business.qte.QteRequest;

public class QteParamInitRequest {

    public QteParamInitRequest(List<Long> attPersonIds, LocalDate startDate, LocalDate endDate, QteRequest request) {
    }

}
