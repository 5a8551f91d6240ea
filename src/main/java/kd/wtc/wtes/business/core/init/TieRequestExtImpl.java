/*
 * Adapts a TieRequest to both TieRequestExt and TieRequestBaseExt. Every getter delegates to the
 * wrapped request at call time, so nothing is cached here. Unlike InitParamRequest, the file bo id
 * list comes straight from the request instead of being assembled from attendance subjects.
 */
package kd.wtc.wtes.business.core.init;

import java.time.LocalDate;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestBaseExt;
import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;
import kd.wtc.wtes.business.core.TieRequest;

/**
 * description: TieRequestExt扩展的默认实现
 */
public class TieRequestExtImpl implements TieRequestExt, TieRequestBaseExt {

    private final TieRequest tieRequest;

    /**
     * There is no null check, so a null request surfaces as a NullPointerException on the first
     * getter call.
     */
    public TieRequestExtImpl(TieRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    @Override
    public List<Long> getAttPersonIds(){
        return tieRequest.getAttPersonIds();
    }


    @Override
    public LocalDate getStartDate() {
        return tieRequest.getStartDate();
    }


    @Override
    public LocalDate getEndDate() {
        return tieRequest.getEndDate();
    }

    /**
     * The interface method name differs from the request's getAttFileBoids; both refer to the same
     * list of ids.
     */
    @Override
    public List<Long> getAttFileBoIdList() {
        return tieRequest.getAttFileBoids();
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
