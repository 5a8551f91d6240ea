// Stand-in for the WTC rule-match retrieval service (kd.wtc.wtbd): retrieval that can also read the bill being matched (the dimension's context).
package kd.wtc.wtbd.business.retrieval.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * A "context" item reads its field from the dimension's bill: for an entry dimension from the entry row
 * (entryKey, index) when that row has the field, else from the bill head.
 */
public class RetrievalRuleMatchService extends RetrievalService<RetrievalRuleMatchDimension> {

    @Override
    protected Object fromContext(DynamicObject item, RetrievalRuleMatchDimension dim) {
        DynamicObject bill = dim.getContext();
        String field = item.getString("field");
        if (bill == null || field == null) {
            return null;
        }
        if (dim.getType() == RetrievalRuleMatchType.entry && dim.getEntryKey() != null) {
            Object entries = bill.get(dim.getEntryKey());
            if (entries instanceof DynamicObjectCollection) {
                DynamicObjectCollection coll = (DynamicObjectCollection) entries;
                if (dim.getIndex() >= 0 && dim.getIndex() < coll.size()) {
                    DynamicObject entry = coll.get(dim.getIndex());
                    String head = field.contains(".") ? field.substring(0, field.indexOf('.')) : field;
                    if (entry.containsProperty(head)) {
                        return entry.get(field);
                    }
                }
            }
        }
        return bill.get(field);
    }
}
