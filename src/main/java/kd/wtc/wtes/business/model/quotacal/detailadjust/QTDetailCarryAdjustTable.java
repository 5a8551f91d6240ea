/*
 * Holds carry adjustments grouped by attFileBoid and hands out the list for one id.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QTDetailCarryAdjustTable implements Serializable {
    private static final long serialVersionUID = -881882909987734917L;
    //Bid以及对应的结转修正列表
    Map<Long, List<QTDetailCarryAdjust>> qtDetailCarryAdjustMap;


    /**
     * A null map or a null id gives an empty list; an id missing from a standard java.util map
     * gives null instead, and a found list is returned without copying.
     */
    public List<QTDetailCarryAdjust> getQtDetailCarryAdjustByBid(Long attFileBoid) {
        if (qtDetailCarryAdjustMap == null || attFileBoid == null) {
            return Collections.emptyList();
        }
        return qtDetailCarryAdjustMap.get(attFileBoid);
    }

    public void setQtDetailCarryAdjustMap(Map<Long, List<QTDetailCarryAdjust>> qtDetailCarryAdjustMap) {
        this.qtDetailCarryAdjustMap = qtDetailCarryAdjustMap;
    }

    public Map<Long, List<QTDetailCarryAdjust>> getQtDetailCarryAdjustMap() {
        return qtDetailCarryAdjustMap;
    }
}
