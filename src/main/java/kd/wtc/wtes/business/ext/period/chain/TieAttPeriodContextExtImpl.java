/*
 * Adapts an attendance-period calculation context to the SDK extension interface, so extension
 * code sees the request, subjects, per-person periods, attendees, files and item specs only
 * through Ext wrapper types. Each getter delegates to the wrapped context and wraps the result in
 * a newly built Impl object. Repeated calls therefore give distinct wrapper instances and lists,
 * and nothing is cached here.
 */
package kd.wtc.wtes.business.ext.period.chain;

import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.AttendPersonExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.common.TieAttSubjectExt;
import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.init.TieRequestExtImpl;
import kd.wtc.wtes.business.ext.model.attenperson.AttendPersonExtImpl;
import kd.wtc.wtes.business.ext.model.attfile.AttFileExtImpl;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.model.common.TieAttSubjectExtImpl;
import kd.wtc.wtes.business.ext.model.perattperiod.PerAttPeriodExtImpl;

public class TieAttPeriodContextExtImpl implements TieAttPeriodContextExt {

    /**
     * The wrapped context, which every method reads from, so each result reflects its state at
     * call time.
     */
    private TieAttPeriodContext tieAttPeriodContext;

    public TieAttPeriodContextExtImpl(TieAttPeriodContext tieAttPeriodContext) {
        this.tieAttPeriodContext = tieAttPeriodContext;
    }

    @Override
    public TieRequestExt getTieRequestExt() {
        return new TieRequestExtImpl(tieAttPeriodContext.getRequest());
    }

    @Override
    public List<TieAttSubjectExt> getAttSubjects() {
        // Builds a new list on each call by wrapping each element of getRealAttSubject one to one;
        // adding to or removing from the returned list does not change the context's list.
        return tieAttPeriodContext.getRealAttSubject().stream().map(TieAttSubjectExtImpl::new).collect(Collectors.toList());
    }


    @Override
    public List<PerAttPeriodExt> getPerAttPeriodList(){
        return tieAttPeriodContext.getPerAttPeriodList().stream().map(PerAttPeriodExtImpl::new).collect(Collectors.toList());
    }


    @Override
    public AttendPersonExt getAttendPersonByPerAttPeriodId(Long primaryId) {
        // The id is passed straight through, and whatever the context returns for it, including
        // for an unknown id, goes to the wrapper constructor without a check.
        return new AttendPersonExtImpl(tieAttPeriodContext.getAttendPersonByPerAttPeriodId(primaryId));
    }


    @Override
    public AttFileExt getAttFileByPerAttPeriodId(Long primaryId) {
        return new AttFileExtImpl(tieAttPeriodContext.getAttFileByPerAttPeriodId(primaryId));
    }

    @Override
    public AttItemSpecExt getAttItemSpecExt(Long bid, Long primaryId) {
        // Both ids go to getAttItemSpec in the same order they arrive.
        return new AttItemSpecExtImpl(tieAttPeriodContext.getAttItemSpec(bid, primaryId));
    }
}
