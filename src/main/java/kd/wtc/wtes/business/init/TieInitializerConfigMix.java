/*
 * Loads the ConfigMix for the request's date range and nationality ID through the
 * ConfigMixServiceImpl bean and returns it under the category CONFIG_MIX.
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.service.ConfigMixServiceImpl;
import kd.wtc.wtes.business.service.IConfigMixService;

public class TieInitializerConfigMix implements TieParamInitializer {
    @Override
    public InitParamResult init(InitParam initRequest) {
        // The service bean is looked up on every call rather than kept in a field.
        IConfigMixService configMixService = WTCAppContextHelper.getBean(ConfigMixServiceImpl.class);
        Long nationalityId = initRequest.getNationalityId();
        // The query uses the request's start date, end date and nationality ID as given, and the
        // result is wrapped as success without any check.
        ConfigMix result = configMixService.queryByCountry(initRequest.getStartDate(),initRequest.getEndDate(),nationalityId);
        return InitParamResult.success(result);
    }

    @Override
    public String category() {
        return "CONFIG_MIX";
    }
}
