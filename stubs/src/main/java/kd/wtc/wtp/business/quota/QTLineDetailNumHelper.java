// Stand-in for the WTC quota module's detail-number helper (kd.wtc.wtp.business.quota): the number shown for a quota
// line detail in messages is its business id (boid) as text.
package kd.wtc.wtp.business.quota;

public class QTLineDetailNumHelper {

    public static String convertNum(long bid) {
        return String.valueOf(bid);
    }
}
