// Stand-in for a rounding rule (kd.wtc.wtbs.common.model.evaluation): mode, accuracy and the rows; fields + accessors.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.List;

public class RoundWrapper implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private List<Round> roundList;
    private String settingMode;
    private String functionMode;
    private int accuracy;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<Round> getRoundList() {
        return roundList;
    }

    public void setRoundList(List<Round> roundList) {
        this.roundList = roundList;
    }

    public String getSettingMode() {
        return settingMode;
    }

    public void setSettingMode(String settingMode) {
        this.settingMode = settingMode;
    }

    public String getFunctionMode() {
        return functionMode;
    }

    public void setFunctionMode(String functionMode) {
        this.functionMode = functionMode;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

}
