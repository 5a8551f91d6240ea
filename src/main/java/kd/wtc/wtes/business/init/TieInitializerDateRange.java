/*
 * Builds a map from base-data id to the access condition parsed from each date-range row, returned
 * under DATE_RANGE. init loads every wtbd_daterange row from cache with no filter. It parses each
 * row's conditions JSON into an AccessDto and stores it in the contidionMap field. The result
 * returned is that same map instance, which getConditionByBaseDateId also reads.
 */
package kd.wtc.wtes.business.init;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.common.lang.WtesException;

public class TieInitializerDateRange implements TieParamInitializer {

    private static final Log LOG = LogFactory.getLog(AttRuleCal.class);
    /**
     * Kept across calls: a later init adds to or overwrites entries rather than clearing them.
     */
    private final Map<Long, AccessDto> contidionMap = new HashMap<>( 16 );

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.loadFromCache("wtbd_daterange",
                "basedataid,conditions", new QFilter[0]);
        this.mappingBaseDateIdToConditions( dynamicObjectsMap );
        return InitParamResult.success( contidionMap );
    }

    /**
     * 组装基础对象id与条件实体之间的映射
     *
     * @param dynamicObjectsMap 主键：数据范围数据行
     */
    private void mappingBaseDateIdToConditions(Map<Object, DynamicObject> dynamicObjectsMap) {
        dynamicObjectsMap.values().forEach( dynamicObject -> {
            long basedataid = dynamicObject.getLong( "basedataid" );
            String conditions = dynamicObject.getString( "conditions" );
            // A row with empty conditions still gets an entry with a null value, so get returns
            // null for it just as for an unknown id.
            AccessDto accessDto = null;
            if (HRStringUtils.isNotEmpty( conditions )) {
                try {
                    accessDto = SerializationUtils.fromJsonString( conditions, AccessDto.class );
                } catch (Exception e) {
                    LOG.warn( "JsonProcessingException:", e.getMessage() );
                    // Malformed JSON in any one row aborts the whole init with a
                    // parameter-validation WtesException.
                    throw new WtesException( TieEngineErrorCodes.getParamValidateErr(),new Object[]{"JsonProcessingException"} );
                }
            }
            // When two rows share a basedataid, the one visited later wins.
            this.contidionMap.put( basedataid, accessDto );
        } );
    }

    /**
     * 获取基础对象id对应的条件实体
     *
     * @param baseDateId 基础对象id
     * @return 条件实体，不存在时为null
     */
    public AccessDto getConditionByBaseDateId(Long baseDateId) {
        return this.contidionMap.get( baseDateId );
    }

    @Override
    public String category() {
        return "DATE_RANGE";
    }
}
