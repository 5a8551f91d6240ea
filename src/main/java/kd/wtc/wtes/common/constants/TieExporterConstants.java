package kd.wtc.wtes.common.constants;

/**
 * 核算状态上报（引擎状态、流水线状态）相关常量
 */
public interface TieExporterConstants {

    /**
     * 引擎状态实体
     */
    String ENTITY_TIE_ENGINE_STATE = "wtte_tieengingstate";

    /**
     * 流水线状态实体
     */
    String ENTITY_TIE_LINE_STATE = "wtte_tielinestate";
}
