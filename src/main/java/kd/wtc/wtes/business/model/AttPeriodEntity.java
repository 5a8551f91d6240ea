/*
 * Mutable holder for an attendance period's data loaded as DynamicObject lists: the main records,
 * their history rows, the detail records and their history rows, plus a list of record trim
 * results. Everything is set through the constructor or plain setters. No copying, validation or
 * derived state happens here, so whatever lists a caller passes in are the ones later readers see.
 */
package kd.wtc.wtes.business.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;

public class AttPeriodEntity {

    private static final long serialVersionUID = -3715839046816949348L;

    /**
     * 考勤主档
     */
    private List<DynamicObject> mainDynamicObjects;

    /**
     * 考勤主档历史数据
     */
    private List<DynamicObject> mainHisDynamicObjects;

    /**
     * 考勤明细
     */
    private List<DynamicObject> detailDynamicObjects;

    /**
     * Detail history rows, the counterpart of mainHisDynamicObjects for the detail side.
     */
    private List<DynamicObject> detailHisDynamicObjects;

    /**
     * Package-private and left out of the constructor, so it stays null until
     * setAttRecordTrimResultList is called.
     */
    List<AttRecordTrimResult> attRecordTrimResultList;

    /**
     * Stores the four lists by reference with no copying or null checks, so a caller that later
     * changes one of these lists changes what this entity holds.
     */
    public AttPeriodEntity(List<DynamicObject> mainDynamicObjects, List<DynamicObject> mainHisDynamicObjects, List<DynamicObject> detailDynamicObjects, List<DynamicObject> detailHisDynamicObjects) {
        this.mainDynamicObjects = mainDynamicObjects;
        this.mainHisDynamicObjects = mainHisDynamicObjects;
        this.detailDynamicObjects = detailDynamicObjects;
        this.detailHisDynamicObjects = detailHisDynamicObjects;
    }

    /**
     * Getters return the stored lists themselves, not copies.
     */
    public List<DynamicObject> getMainDynamicObjects() {
        return mainDynamicObjects;
    }

    public void setMainDynamicObjects(List<DynamicObject> mainDynamicObjects) {
        this.mainDynamicObjects = mainDynamicObjects;
    }

    public List<DynamicObject> getMainHisDynamicObjects() {
        return mainHisDynamicObjects;
    }

    public void setMainHisDynamicObjects(List<DynamicObject> mainHisDynamicObjects) {
        this.mainHisDynamicObjects = mainHisDynamicObjects;
    }

    public List<DynamicObject> getDetailDynamicObjects() {
        return detailDynamicObjects;
    }

    public void setDetailDynamicObjects(List<DynamicObject> detailDynamicObjects) {
        this.detailDynamicObjects = detailDynamicObjects;
    }

    public List<DynamicObject> getDetailHisDynamicObjects() {
        return detailHisDynamicObjects;
    }

    public void setDetailHisDynamicObjects(List<DynamicObject> detailHisDynamicObjects) {
        this.detailHisDynamicObjects = detailHisDynamicObjects;
    }

    public List<AttRecordTrimResult> getAttRecordTrimResultList() {
        return attRecordTrimResultList;
    }

    public void setAttRecordTrimResultList(List<AttRecordTrimResult> attRecordTrimResultList) {
        this.attRecordTrimResultList = attRecordTrimResultList;
    }
}
