/*
 * Adapts a ConditionDto to the SDK ConditionDtoExt interface by forwarding each getter to the
 * wrapped object, so extension code reads condition data without depending on the DTO type. Only
 * getParam adds logic, choosing between two parameter fields.
 */
package kd.wtc.wtes.business.model.access;

import kd.sdk.wtc.wtbs.common.access.ConditionDtoExt;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 扩展信息桥接
 */
public class ConditionDtoExtBridge implements ConditionDtoExt {

    /**
     * Held by reference, so later changes to the DTO show through every getter.
     */
    private final ConditionDto dto;

    /**
     * No null check here; a null dto makes each getter throw NullPointerException.
     */
    public ConditionDtoExtBridge(ConditionDto dto) {
        this.dto = dto;
    }

    @Override
    public Integer getIndex() {
        return dto.getIndex();
    }

    @Override
    public String getName() {
        return dto.getName();
    }

    @Override
    public String getDisplayParam() {
        return dto.getDisplayParam();
    }

    @Override
    public String getParam() {
        // 优先取 param1，为空时取 param
        if (WTCStringUtils.isNotEmpty(dto.getParam1())) {
            // Example: param1 "a" and param "b" give "a"; param1 null or empty gives "b", even if
            // that is empty too.
            return dto.getParam1();
        }
        return dto.getParam();
    }

    @Override
    public String getParamType() {
        return dto.getParamType();
    }

    @Override
    public String getTarget() {
        return dto.getTarget();
    }

    @Override
    public String getOperators() {
        return dto.getOperators();
    }

    @Override
    public String getValueType() {
        return dto.getValueType();
    }

    @Override
    public String getDisplayValue() {
        return dto.getDisplayValue();
    }

    @Override
    public String getValue() {
        return dto.getValue();
    }

    @Override
    public String getObjectId() {
        return dto.getObjectId();
    }

    @Override
    public String getObjectNumber() {
        return dto.getObjectNumber();
    }

    @Override
    public String getDateFormat() {
        return dto.getDateFormat();
    }

    @Override
    public String getValueDataType() {
        return dto.getValueDataType();
    }

    @Override
    public String getValueDateFormat() {
        return dto.getValueDateFormat();
    }
}
