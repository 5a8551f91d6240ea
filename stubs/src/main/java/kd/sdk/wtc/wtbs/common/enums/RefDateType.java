// Stand-in for the Cosmic SDK enum of the day a time cut refers to (previous day, the day itself, next day).
package kd.sdk.wtc.wtbs.common.enums;

public enum RefDateType {
    PREV_DAY,
    TODAY,
    NEXT_DAY
}
