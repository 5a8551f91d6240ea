/*
 * Adapts a vacation rule package to VaRulePackageExt. Time sequence info goes to the base class.
 * The package's calculation rules are wrapped as VaCalculateRuleExtImpl once, cached, and always
 * handed out through an unmodifiable view.
 */
package kd.wtc.wtes.business.ext.model.va;

import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.va.VaCalculateRuleExt;
import kd.sdk.wtc.wtes.business.tie.model.va.VaRulePackageExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

/**
 * 假勤规则包接口实现类
 *
 */
public class VaRulePackageExtImpl extends AbstractTimeSeqVersionExt implements VaRulePackageExt {

    private VaRulePackage vaRulePackage;

    public VaRulePackageExtImpl(VaRulePackage vaRulePackage) {
        super(vaRulePackage.getTimeSeqInfo());
        this.vaRulePackage = vaRulePackage;
    }

    /**
     * Built on the first call that finds a non-empty rule list, then reused even if the package's
     * rules change.
     */
    private List<VaCalculateRuleExt> cachedRuleEntryList;

    @Override
    public List<VaCalculateRuleExt> getEntryPackageList() {
        List<VaCalculateRule> vaCalculateRules = vaRulePackage.getVaCalculateRules();
        if (cachedRuleEntryList == null && WTCCollections.isNotEmpty(vaCalculateRules)){
            cachedRuleEntryList = vaCalculateRules.stream()
                    .map(VaCalculateRuleExtImpl::new)
                    .collect(Collectors.toList());
        }
        // Wraps the cache in WTCCollections.unmodifiableList on every call, so callers cannot
        // change the shared cached list. While the package has no rules, the cache is still null
        // when passed to that utility.
        return WTCCollections.unmodifiableList(cachedRuleEntryList);
    }
}
