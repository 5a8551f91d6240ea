/*
 * Loads the clock-in allocation configuration rows that match getQueryCondition and converts them
 * into DasoConfData through the config-mix service. Rows that have problems during conversion are
 * reported as a warning. They do not abort the init: the data is still returned, as a partial
 * result instead of success.
 */
package kd.wtc.wtes.business.init;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.HisDataStatus;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.DasoConfData;
import kd.wtc.wtes.business.service.ConfigMixServiceImpl;
import kd.wtc.wtes.business.service.IConfigMixService;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 加载打卡分配配置数据
 */
public class TieInitializerDasoConf implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        // 打卡分配配置有效 且 加载有效数据
        DynamicObject[] dynamicObjects = new HRBaseServiceHelper( "wtbd_dasoconf" ).loadDynamicObjectArray( getQueryCondition() );

        IConfigMixService configMixService = WTCAppContextHelper.getBean( ConfigMixServiceImpl.class );
        // Passed to dasoConfData to collect the ids of rows that ran into problems; only a
        // non-empty list after the call switches the result to partial.
        List<Long> warnInfoList = new LinkedList<>();
        DasoConfData dasoConfData = configMixService.dasoConfData(Arrays.asList(dynamicObjects), warnInfoList);
        //是否出现异常，组装异常提示
        if (CollectionUtils.isNotEmpty(warnInfoList)) {
            //格式化出现异常的 fid
            String warnInfo = getWarnInfo(warnInfoList);
            // Example: warning ids 11 and 12 give the message "DasoConf happen exception,
            // key:[11,12]" at WARNING level.
            return InitParamResult.partial(dasoConfData, new TieMessageStd(TieMsgLevel.WARNING,warnInfo));
        }
        return InitParamResult.success( dasoConfData);
    }

    /**
     * 有效数据
     */
    public static QFilter[] getQueryCondition() {
        // 过滤条件
        final List<String> usableDataStatusList = Collections.unmodifiableList(Arrays.asList(HisDataStatus.EXPIRATION.code,
                HisDataStatus.EFFECTIVE.code,
                HisDataStatus.SCHEDULE_EFFECTIVE.code));
        // All three filters must match: iscurrentversion false, status "C", and datastatus one of
        // the expired, effective or scheduled-effective codes. The method is public and static, so
        // other code can build the same condition without an instance.
        QFilter currentVersion = new QFilter("iscurrentversion", "=", Boolean.FALSE);
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter dataStatusFilter = new QFilter("datastatus", "in", usableDataStatusList);
        return new QFilter[]{statusFilter, dataStatusFilter, currentVersion};
    }


    @Override
    public String category() {
        return "DASO_CONF";
    }

    private String getWarnInfo(List<Long> warnInfoList){
        return new StringBuilder( "DasoConf happen exception, key:[" )
                .append(StringUtils.join(warnInfoList,","))
                .append("]").toString();
    }

}
