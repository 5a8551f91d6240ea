// Stand-in for the WTC retrieval dimension of rule matching (kd.wtc.wtbd): an att file on a date plus the bill (and entry row) being matched.
package kd.wtc.wtbd.business.retrieval.service;

import kd.bos.dataentity.entity.DynamicObject;

public class RetrievalRuleMatchDimension extends RetrievalAttFileDateDimension {
    private static final long serialVersionUID = 1L;

    private transient DynamicObject context;
    private RetrievalRuleMatchType type;
    private String entryKey;
    private int index;
    private String dimensionKey;

    public DynamicObject getContext() {
        return context;
    }

    public void setContext(DynamicObject context) {
        this.context = context;
    }

    public RetrievalRuleMatchType getType() {
        return type;
    }

    public void setType(RetrievalRuleMatchType type) {
        this.type = type;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }
}
