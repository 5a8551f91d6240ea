/*
 * Looks up quota detail adjustments by attFileBoid and also carries two conversion-flag maps, one
 * keyed by detail id and one by rule string. All three maps are supplied whole through setters and
 * stored without copying.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QTDetailAdjustTable implements Serializable {
    private static final long serialVersionUID = -881882909987734917L;
    //Bid以及对应修正表的映射信息
    Map<Long, List<QTDetailAdjust>> qtDetailAdjustMap;

    //明细ID与是否转换
    Map<Long, Boolean> detailConvertById;
    //规则与是否转换
    Map<String, Boolean> detailConvertByRule;


    /**
     * Returns an empty list when the map was never set or the id is null; otherwise it returns the
     * map's own entry, which for an absent id is null with the standard java.util maps, so callers
     * need a null check. A found list is the stored one, not a copy.
     */
    public List<QTDetailAdjust> getQtDetailAdjustByBid(Long attFileBoid) {
        if (qtDetailAdjustMap == null || attFileBoid == null) {
            return Collections.emptyList();
        }
        return qtDetailAdjustMap.get(attFileBoid);
    }

    public void setQtDetailAdjustMap(Map<Long, List<QTDetailAdjust>> qtDetailAdjustMap) {
        this.qtDetailAdjustMap = qtDetailAdjustMap;
    }

    public Map<Long, List<QTDetailAdjust>> getQtDetailAdjustMap() {
        return qtDetailAdjustMap;
    }

    public Map<Long, Boolean> getDetailConvertById() {
        return detailConvertById;
    }

    public void setDetailConvertById(Map<Long, Boolean> detailConvertById) {
        this.detailConvertById = detailConvertById;
    }

    public Map<String, Boolean> getDetailConvertByRule() {
        return detailConvertByRule;
    }

    public void setDetailConvertByRule(Map<String, Boolean> detailConvertByRule) {
        this.detailConvertByRule = detailConvertByRule;
    }
}
