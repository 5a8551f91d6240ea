/*
 * Exposes a TieContextStd to extension code as a TieContextExt, wrapping internal models such as
 * rosters, attendance files, attendance periods, item specs, persons and logic cards in their Ext
 * types. The constructor copies the chain date, file id, person id and init params from the
 * context and builds the roster map for its own person once. The other lookups go back to the
 * context through ContextUtil on each call. Methods that take an attPersonId can query any person
 * in the context, while getRosterExt(LocalDate) covers only the context's own person.
 */
package kd.wtc.wtes.business.ext.core.chain;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.AttendPersonExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExtMap;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.model.attenperson.AttendPersonExtImpl;
import kd.wtc.wtes.business.ext.model.attfile.AttFileExtImpl;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.model.perattperiod.PerAttPeriodExtImpl;
import kd.wtc.wtes.business.ext.model.roster.RosterExtImpl;
import kd.wtc.wtes.business.ext.model.roster.RosterExtMapImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;

public class TieContextExtImpl implements TieContextExt {

    private LocalDate chainDate;
    private long attFileBoId;
    private long attPersonId;
    private Map<String, Object> initParams;
    /**
     * Built once in the constructor from the shift table row of this context's own person.
     */
    private RosterExtMap rosterExtMap;
    /**
     * Kept so that the lookup methods can fetch the shift table, file cabinet, period table and
     * item specs on demand.
     */
    private TieContextStd tieContext;


    public TieContextExtImpl(TieContextStd tieContext) {
        this.tieContext = tieContext;
        this.chainDate = tieContext.getDataPackage().getChainDate();
        this.attFileBoId = tieContext.getAttSubjectEntry().getAttFileBoid();
        this.attPersonId = tieContext.getAttSubjectEntry().getAttPersonId();
        this.initParams = tieContext.getInitParams();
        // Must run after attPersonId is assigned, because getRosterExtMap looks up the shift table
        // by that field. Called earlier, it would query person id 0, the long default.
        this.rosterExtMap = getRosterExtMap();
    }


    @Override
    public AttItemSpecExt getAttItemSpecExt(Long bid, LocalDate chainDate) {
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(tieContext);
        // The spec is chosen by both business id and date, not by bid alone.
        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(bid, chainDate);
        return new AttItemSpecExtImpl(attItemSpec);
    }

    @Override
    public RosterExt getRosterExt(LocalDate chainDate) {
        // Served from the cached map, so it covers only this context's person; the overload that
        // takes attPersonId handles other people.
        return rosterExtMap.getByDate(chainDate);
    }

    @Override
    public RosterExt getRosterExt(long attPersonId, LocalDate chainDate) {
        // Unlike the single-argument overload, this reads the shift table on every call and works
        // for any person in it.
        ShiftTable shiftTable = ContextUtil.getShiftTable(tieContext);
        ShiftTableSingle shiftTableSingle = shiftTable.getByAttPersonId(attPersonId);
        return new RosterExtImpl(shiftTableSingle.getRoster(chainDate));
    }

    @Override
    public Map<String, Object> getInitMap() {
        return initParams;
    }

    @Override
    public AttItemInstanceExt genAttItemInstanceExt(Long bid, BigDecimal itemValue, BigDecimal day, BigDecimal secondDecimal) {
        // The spec is always resolved at the context's calculation date, not a date chosen by the
        // caller. For example, a context computing day D yields an instance whose spec is the one
        // valid on D.
        AttItemSpecExt attItemSpec = getAttItemSpecExt(bid, this.getCalculateDate());
        return new AttItemInstanceExt(attItemSpec, itemValue, day, secondDecimal);
    }

    @Override
    public AttFileExt getAttFileByAttPersonIdAndDate(long attPersonId, LocalDate inDate) {
        AttFileCabinet attFileCabinet = ContextUtil.getAttFileCabinet(tieContext);
        return new AttFileExtImpl(attFileCabinet.getByAttPersonIdAndDate(attPersonId, inDate));
    }

    @Override
    public Object getExtInItData() {
        // Returns null when the init map holds no TIE_EXT_PARAM entry.
        return initParams.get("TIE_EXT_PARAM");
    }

    @Override
    public LocalDate getCalculateDate() {
        return chainDate;
    }

    @Override
    public long getAttPersonId() {
        return attPersonId;
    }

    @Override
    public long getAttFileBoId() {
        return attFileBoId;
    }


    private RosterExtMap getRosterExtMap() {
        ShiftTable shiftTable = ContextUtil.getShiftTable(tieContext);
        ShiftTableSingle shiftTableSingle = shiftTable.getByAttPersonId(attPersonId);
        Map<LocalDate, Roster> rosterSpecMap = shiftTableSingle.getRosterSpecMap();
        return new RosterExtMapImpl(rosterSpecMap);
    }

    @Override
    public PerAttPeriodExt getPerAttPeriodByAttPersonIdAndDate(long attPersonId, LocalDate chainDate) {
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(tieContext);
        Optional<PerAttPeriod> optionalPerAttPeriod = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(attPersonId, chainDate);
        // Returns null, not an empty Optional, when no period covers that date for that person.
        return optionalPerAttPeriod.map((PerAttPeriodExtImpl::new)).orElse(null);
    }

    @Override
    public List<PerAttPeriodExt> getPerAttPeriodListByAttPerson(long attPersonId) {
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(tieContext);
        List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriodList(attPersonId);
        // An empty result becomes the shared immutable empty list, so callers must not add to it.
        if (WTCCollections.isEmpty(perAttPeriodList)) {
            return Collections.emptyList();
        }
        // Wraps each period one-to-one and keeps the table's order.
        return perAttPeriodList.stream()
                .map(PerAttPeriodExtImpl::new)
                .collect(Collectors.toList());
    }

    @Override
    public AttendPersonExt getAttendPersonByAttPersonIdAndDate(long attPersonId, LocalDate chainDate) {
        AttendPersonModel attendPersonData = ContextUtil.getAttendPersonData(tieContext, attPersonId, chainDate);
        return new AttendPersonExtImpl(attendPersonData);
    }

    @Override
    public List<LogicCardExt> getLogicCardDataByPersonIdAndDate(long attPersonId, LocalDate chainDate) {
        LogicCardData logicCardData = ContextUtil.getLogicCardData(tieContext);
        List<LogicCard> logicCards = logicCardData.getByAttPersonIdAndDate(attPersonId, chainDate);
        // As with periods, an empty card list returns the immutable empty list.
        if (WTCCollections.isEmpty(logicCards)) {
            return Collections.emptyList();
        }
        // Converts each card through ContextExtUtil.covertLogicCardExt, in list order.
        return logicCards.stream().map(ContextExtUtil::covertLogicCardExt).collect(Collectors.toList());
    }
}
