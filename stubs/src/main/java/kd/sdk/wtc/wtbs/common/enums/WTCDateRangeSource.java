// Stand-in for the Cosmic SDK enum naming which rule asks for a date-range match (exception, incr/decr, overtime, travel, vacation).
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCDateRangeSource {
    EX,
    IDP,
    OTP,
    TP,
    VP
}
