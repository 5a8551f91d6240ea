// Stand-in for the WTC date-range/access condition set (kd.wtc.wtbs.business.daterange.access): a fastjson bean of condition rows and the expression joining them.
package kd.wtc.wtbs.business.daterange.access;

import java.util.List;

public class AccessDto implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String conditionExpressStr;
    private String conditionExpressType;
    private List<Object> conditionExpressList;
    private List<ConditionDto> conditionList;

    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }

    public String getConditionExpressType() {
        return conditionExpressType;
    }

    public void setConditionExpressType(String conditionExpressType) {
        this.conditionExpressType = conditionExpressType;
    }

    public List<Object> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<Object> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }

    public List<ConditionDto> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionDto> conditionList) {
        this.conditionList = conditionList;
    }

    /** The expression split into tokens at blanks (e.g. "( 1 and 2 )"). */
    public String[] getConditionExpressToken() {
        return conditionExpressStr == null ? new String[0] : conditionExpressStr.trim().split("\\s+");
    }

}
