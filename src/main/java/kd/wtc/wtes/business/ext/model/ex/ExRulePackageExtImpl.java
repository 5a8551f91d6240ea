/*
 * Adapts an internal ExRulePackage to ExRulePackageExt and adds the exception process id supplied
 * by the caller. The constructor hands the package's time-sequence info to
 * AbstractTimeSeqVersionExt. Configs are held as time-sequenced holders, so getConfigList needs
 * the chain date to choose which version of each config to wrap. The detail rows need no date.
 * Both list getters rebuild their wrappers on every call.
 */
package kd.wtc.wtes.business.ext.model.ex;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.ex.ExConfigExt;
import kd.sdk.wtc.wtes.business.tie.model.ex.ExRuleEntryExt;
import kd.sdk.wtc.wtes.business.tie.model.ex.ExRulePackageExt;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlex.ExRuleEntry;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;
import kd.wtc.wtes.common.util.CollectionUtils;

/*
 * @Description 异常规则包实现类
 */
public class ExRulePackageExtImpl extends AbstractTimeSeqVersionExt implements ExRulePackageExt {

    private final ExRulePackage exRulePackage;

    /**
     * This is a primitive long taken from the constructor argument, not read from the package, so
     * it is fixed for the life of the wrapper.
     */
    private final long exProcessId;

    public ExRulePackageExtImpl(ExRulePackage exRulePackage,long exProcessId) {
        super(exRulePackage.getTimeSeqInfo());
        this.exRulePackage = exRulePackage;
        this.exProcessId = exProcessId;
    }

    @Override
    public List<ExConfigExt> getConfigList(LocalDate chainDate) {
        // Each TimeSeqAvailableBo is resolved with getVersionByDate(chainDate), and the chosen
        // version is wrapped in ExConfigExtImpl. For example, three configs give three wrappers,
        // each for the version that applies on chainDate. Because the result depends on the date,
        // it is not cached.
        List<TimeSeqAvailableBo<ExConfig>> configList = exRulePackage.getConfigList();
        List<ExConfigExt> configExts = null;
        if (WTCCollections.isNotEmpty(configList)) {
            configExts = configList.stream()
                    .map(exConfigTimeSeqAvailableBo ->
                            new ExConfigExtImpl(exConfigTimeSeqAvailableBo.getVersionByDate(chainDate)))
                    .collect(Collectors.toList());
        }
        return WTCCollections.unmodifiableList(configExts);
    }

    /**
     *返回异常处理规则明细
     */
    @Override
    public List<ExRuleEntryExt> getEntryPackageList(){
        List<ExRuleEntryExt> ruleEntryExts = null;
        List<ExRuleEntry> entryPackageList = exRulePackage.getEntryPackageList();
        // This check uses CollectionUtils, while getConfigList uses WTCCollections. In both, when
        // the check fails the local list stays null before it is wrapped.
        if (CollectionUtils.isNotEmpty(entryPackageList)) {
            ruleEntryExts = entryPackageList.stream()
                .map(exRuleEntry -> new ExRuleEntryExtImpl(exRuleEntry))
                .collect(Collectors.toList());
        }
        return WTCCollections.unmodifiableList(ruleEntryExts);
    }

    /**
     * 返回异常处理流程id
     */
    @Override
    public long getExProcessId(){
        return exProcessId;
    }
}
