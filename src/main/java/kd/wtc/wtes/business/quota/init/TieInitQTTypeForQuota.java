/*
 * Loads the name and number of each requested quota type from wtp_qttype through the cache loader,
 * and returns them as a QuotaTypeTable keyed by type id. Dynamic type ids are gathered before
 * regular ones. Either list may be null or empty.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.quota.model.QuotaType;
import kd.wtc.wtes.business.quota.model.QuotaTypeTable;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description: 初始化额度类型信息
 */
public class TieInitQTTypeForQuota implements QuotaParamInitializer {

    /**
     * 需要查询的字段
     */
    private static final String[] SELECTS = {"id", "name", "number"};
    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {

        List<Long> qtTypeIds = Lists.newArrayListWithExpectedSize(16);
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        if (!CollectionUtils.isEmpty(dyQtTypeIds)){
            qtTypeIds.addAll(dyQtTypeIds);
        }
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        if (!CollectionUtils.isEmpty(regQtTypeIds)){
            qtTypeIds.addAll(regQtTypeIds);
        }

        // A single id in-filter over the combined list; a type id present in both lists is simply
        // repeated in it.
        QFilter[] qFilters = new QFilter[]{
                new QFilter("id", "in", qtTypeIds)
        };
        // Iteration order follows the entries returned by loadFromCache, not the order of
        // qtTypeIds; duplicate ids collapse into one key.
        Map<Long, QuotaType> map = Maps.newLinkedHashMapWithExpectedSize(qtTypeIds.size());

        Map<Object, DynamicObject> roundDyMap = BusinessDataServiceHelper.loadFromCache(
                "wtp_qttype",
                String.join(",", SELECTS), qFilters
        );
        for (Map.Entry<Object, DynamicObject> entry : roundDyMap.entrySet()) {
            DynamicObject dy = entry.getValue();
            QuotaType quotaType = new QuotaType();
            quotaType.setName(dy.getString("name"));
            quotaType.setNumber(dy.getString("number"));
            // Only name and number are copied; ids that match no row are absent from the table.
            map.put(dy.getLong("id"),quotaType);
        }
        QuotaTypeTable quotaTypeTable = new QuotaTypeTable(map);
        return QuotaInitParamResult.success(quotaTypeTable);
    }

    @Override
    public String category() {
        return "QT_TYPE";
    }
}
