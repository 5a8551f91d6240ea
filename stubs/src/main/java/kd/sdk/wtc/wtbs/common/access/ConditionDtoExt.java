// Stand-in for the Cosmic SDK interface ConditionDtoExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtbs.common.access;

public interface ConditionDtoExt {
    Integer getIndex();
    String getName();
    String getDisplayParam();
    String getParam();
    String getParamType();
    String getTarget();
    String getOperators();
    String getValueType();
    String getDisplayValue();
    String getValue();
    String getObjectId();
    String getObjectNumber();
    String getDateFormat();
    String getValueDataType();
    String getValueDateFormat();
}
