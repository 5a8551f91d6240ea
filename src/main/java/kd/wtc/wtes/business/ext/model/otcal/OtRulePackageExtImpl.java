/*
 * Adapts an internal OtRulePackage to OtRulePackageExt and passes its time-sequence info to
 * AbstractTimeSeqVersionExt. getOtRuleCalConfigList wraps each rule detail in
 * OtRuleCalConfigExtImpl once and keeps the list in orRuleConfigs. The nested wrappers, with their
 * own caches, are then reused across calls.
 */
package kd.wtc.wtes.business.ext.model.otcal;

import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.otcal.OtRuleCalConfigExt;
import kd.sdk.wtc.wtes.business.tie.model.otcal.OtRulePackageExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;

/*
 * @Description 加班规则包实现类
 */
public class OtRulePackageExtImpl extends AbstractTimeSeqVersionExt implements OtRulePackageExt {
    private final OtRulePackage otRulePackage;

    private List<OtRuleCalConfigExt> orRuleConfigs;

    public OtRulePackageExtImpl(OtRulePackage otRulePackage) {
        super(otRulePackage.getTimeSeqInfo());
        this.otRulePackage = otRulePackage;
    }

    @Override
    public List<OtRuleCalConfigExt> getOtRuleCalConfigList() {
        List<OtRuleCalConfig> otRuleCalConfigList = otRulePackage.getOtRuleCalConfigList();
        // The cache is filled only when it is null and the source has entries. After that, the
        // source list's contents are not read again.
        if (orRuleConfigs == null && WTCCollections.isNotEmpty(otRuleCalConfigList)) {
            orRuleConfigs = otRuleCalConfigList.stream().map(OtRuleCalConfigExtImpl::new).collect(Collectors.toList());
        }
        return WTCCollections.unmodifiableList(orRuleConfigs);
    }
    
}
