// Stand-in for the span names and keys of the calculation report (kd.wtc.wtbs.wtes.common.calreport).
package kd.wtc.wtbs.wtes.common.calreport;

public final class CalcReportConstants {

    public static final String PARAM_INIT = "paramInit";
    public static final String PARAM_CODE = "paramCode";
    public static final String INIT_RESULT = "initResult";
    public static final String INIT_DATE_RANGE = "initDateRange";
    public static final String EXCLUDE_MESSAGE = "excludeMessage";
    public static final String SUBTASK_DISPATCHED_TIME = "subTaskDispatchedTime";
    public static final String CALCULATE_PIPELINE = "calculatePipeline";
    public static final String CALCULATE_DATE_RANGER = "calculateDateRange";
    public static final String CALCULATE_CHAIN = "calculateChain";
    public static final String CALCULATE_CHAIN_TIESCHEME = "calculateChainScheme";
    public static final String CALCULATE_CHAIN_RESULT = "calculateChainResult";
    public static final String CALCULATE_PHASE = "calculatePhase";
    public static final String CALCULATE_STEP = "calculateStep";
    public static final String CALCULATE_STEP_RESULT = "calculateStepResult";
    public static final String CALCULATE_STEP_DATA_NODE = "calculateStepDataNode";
    public static final String CALCULATE_UNKOWN = "calculateUnknown";
    public static final String CALCULATE_RESULT = "calculateResult";
    public static final String TIE_MESSAGE = "tieMessage";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILED = "failed";
    public static final String RESULT_FAILED_REMARK = "failedRemark";
    public static final String STORE_BATCH_TIME = "storeBatchTime";
    public static final String ONCE_STORE_BATCH_TIME = "onceStoreBatchTime";
    public static final String STORE_BATCH_NUM = "storeBatchNum";
    public static final String ATTRECORD_STORE_TIME = "attRecordStoreTime";
    public static final String ATTRECORDADJUST_STORE_TIME = "attRecordAdjustStoreTime";
    public static final String CALCULATEDETAIL_STORE_TIME = "calculateDetailStoreTime";
    public static final String COUNTMSGRECORD_STORE_TIME = "countMsgRecordStoreTime";
    public static final String EXRECORD_STORE_TIME = "exRecordStoreTime";
    public static final String EXT_STORE_TIME = "extStoreTime";
    public static final String QUOTA_ATTRECORD_STORE_TIME = "quotaAttRecordStoreTime";
    public static final String QUOTA_CALCULATEDETAIL_STORE_TIME = "quotaCalculateDetailStoreTime";

    private CalcReportConstants() {
    }
}
