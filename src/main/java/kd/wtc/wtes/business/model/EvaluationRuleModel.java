/*
 * Pairs a rule id with a rule source number and gives value equality over both. A shared blank
 * instance (id 0, number "") serves as the empty rule. of() rejects a null number.
 */
package kd.wtc.wtes.business.model;

import java.util.Objects;

public class EvaluationRuleModel {

	private static final EvaluationRuleModel EMPTY_RULE = new EvaluationRuleModel();

	protected long id;
	protected String ruleSourceNumber;

	protected EvaluationRuleModel() {
		ruleSourceNumber = "";
	}

	protected EvaluationRuleModel(long id, String ruleSourceNumber) {
		// Rejecting null keeps equals and isEmpty working on a real string.
		Objects.requireNonNull(ruleSourceNumber);
		this.id = id;
		this.ruleSourceNumber = ruleSourceNumber;
	}

	public static EvaluationRuleModel of(long id, String ruleSourceNumber) {
		return new EvaluationRuleModel(id, ruleSourceNumber);
	}

	public static EvaluationRuleModel empty() {
		return EMPTY_RULE;
	}

	public long getId() {
		return id;
	}

	public String getRuleSourceNumber() {
		return ruleSourceNumber;
	}

	/**
	 * True for any instance holding id 0 and "", including one made by of(0, ""), not only the
	 * shared blank instance.
	 */
	public boolean isEmpty() {
		return id == 0L && "".equals(ruleSourceNumber);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// The getClass test means a subclass instance never equals a base instance, even with the
		// same id and number.
		if (obj == null || getClass() != obj.getClass()) return false;
		EvaluationRuleModel that = (EvaluationRuleModel) obj;
		return id == that.id && Objects.equals(ruleSourceNumber, that.ruleSourceNumber);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, ruleSourceNumber);
	}
}
