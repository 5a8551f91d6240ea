/*
 * Adapts TieInitializerAttFile to quota initialization. Which attendance file plans it loads comes
 * from the project parameter "quota.init.att.file.param", read once in the constructor. init
 * delegates and rewraps the init data, and category reuses the delegate's key.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.HashSet;
import java.util.List;

import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.init.TieInitializerAttFile;

public class TieInitializerAttFileForQuota implements QuotaParamInitializer {

    private final TieInitializerAttFile attFile;


    public TieInitializerAttFileForQuota() {
        HashSet<AttFilePlanEnum> planEnumSet = new HashSet<>(16);
        // An absent parameter leaves the set empty, and it is still passed to
        // TieInitializerAttFile.
        Object param = WTCAppContextHelper.getProjectParams().get("quota.init.att.file.param");
        if (param != null){
            // The parameter must be a list of strings; any other type fails this cast when the
            // initializer is constructed.
            List<String> planTypes = (List<String>)param ;
            for (String planType : planTypes) {
                AttFilePlanEnum filePlanEnum = AttFilePlanEnum.getBySign(planType);
                // Signs that getBySign does not resolve are skipped silently, and duplicate signs
                // collapse in the set.
                if (filePlanEnum != null){
                    planEnumSet.add(filePlanEnum);
                }
            }
        }
        attFile = new TieInitializerAttFile(planEnumSet);

    }

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        InitParamResult init = attFile.init(initRequest);
        return QuotaInitParamResult.success(init.getInitData());
    }

    @Override
    public String category() {
        return attFile.category();
    }
}
