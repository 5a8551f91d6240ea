/*
 * Serializable holder for a main DynamicObject and its detail collection, each with a separate
 * "His" counterpart. The getters and setters do no checks and no copying, and all four fields stay
 * null until set, so each pair must be filled separately by the caller.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class RecordDbEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	private DynamicObject mainObj;
	private DynamicObject mainObjHis; 
	private DynamicObjectCollection detailObj;
	private DynamicObjectCollection detailObjHis;
	
	public DynamicObject getMainObj() {
		return mainObj;
	}
	public void setMainObj(DynamicObject mainObj) {
		this.mainObj = mainObj;
	}
	public DynamicObject getMainObjHis() {
		return mainObjHis;
	}
	public void setMainObjHis(DynamicObject mainObjHis) {
		this.mainObjHis = mainObjHis;
	}
	public DynamicObjectCollection getDetailObj() {
		return detailObj;
	}
	public void setDetailObj(DynamicObjectCollection detailObj) {
		this.detailObj = detailObj;
	}
	public DynamicObjectCollection getDetailObjHis() {
		return detailObjHis;
	}
	public void setDetailObjHis(DynamicObjectCollection detailObjHis) {
		this.detailObjHis = detailObjHis;
	}
	
}
