/*
 * Adapts a TieRequest to TieRequestBaseExt by forwarding the task id, subtask id and version to
 * the wrapped request. Each getter reads the request when it is called rather than copying values
 * at construction.
 */
package kd.wtc.wtes.business.core.init;

import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestBaseExt;
import kd.wtc.wtes.business.core.TieRequest;

/**
 * description: TieRequestBaseExt扩展的默认实现
 */
public class TieRequestBaseExtImpl implements TieRequestBaseExt {

    private final TieRequest tieRequest;


    /**
     * The request is not null-checked, so a null argument fails only when a getter is first
     * called.
     */
    public TieRequestBaseExtImpl(TieRequest tieRequest) {
        this.tieRequest = tieRequest;
    }


    @Override
    public long getTaskId() {
        return tieRequest.getTaskId();
    }

    @Override
    public long getSubTaskId() {
        return tieRequest.getSubTaskId();
    }

    @Override
    public String getVersion() {
        return tieRequest.getVersion();
    }
}
