/*
 * Adapts a travel rule to TravelRuleExt. The rule's time sequence information goes to the base
 * class. The rule's entries are wrapped as TravelEntryExtImpl the first time they are asked for,
 * and that list is kept for later calls.
 */
package kd.wtc.wtes.business.ext.model.tl;

import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.tvl.TravelEntryExt;
import kd.sdk.wtc.wtes.business.tie.model.tvl.TravelRuleExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;
import kd.wtc.wtes.business.model.rltl.TravelEntry;
import kd.wtc.wtes.business.model.rltl.TravelRule;

/**
 * 出差规则接口实现类
 *
 */
public class TravelRuleExtImpl extends AbstractTimeSeqVersionExt implements TravelRuleExt {

    private TravelRule travelRule;

    public TravelRuleExtImpl(TravelRule travelRule) {
        super(travelRule.getTimeSeqInfo());
        this.travelRule = travelRule;
    }

    /**
     * Filled on the first call that finds a non-empty entry list, then reused.
     */
    private List<TravelEntryExt> cachedTravelEntryExts;

    /**
     * Returns null while the rule has no entries. Once built, the cached list is returned even if
     * the rule's entries change later. Unlike the vacation rule package, the list is not wrapped
     * as unmodifiable.
     */
    @Override
    public List<TravelEntryExt> getEntryPackageList() {
        List<TravelEntry> travelEntries = travelRule.getTravelEntries();
        if (cachedTravelEntryExts == null && WTCCollections.isNotEmpty(travelEntries)) {
            cachedTravelEntryExts = travelEntries.stream()
                    .map(TravelEntryExtImpl::new)
                    .collect(Collectors.toList());
        }
        return cachedTravelEntryExts;
    }

}
