/*
 * Inserts one engine line state record per call into the wtte_tielinestate entity, copying every
 * TieLineState field shown below into a new dynamic object: the owning engine state ID, person,
 * line date range, chain totals and progress, status, message and timings. Records are only
 * inserted here, and the saved ID is not read back, unlike engine state saving.
 */
package kd.wtc.wtes.business.storage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.business.exporter.ITieLineStateDataPackage;
import kd.wtc.wtes.business.model.TieLineState;
import kd.wtc.wtes.common.constants.TieExporterConstants;

/**
 * <p>引擎子线程状态数据库管理</p>
 */
public class TieLineStateDAO implements TieExporterConstants, ITieLineStateDataPackage {

    private static final HRBaseServiceHelper TIE_LINE_STATE_HELPER = new HRBaseServiceHelper("wtte_tielinestate");

    @Override
    public void saveTieLineState(TieLineState tieLineState) {
        // The entity type is looked up on every call and a fresh dynamic object is built, so each
        // call creates a new row.
        MainEntityType tieLineStateEntityType = MetadataServiceHelper.getDataEntityType("wtte_tielinestate");
        DynamicObject tieLineStateDy = new DynamicObject(tieLineStateEntityType);
        transTieLineStateToDy(tieLineStateDy, tieLineState);
        TIE_LINE_STATE_HELPER.saveOne(tieLineStateDy);
    }

    /**
     * 将引擎子线程状态对象，转化为动态对象
     *
     * @param tieLineStateDy 引擎子线程状态动态对象
     * @param tieLineState 引擎子线程状态对象
     */
    private static void transTieLineStateToDy(DynamicObject tieLineStateDy, TieLineState tieLineState) {
        // tieengingid links the line to the engine state row whose ID saveEngineState wrote back
        // into TieEngineState.
        tieLineStateDy.set("tieengingid", tieLineState.getEngineStateId());
        tieLineStateDy.set("attpersonid", tieLineState.getAttPersonId());
        tieLineStateDy.set("begindate", tieLineState.getLineBeginDate());
        tieLineStateDy.set("enddate", tieLineState.getLineEndDate());
        tieLineStateDy.set("chainsum", tieLineState.getChainSum());
        tieLineStateDy.set("chainfinish", tieLineState.getChainFinish());
        tieLineStateDy.set("tietodate", tieLineState.getTieToDate());
        tieLineStateDy.set("status", tieLineState.getStatus());
        tieLineStateDy.set("message", tieLineState.getMessage());
        tieLineStateDy.set("messagelevel", tieLineState.getMessageLevel());
        tieLineStateDy.set("begintime", tieLineState.getBeginTime());
        tieLineStateDy.set("endtime", tieLineState.getEndTime());
    }
}
