/*
 * Prepares attendance records for trimming. It reads the attendance period table stored under
 * ATT_PERIOD, so that initializer must have run first. With the persons, date range and that
 * table, it fetches records from the adjust service. The records, period table and the request's
 * attendance subjects are then wrapped in AttRecordTrimData. The service can be supplied through
 * the constructor or the setter; the no-argument constructor uses AttRecordAdjustServiceImpl.
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrim;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.service.IAttRecordAdjustService;
import kd.wtc.wtes.business.service.impl.AttRecordAdjustServiceImpl;

/**
 * 考勤记录修剪初始化器
 */
public class TieInitializerAttRecordTrim implements TieParamInitializer {

    /**
     * 考勤数据结果修剪相关Service
     */
    protected IAttRecordAdjustService attRecordAdjustService;

    /**
     * Lets a caller supply its own service implementation in place of the default one.
     */
    public TieInitializerAttRecordTrim(IAttRecordAdjustService attRecordAdjustService) {
        this.attRecordAdjustService = attRecordAdjustService;
    }

    public TieInitializerAttRecordTrim() {
        this.attRecordAdjustService = new AttRecordAdjustServiceImpl();
    }

    /**
     * The cast to InitParamRequest means any other request type causes a ClassCastException when
     * the data is wrapped. If no ATT_PERIOD entry exists, null is passed to the service and to
     * AttRecordTrimData.
     */
    @Override
    public InitParamResult init(InitParam initRequest) {
        // 考勤期间需要提前初始化
        AttPeriodTable attPeriodTable = (AttPeriodTable) initRequest.getInitParams().get(
                "ATT_PERIOD");
        // 查询考勤记录信息并进行初步处理
        AttRecordTrim attRecordTrim =
                attRecordAdjustService.listRecordByAttPersonIdAndRangeDate(
                        initRequest.getAttPersonIds(),
                        initRequest.getStartDate(),
                        initRequest.getEndDate(), attPeriodTable);
        // 转入到数据封装
        AttRecordTrimData attRecordAdjustData =
                AttRecordTrimData.of(
                        attRecordTrim,
                        attPeriodTable,
                        ((InitParamRequest)initRequest).getAttSubjects());
        // Whatever the service returns is wrapped and reported as success; this method adds no
        // error check of its own.
        return InitParamResult.success(attRecordAdjustData);
    }

    @Override
    public String category() {
        return "ATT_RECORD_TRIM";
    }

    /**
     * Replaces the service used by any later init call on this instance.
     */
    public void setAttRecordAdjustService(IAttRecordAdjustService attRecordAdjustService) {
        this.attRecordAdjustService = attRecordAdjustService;
    }
}
