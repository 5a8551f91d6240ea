/*
 * Adapts an internal ExConfig, an exception handling rule inside a rule package, to ExConfigExt.
 * The constructor passes the config's time-sequence info to AbstractTimeSeqVersionExt, and each
 * getter then reads the wrapped config. getEntryList builds a new ExConfigEntryExtImpl for each
 * detail row on every call. No wrapper is cached, so repeated calls return distinct wrapper
 * objects.
 */
package kd.wtc.wtes.business.ext.model.ex;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.sdk.wtc.wtes.business.tie.model.ex.ExConfigEntryExt;
import kd.sdk.wtc.wtes.business.tie.model.ex.ExConfigExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlex.ExConfigEntry;

/*
 * @Description 异常规则-异常处理规则实现类
 */
public class ExConfigExtImpl extends AbstractTimeSeqVersionExt implements ExConfigExt {

    private final ExConfig exConfig;

    public ExConfigExtImpl(ExConfig exConfig) {
        // getTimeSeqInfo is called before the field is assigned, so a null config fails here with
        // a NullPointerException.
        super(exConfig.getTimeSeqInfo());
        this.exConfig = exConfig;
    }

    @Override
    public String getConditions() {
        return exConfig.getConditions();
    }

    @Override
    public List<ExConfigEntryExt> getEntryList() {
        // If the entry list fails the isNotEmpty check, result stays null and that null is what
        // reaches WTCCollections.unmodifiableList. Otherwise a list of two entries gives two new
        // wrappers in the same order.
        List<ExConfigEntryExt> result = null;
        List<ExConfigEntry> entryList = exConfig.getEntryList();
        if (WTCCollections.isNotEmpty(entryList)) {
            result = entryList.stream().map(e -> new ExConfigEntryExtImpl(e)).collect(Collectors.toList());
        }
        return WTCCollections.unmodifiableList(result);
    }

    @Override
    public Long getExTypeId() {
        return exConfig.getExTypeId();
    }

    @Override
    public boolean isCustom() {
        return exConfig.isCustom();
    }

    /**
     * 返回周期过滤
     */
    @Override
    public Long getPeriodFilter(){
        return exConfig.getPeriodFilter();
    }

    @Override
    public boolean isAllPunchCard() {
        return exConfig.isAllPunchCard();
    }

    @Override
    public boolean isFlexAttendance() {
        return exConfig.isFlexAttendance();
    }

    @Override
    public boolean isOff(){
        return exConfig.isOff();
    }

    /**
     * 返回异常规则的条件信息
     */
    @Override
    public RuleConditionInfo getConditionInfo() {
        return exConfig.getConditionInfo();
    }
}
