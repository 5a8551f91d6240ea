package kd.wtc.wtes.business.core.engine;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public interface TieEngineKDStrings {

    MultiLangEnumBridge NULL_DATA_PACKAGE = new MultiLangEnumBridge(
            "核算链{0}没有数据包生成", "TieEngineKDStrings_0", "wtc-wtes-business");
}
