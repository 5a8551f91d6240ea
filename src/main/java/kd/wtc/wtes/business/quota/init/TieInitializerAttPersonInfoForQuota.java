/*
 * Loads person info through TieInitializerAttPersonInfo, passing control args chosen from the
 * request's call-by attribute, and returns the delegate's data as a success result.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.Collections;
import java.util.Map;

import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.init.TieInitializerAttPersonInfo;

public class TieInitializerAttPersonInfoForQuota implements QuotaParamInitializer {

    private final TieInitializerAttPersonInfo personInfo = new TieInitializerAttPersonInfo();

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // Any other caller, including one with no call-by attribute, gets empty args; calling
        // equals on the constant tolerates a null attribute.
        Map<String, Object> ctrlArgs = Collections.emptyMap();
        String callBy = (String) initRequest.getExtAttribute("KEY_CALL_BY");
        if ("CALL_BY_MS_FOR_INSERT_QT_DETAIL".equals(callBy)) {
            // 此调用方跳过生成人员任职日期数据
            ctrlArgs = Collections.singletonMap("skipGenEmployeeDate", "skipGenEmployeeDate");
        }
        InitParamResult init = personInfo.doInit(initRequest, ctrlArgs);
        return QuotaInitParamResult.success(init.getInitData());
    }


    @Override
    public String category() {
        return personInfo.category();
    }
}
