/*
 * Builds the punch-card input for calculation: a new AdCalcDataModel fills itself from the request
 * through initOriginalCard and is returned as a successful result under the PUNCHCARD_DATA
 * category.
 */
package kd.wtc.wtes.business.init;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.rlad.AdCalcDataModel;

/**
 * @ClassName kd.wtc.wtes.business.init.TieInitializerOriginalCard
 * @Description 原始打卡记录初始化
 */
public class TieInitializerOriginalCard implements TieParamInitializer {

    private static final Log LOG = LogFactory.getLog(TieInitializerOriginalCard.class);

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        LOG.debug("TieInitializerOriginalCard.init");
        AdCalcDataModel adCalcDataModel = new AdCalcDataModel();
        // Nothing here catches failures raised while the model loads, so they leave init exactly
        // as thrown.
        adCalcDataModel.initOriginalCard(initRequest);
        return InitParamResult.success(adCalcDataModel);
    }

    @Override
    public String category() {
        return "PUNCHCARD_DATA";
    }
}
