/*
 * Collects DynamicObject records for a batch save, one list for detail objects and one for their
 * history counterparts, filled through the add methods.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class QuotaRecordDdEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 批量保存参数
     */
    private final List<DynamicObject> detailObjList = Lists.newArrayListWithExpectedSize(16);

    private final List<DynamicObject> detailObjHisList = Lists.newArrayListWithExpectedSize(16);

    /**
     * Returns the held list itself, so callers see and can change what the add methods have
     * appended.
     */
    public List<DynamicObject> getDetailObjList() {
        return detailObjList;
    }

    public void addDetailObj(DynamicObject detailObj) {
        this.detailObjList.add(detailObj);
    }

    public List<DynamicObject> getDetailObjHisList() {
        return detailObjHisList;
    }

    public void addDetailObjHis(DynamicObject detailObjHis) {
        this.detailObjHisList.add(detailObjHis);
    }

}
