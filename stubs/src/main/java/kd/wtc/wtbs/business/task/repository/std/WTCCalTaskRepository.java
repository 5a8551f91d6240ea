// Stand-in for the WTC task framework's calculation-task repository (kd.wtc.wtbs): task details of one category from the entity store.
package kd.wtc.wtbs.business.task.repository.std;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;

public class WTCCalTaskRepository {

    private final String category;
    private final WTCCalTaskConverter converter = new WTCCalTaskConverter();

    public WTCCalTaskRepository(String category) {
        this.category = category;
    }

    public List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(long taskId, long subTaskId, QFilter filter) {
        return WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(category, taskId, subTaskId, filter);
    }

    public WTCCalTaskConverter getWTCCalTaskConverter() {
        return converter;
    }
}
