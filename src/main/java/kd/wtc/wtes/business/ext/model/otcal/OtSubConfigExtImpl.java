/*
 * Adapts an internal OtSubConfig, an overtime sub-item configuration, to OtSubConfigExt, passing
 * its time-sequence info to AbstractTimeSeqVersionExt. Scalar getters read the wrapped config
 * directly. The two item lists are wrapped lazily: the first call that finds a non-empty source
 * list wraps each item and stores the result in a field. Every later call returns that stored list
 * through WTCCollections.unmodifiableList.
 */
package kd.wtc.wtes.business.ext.model.otcal;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.otcal.OtDeductSubTimeItemExt;
import kd.sdk.wtc.wtes.business.tie.model.otcal.OtSubConfigExt;
import kd.sdk.wtc.wtes.business.tie.model.otcal.OtSubTimeItemExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;
import kd.wtc.wtes.business.model.rlotcal.OtDeductSubTimeItem;
import kd.wtc.wtes.business.model.rlotcal.OtSubConfig;
import kd.wtc.wtes.business.model.rlotcal.OtSubTimeItem;

/*
 * @Description 子项配置
 */
public class OtSubConfigExtImpl extends AbstractTimeSeqVersionExt implements OtSubConfigExt {
    private final OtSubConfig otSubConfig;

    /**
     * This field caches the time item wrappers. It is null until first filled and is never reset,
     * so this wrapper reflects the sub-config's items as they were at that first fill.
     */
    private List<OtSubTimeItemExt> otSubTimeItemList;

    private List<OtDeductSubTimeItemExtImpl> otDeductSubTimeItemList;

    public OtSubConfigExtImpl(OtSubConfig otSubConfig) {
        super(otSubConfig.getTimeSeqInfo());
        this.otSubConfig = otSubConfig;
    }

    @Override
    public String getSubType() {
        return otSubConfig.getSubType();
    }

    @Override
    public BigDecimal getFixTimes() {
        return otSubConfig.getFixTimes();
    }

    @Override
    public String getSelectSub() {
        return otSubConfig.getSelectSub();
    }

    @Override
    public BigDecimal getDesTimes() {
        return otSubConfig.getDesTimes();
    }

    @Override
    public List<OtSubTimeItemExt> getOtSubTimeItemList() {
        List<OtSubTimeItem> otSubTimeItemList = otSubConfig.getOtSubTimeItemList();
        // A local variable shadows the field here, so this. selects the cache while the
        // unqualified name holds the sub-config's current list.
        if (this.otSubTimeItemList == null && WTCCollections.isNotEmpty(otSubTimeItemList)) {
            this.otSubTimeItemList =
                otSubTimeItemList.stream().map(OtSubTimeItemExtImpl::new).collect(Collectors.toList());
        }
        return WTCCollections.unmodifiableList(this.otSubTimeItemList);
    }

    @Override
    public List<OtDeductSubTimeItemExt> getOtDeductSubTimeItemList() {
        List<OtDeductSubTimeItem> otDeductSubTimeItemList = otSubConfig.getOtDeductSubTimeItemList();
        // This follows the same lazy rule as the time item list. For example, a source of two
        // deduction items gives two OtDeductSubTimeItemExtImpl wrappers, and those two are reused
        // on every later call.
        if (this.otDeductSubTimeItemList == null && WTCCollections.isNotEmpty(otDeductSubTimeItemList)) {
            this.otDeductSubTimeItemList =
                otDeductSubTimeItemList.stream().map(OtDeductSubTimeItemExtImpl::new).collect(Collectors.toList());
        }
        return WTCCollections.unmodifiableList(this.otDeductSubTimeItemList);
    }
}
