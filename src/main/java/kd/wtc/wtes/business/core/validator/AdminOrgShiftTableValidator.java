/*
 * Chain validator whose validate performs no check, so it never fails.
 */
package kd.wtc.wtes.business.core.validator;

/**
 * 行政组织排班表校验器
 */
public class AdminOrgShiftTableValidator extends AbstractTieChainValidator {
    @Override
    public void validate() {
    }
}
