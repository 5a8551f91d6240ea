// Stand-in for the sibling module wtp's quota service (kd.wtc.wtp.business.cumulate): reads quota types (wtp_qttype).
package kd.wtc.wtp.business.cumulate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QTService {
    private QTService() {
    }

    /** The wtp_qttype rows (id, number, name, unit) of the ids. */
    public static List<DynamicObject> queryQtType(List<Long> qtTypeIds) {
        if (qtTypeIds == null || qtTypeIds.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper("wtp_qttype").query("id,number,name,unit",
                new QFilter[]{new QFilter("id", "in", new ArrayList<>(qtTypeIds))})));
    }
}
