// Stand-in for the WTC base module's calculation-report texts (kd.wtc.wtbs.business.report): names of report steps and tags.
package kd.wtc.wtbs.business.report;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public interface TieReportKDStrings {

    MultiLangEnumBridge ATT_SUBJECTS_NUM = new MultiLangEnumBridge("核算对象数量", "TieReportKDStrings_0", "wtc-wtbs-business");
    MultiLangEnumBridge EXCLUDE_ATT_SUBJECTS_NUM = new MultiLangEnumBridge("排除的核算对象数量", "TieReportKDStrings_1", "wtc-wtbs-business");
    MultiLangEnumBridge STORE_BATCH_NUM = new MultiLangEnumBridge("存储批次数", "TieReportKDStrings_2", "wtc-wtbs-business");
    MultiLangEnumBridge STORE_TOTAL_COUNT = new MultiLangEnumBridge("存储总条数", "TieReportKDStrings_3", "wtc-wtbs-business");
    MultiLangEnumBridge DATA_PACKAGE_COMMITTED = new MultiLangEnumBridge("已提交数据包数", "TieReportKDStrings_4", "wtc-wtbs-business");
    MultiLangEnumBridge DATA_PACKAGE_ROUTER = new MultiLangEnumBridge("数据包路由", "TieReportKDStrings_5", "wtc-wtbs-business");
    MultiLangEnumBridge ENGINE_CALLBACK = new MultiLangEnumBridge("引擎回调", "TieReportKDStrings_6", "wtc-wtbs-business");
    MultiLangEnumBridge ENGINE_BEFORE_RUN_DATE_CLEAN = new MultiLangEnumBridge("计算前数据清理", "TieReportKDStrings_7", "wtc-wtbs-business");
    MultiLangEnumBridge ENGINE_DO_RUN_AFTER = new MultiLangEnumBridge("计算后处理", "TieReportKDStrings_8", "wtc-wtbs-business");
}
