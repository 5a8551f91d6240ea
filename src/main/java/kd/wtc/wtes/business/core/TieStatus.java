package kd.wtc.wtes.business.core;

/**
 * the status of tie calculation result.
 **/
public enum TieStatus {
    SUCCESS,
    ERROR,
    EXCLUSION,
    UNKNOWN
}
