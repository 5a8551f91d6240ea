// Stand-in for the HR rule engine's condition (kd.bos.ext.hr.ruleengine): one "param operator value" line of a rule condition (a JSON bean).
package kd.bos.ext.hr.ruleengine.infos;

import java.io.Serializable;

/**
 * Operators (as in own code's date-range matching): "==", "!=", "in", "not_in", "is_null", "is_not_null", plus
 * ">", ">=", "<", "<=", "like", "not_like". Values of in / not_in are comma separated.
 */
public class ConditionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer index;
    private String name;
    private String param;
    private String paramType;
    private String operators;
    private String value;
    private String valueType;
    private String displayParam;
    private String displayValue;
    private String target;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getDisplayParam() {
        return displayParam;
    }

    public void setDisplayParam(String displayParam) {
        this.displayParam = displayParam;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return "ConditionInfo{" + name + ": " + param + " " + operators + " " + value + "}";
    }
}
