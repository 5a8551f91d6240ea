/*
 * Provides the "PUNCH_CARD_PAIR" initializer. It loads every punch card pair's id, number and name
 * from the cached business data service, sorted by index, and maps each to a PunchCardPair. The
 * resulting list is returned as a successful result.
 */
package kd.wtc.wtes.business.init;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.base.PunchCardPair;

public class PunchCardPairInitializer implements TieParamInitializer {
    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        List<PunchCardPair> result;
        try {
            // The null filter selects all records; the list follows the iteration order of the
            // returned map's values.
            Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("wtbd_punchcardpair", "id,number,name",
                    null, "index asc");
            result = map.values().stream()
                    .map(obj -> new PunchCardPair().setName((OrmLocaleValue) obj.get("name")).setId(obj.getLong("id"))
                            .setNumber(obj.getString("number")))
                    .collect(Collectors.toList());
        } catch (Exception exception) {
            // Any failure during loading or mapping becomes a TieParamInitException with code
            // "500" and a localized message. The original exception is kept as its cause.
            throw new TieParamInitException(new ErrorCode("500",
                    ResManager.loadKDString("应打卡对初始化失败。",
                            "PunchCardPairInitializer_0", "wtc-wtes-business", new Object[0])), exception);
        }
        return InitParamResult.success(result);
    }

    @Override
    public String category() {
        return "PUNCH_CARD_PAIR";
    }
}
