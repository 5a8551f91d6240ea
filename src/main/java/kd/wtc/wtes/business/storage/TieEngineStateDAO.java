/*
 * Persists engine run state in the wtte_tieengingstate entity through a shared
 * HRBaseServiceHelper. saveEngineState inserts a new record with status INIT and writes the
 * generated ID back into the TieEngineState. updateEngineState loads that record by ID and
 * overwrites its progress fields, so a save must precede any update for the row to be found.
 */
package kd.wtc.wtes.business.storage;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.exporter.ITieEngineStateService;
import kd.wtc.wtes.business.model.TieEngineState;
import kd.wtc.wtes.common.constants.TieExporterConstants;

/**
 * <p>引擎状态数据库管理</p>
 */
public class TieEngineStateDAO implements TieExporterConstants, ITieEngineStateService {
    
    private static final HRBaseServiceHelper TIE_ENGING_STATE_HELPER = new HRBaseServiceHelper("wtte_tieengingstate");

    @Override
    public void saveEngineState(TieEngineState engineState) {
        DynamicObject tieEngingStateDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_tieengingstate"));
        transTieEngingStateToDy(engineState, tieEngingStateDy);
        // Copying the saved ID back lets later updateEngineState calls locate the row; an empty
        // result leaves the state's ID unchanged.
        DynamicObject idDy = (DynamicObject) TIE_ENGING_STATE_HELPER.saveOne(tieEngingStateDy);
        if (!HRObjectUtils.isEmpty(idDy)) {
            engineState.setId(idDy.getLong("id"));
        }
    }

    @Override
    public void updateEngineState(TieEngineState engineState) {
        // Only status, message, message level, refresh and end times and the line counters are
        // overwritten; task, version, request, line sum and begin time keep their saved values.
        DynamicObject tieEngingStateDy = TIE_ENGING_STATE_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=",
                engineState.getId())});
        tieEngingStateDy.set("status", engineState.getStatus());
        tieEngingStateDy.set("message", engineState.getMessage());
        tieEngingStateDy.set("messagelevel", engineState.getMessageLevel());
        tieEngingStateDy.set("taskstatusrefreshtime", engineState.getTaskStatusRefreshTime());
        tieEngingStateDy.set("endtime", engineState.getEndTime());
        tieEngingStateDy.set("linesuccess", engineState.getLineSuccess());
        tieEngingStateDy.set("linefailed", engineState.getLineFailed());
        tieEngingStateDy.set("linenotrun", engineState.getLineNotRun());
        TIE_ENGING_STATE_HELPER.updateOne(tieEngingStateDy);
    }

    /**
     * 将引擎状态对象，转化为动态对象
     * @param tieEngineState 引擎状态
     * @param tieEngingStateDy 引擎状态动态对象
     */
    private void transTieEngingStateToDy(TieEngineState tieEngineState,
                                         DynamicObject tieEngingStateDy) {
        tieEngingStateDy.set("id", tieEngineState.getId());
        tieEngingStateDy.set("taskid", tieEngineState.getTaskid());
        tieEngingStateDy.set("version", tieEngineState.getVersion());
        tieEngingStateDy.set("request", tieEngineState.getRequest());
        tieEngingStateDy.set("linesum", tieEngineState.getLineSum());
        tieEngingStateDy.set("linenotrun", tieEngineState.getLineNotRun());
        // Status is always written as INIT regardless of the state object's own status; later
        // statuses arrive only through updateEngineState.
        tieEngingStateDy.set("status", TieState.INIT.toString());
        tieEngingStateDy.set("begintime", tieEngineState.getBeginTime());
    }
}
