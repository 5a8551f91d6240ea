/*
 * Carries the main and detail collections of an attendance period split, together with a phase
 * configuration, trim results, a message list and a result status. The collections come in through
 * the constructor. The other parts are set or appended afterwards through setters and the live
 * message list.
 */
package kd.wtc.wtes.business.model;

import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;

public class AttPeriodSpliteModel {

	private static final long serialVersionUID = -3715839046816949348L;

	/**
	 * 主档
	 */
	private DynamicObjectCollection mainDynamicObjects;

	/**
	 * 明细
	 */
	private DynamicObjectCollection detailDynamicObjects;

	/**
	 * Package-private and not set by the constructor, so it is null until its setter runs.
	 */
	List<AttRecordTrimResult> attRecordTrimResultList;
	
    /**
     * Null until setPhaseProperty is called.
     */
    private TiePhaseConfig phaseProperty;
	
    /**
     * Final and created empty; getTieMessages hands out this live list, so callers add messages to
     * it rather than replacing it.
     */
    protected final List<TieMessage> tieMessages = new LinkedList<>();
	
    /**
     * Starts as SUCCESS, so a model whose status is never set reports success.
     */
    private TieStatus resultStatus = TieStatus.SUCCESS;
	
	public AttPeriodSpliteModel(DynamicObjectCollection mainDynamicObject,
			DynamicObjectCollection detailDynamicObjects) {
		this.mainDynamicObjects = mainDynamicObject;
		this.detailDynamicObjects = detailDynamicObjects;
	}

	public DynamicObjectCollection getMainDynamicObjects() {
		return mainDynamicObjects;
	}

	public void setMainDynamicObjects(DynamicObjectCollection mainDynamicObjects) {
		this.mainDynamicObjects = mainDynamicObjects;
	}

	public DynamicObjectCollection getDetailDynamicObjects() {
		return detailDynamicObjects;
	}

	public void setDetailDynamicObjects(DynamicObjectCollection detailDynamicObjects) {
		this.detailDynamicObjects = detailDynamicObjects;
	}
	
	public TiePhaseConfig getPhaseProperty() {
		return phaseProperty;
	}

	public void setPhaseProperty(TiePhaseConfig phaseProperty) {
		this.phaseProperty = phaseProperty;
	}

	public List<AttRecordTrimResult> getAttRecordTrimResultList() {
		return attRecordTrimResultList;
	}

	public void setAttRecordTrimResultList(List<AttRecordTrimResult> attRecordTrimResultList) {
		this.attRecordTrimResultList = attRecordTrimResultList;
	}

	public List<TieMessage> getTieMessages() {
		return tieMessages;
	}

	public TieStatus getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(TieStatus resultStatus) {
		this.resultStatus = resultStatus;
	}
	
	
}
