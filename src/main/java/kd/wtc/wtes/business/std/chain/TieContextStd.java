/*
 * Wraps a generic chain context for standard data nodes. Every TieContext method is passed
 * straight to the wrapped context. The extra shortcuts (person id, chain date, start and end date,
 * version) read the wrapped subject entry or data package on each call, so they always match what
 * the wrapped context holds at that moment. getRawTimeBuckets and
 * getAllHandleResultAttItemValueMap add read-only views built from the data package and from
 * helper utilities.
 */
package kd.wtc.wtes.business.std.chain;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.chain.TieContext;
import kd.wtc.wtes.business.core.chain.TieVariable;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TieContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

public class TieContextStd implements TieContext<TieDataNodeStd> {

    /**
     * The only state this wrapper has; all results come from this reference.
     */
    private final TieContext<TieDataNodeStd> context;

    /**
     * No null check is made here, so a null context fails only later, with a NullPointerException
     * on the first delegated call.
     */
    public TieContextStd(TieContext<TieDataNodeStd> context) {
        this.context = context;
    }

    public long getAttPersonId(){
        return context.getAttSubjectEntry().getAttPersonId();
    }

    public LocalDate getChainDate(){
        return context.getDataPackage().getChainDate();
    }

    public LocalDate getStartDate() {
        return context.getAttSubjectEntry().getStartDate();
    }

    public LocalDate getEndDate() {
        return context.getAttSubjectEntry().getEndDate();
    }

    public String getVersion() {
        return context.getDataPackage().getVersion();
    }

    @Override
    public AttSubject.AttSubjectEntry getAttSubjectEntry() {
        return context.getAttSubjectEntry();
    }

    @Override
    public TieRequest getRequest() {
        return context.getRequest();
    }

    @Override
    public DataPackage<TieDataNodeStd> getDataPackage() {
        return context.getDataPackage();
    }

    @Override
    public List<TieDataNodeStd> getAllDataNodes() {
        return context.getAllDataNodes();
    }

    @Override
    public TieVariable getTieVariable() {
        return context.getTieVariable();
    }

    @Override
    public Map<String, Object> getInitParams() {
        return context.getInitParams();
    }

    @Override
    public TieStepIdentity getTieStepIdentity() {
        return context.getTieStepIdentity();
    }

    /**
     * Returns the leaf nodes of the first phase result only, as an unmodifiable list. If there are
     * no phase results, it returns an empty list. A DataPackageStd flagged as empty gives no phase
     * results, so it also ends up here.
     */
    public List<TieDataNodeStd> getRawTimeBuckets() {
        DataPackage<TieDataNodeStd> dataPackage = getDataPackage();
        if (dataPackage.getPhaseDataResults().isEmpty()) {
            return Collections.emptyList();
        }
        // The cast fixes the element type of the first phase result to TieDataNodeStd so its leaf
        // nodes can be returned as that type.
        return CollectionUtils.unmodifiableList(((PhaseDataResult<TieDataNodeStd>) dataPackage.getPhaseDataResults().get(0)).getPhaseLeafDataNodes());
    }

    /**
     * Resolves the shift spec from this wrapper through ContextUtil, then hands the given nodes
     * and that spec to TieContextUtil, which builds the map.
     */
    public Map<Long, AttItemValue> getAllHandleResultAttItemValueMap(List<TieDataNodeStd> dataNodes) {
        return TieContextUtil.getAllHandleResultAttItemValue(dataNodes, ContextUtil.getShiftSpec(this));
    }
}
