/*
 * Id service that hands every request to the platform's IDService.
 */
package kd.wtc.wtes.business.core.chain;

import kd.bos.id.IDService;

public class TieIdServiceDefault implements TieIdService {
    @Override
    public long genLongId() {
        return IDService.get().genLongId();
    }

    @Override
    public long[] genLongIds(int count) {
        // A count of zero is rejected as well as negative counts, before the platform is called.
        if (count <= 0) {
            throw new IllegalArgumentException("count less than zero");
        }
        return IDService.get().genLongIds(count);
    }
}
