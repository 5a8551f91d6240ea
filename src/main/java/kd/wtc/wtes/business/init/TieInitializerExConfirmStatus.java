/*
 * Loads the latest exception-confirmation records for the request's persons and date range, and
 * returns them under EX_CONFIG_STATUS. The records are grouped into ExConfirmInfo lists keyed by
 * person, date, punch-card pair and attendance item. The query goes through one static
 * HRBaseServiceHelper built by WtesHRBaseTimeWatchUtil. A null or empty query result gives a
 * successful empty map.
 */
package kd.wtc.wtes.business.init;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtte.common.enums.ExConfirmOperateTypeEnum;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.ExConfirmInfo;
import kd.wtc.wtes.business.service.impl.ExRecordServiceImpl;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;

/**
 * 异常确认状态
 */
public class TieInitializerExConfirmStatus implements TieParamInitializer {

    private static final String WTTE_EXRECORDCONFIRM = "wtte_exrecordconfirm";
    private static final String PERSON_ID = "personid";
    private static final String RECORD_DATE ="recorddate";
    private static final String FIELD_ISLATEST  = "islatest";
    private static final String FIELD_OPERATE_TYPE = "operatetype";
    private static final String CONFIRM_PEOPLE = "confirmpeople";
    private static final String CONFIRM_TIME = "confirmtime";
    private static final String ATT_ITEM_VALUE = "attitemvalue";

    /**
     * Created once for the class and shared by all instances; the first argument is the service
     * class name joined to the entity name with a dot.
     */
    private static final HRBaseServiceHelper CONFIRM_HELPER = WtesHRBaseTimeWatchUtil.create(
            ExRecordServiceImpl.class.getName() + "." + WTTE_EXRECORDCONFIRM,
            WTTE_EXRECORDCONFIRM);

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        List<Long> attPersonIds = initRequest.getAttPersonIds();
        Date startDate = WTCDateUtils.toDate(initRequest.getStartDate()) ;
        Date endDate = WTCDateUtils.toDate( initRequest.getEndDate());
        QFilter personQf = new QFilter(PERSON_ID, "in", attPersonIds);
        // Both bounds are inclusive, so records dated exactly on the start or end date are
        // included.
        QFilter startDateQf = new QFilter(RECORD_DATE, ">=", startDate);
        QFilter endDateQf = new QFilter(RECORD_DATE, "<=", endDate);
        // Rows not flagged as latest are left out, so older confirmations for the same key never
        // enter the lists.
        QFilter isNew = new QFilter(FIELD_ISLATEST, "=", true);
        String join = String.join(",", RECORD_DATE, CONFIRM_PEOPLE, CONFIRM_TIME, ATT_ITEM_VALUE,
                FIELD_ISLATEST, FIELD_OPERATE_TYPE);
        // Reference ids are selected through dotted paths, which is why the grouping below reads
        // them as personid.id, punchcardpair.id and attitemid.id.
        String select = "personid.id  ,punchcardpair.id ,attitemid.id ," + join;
        DynamicObject[] oldRecords = CONFIRM_HELPER.query(select,
                new QFilter[]{personQf, startDateQf, endDateQf, isNew});
        if (null == oldRecords || oldRecords.length == 0) {
            return InitParamResult.success( Collections.emptyMap() ) ;
        }
        // 按人员、日期、卡对、考勤项目分组确认记录
        Map<String, List<ExConfirmInfo>> exConfirmInfoMap = Arrays.stream(oldRecords)
                .collect(Collectors.groupingBy(dyn -> dyn.get("personid.id").toString()
                                + dyn.get(RECORD_DATE)
                                + dyn.get("punchcardpair.id")
                                + dyn.get("attitemid.id")
                        , Collectors.mapping(this::getConfirmInfo,Collectors.toList()))
                );
        return InitParamResult.success( exConfirmInfoMap );
    }

    @Override
    public String category() {
        return "EX_CONFIG_STATUS";
    }

    /**
     * Maps one record to an ExConfirmInfo, converting the stored operate-type code to its
     * ExConfirmOperateTypeEnum through getEnumByCode.
     */
    private ExConfirmInfo getConfirmInfo(DynamicObject dynamicObject){
        ExConfirmInfo exConfirmInfo = new ExConfirmInfo();
        exConfirmInfo.setId(dynamicObject.getLong("id"));
        exConfirmInfo.setAttItemValue(dynamicObject.getBigDecimal(ATT_ITEM_VALUE));
        exConfirmInfo.setExConfirmOperateTypeEnum(ExConfirmOperateTypeEnum.getEnumByCode(dynamicObject.getString(FIELD_OPERATE_TYPE)));
        return exConfirmInfo;
    }
}
