/*
 * Carries a serializable condition expression: the raw expression string, its type, its parsed
 * parts and the condition values, with the string split into tokens on first request.
 */
package kd.wtc.wtes.business.model.access;

import java.io.Serializable;
import java.util.List;

public class AccessDto implements Serializable {
    private static final long serialVersionUID = 7456740337203357977L;

    private String conditionExpressStr;

    /**
     * Cache of the expression split on spaces; being transient, it is null after deserialization
     * and is rebuilt by getConditionExpressToken.
     */
    private transient String[] conditionExpressToken;

    private String conditionExpressType;

    private List<ExpressType> conditionExpressList;

    /**
     * 条件信息数据值
     */
    private List<ConditionDto> conditionList;

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }

    public List<ConditionDto> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionDto> conditionList) {
        this.conditionList = conditionList;
    }

    public String getConditionExpressType() {
        return conditionExpressType;
    }

    public void setConditionExpressType(String conditionExpressType) {
        this.conditionExpressType = conditionExpressType;
    }

    public List<ExpressType> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<ExpressType> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }

    /**
     * Splits once and then reuses the array, e.g. "c1 and c2" gives [c1, and, c2];
     * conditionExpressStr must be non-null at the first call, and a later setConditionExpressStr
     * leaves a cached array as it was.
     */
    public String[] getConditionExpressToken() {
        if (this.conditionExpressToken == null) {
            this.conditionExpressToken = this.conditionExpressStr.split(" ");
        }
        return this.conditionExpressToken;
    }
}
