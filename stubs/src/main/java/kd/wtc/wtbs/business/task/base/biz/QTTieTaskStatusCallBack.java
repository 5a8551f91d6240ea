// Stand-in for the WTC task framework's quota status callback (kd.wtc.wtbs): copies a quota task's final status onto its calculation-result row.
package kd.wtc.wtbs.business.task.base.biz;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class QTTieTaskStatusCallBack {

    /** Sets "taskstatus" (and "endtime") on the result row with id taskId in the dao's entity. */
    public void statusChangeCallBack(HRBaseServiceHelper resultDao, long taskId, WTCTaskStatus status, String category) {
        if (resultDao == null || status == null) {
            return;
        }
        DynamicObject row = resultDao.loadSingle(taskId);
        if (row == null) {
            return;
        }
        row.set("taskstatus", status.code);
        row.set("category", category);
        row.set("endtime", new Date());
        resultDao.saveOne(row);
    }
}
