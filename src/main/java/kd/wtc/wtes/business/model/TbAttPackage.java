/*
 * Represents a travel plan (差旅方案) as an entity with optional time-sequence info and an ordered
 * list of travel-rule entries. The static factories construct the instance and wrap it in a
 * one-shot Builder. Each addTravelRuleBo call appends to the list in call order. build hands the
 * object over and clears the builder's reference, so a second build returns null and a later
 * addTravelRuleBo throws NullPointerException.
 */
package kd.wtc.wtes.business.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rltl.TravelRule;

/**
 * 差旅方案
 */
public class TbAttPackage extends Entity implements TimeSeqVersion {

	private static final long serialVersionUID = 8478311017344165472L;

	private TimeSeqInfoImpl timeSeqEntity;

	/** 差旅规则表模型列表  */
	private List<TimeSeqBo<TravelRule>> travelRuleBoList;

	@Override
	public TimeSeqInfoImpl getTimeSeqInfo() {
		return timeSeqEntity;
	}

	/**
	 * Protected, so instances normally come from withTimeSeq or withUnTimeSeq; the rule list
	 * starts as an empty LinkedList.
	 */
	protected TbAttPackage(long id, String number, TimeSeqInfoImpl timeSeqEntity) {
		super(id, number);
		this.timeSeqEntity = timeSeqEntity;
		this.travelRuleBoList = new LinkedList<>();
	}

	public static Builder withTimeSeq(long id, String number, TimeSeqInfoImpl timeSeqEntity){
		return new Builder(new TbAttPackage(id, number, timeSeqEntity));
	}

	/**
	 * Passes null time-sequence info, so getTimeSeqInfo on the result returns null.
	 */
	public static Builder withUnTimeSeq(long id, String number){
		return new Builder(new TbAttPackage(id, number, null));
	}

	public static class Builder {
		TbAttPackage travelPlan;

		public Builder(TbAttPackage travelPlan) {
			this.travelPlan = travelPlan;
		}

		public TbAttPackage build() {
			TbAttPackage tmp = travelPlan;
			travelPlan = null;
			return tmp;
		}

		public Builder addTravelRuleBo(TimeSeqBo<TravelRule> travelRuleBo){
			travelPlan.travelRuleBoList.add(travelRuleBo);
			return this;
		}
	}

	public List<TimeSeqBo<TravelRule>> getTravelRuleBoList() {
		// Returns the stored list itself rather than a copy, so callers that change it change this
		// plan; the empty ArrayList is returned only when the field is null.
		return travelRuleBoList == null ? new ArrayList<>() : travelRuleBoList;
	}

	@Override
	public String toString() {
		return "TravelPlan{" + "id=" + id + ", number='" + number + '\'' + ", timeSeqEntity=" + timeSeqEntity
				+ ", travelRuleBoList=" + travelRuleBoList + '}';
	}
}
