/*
 * Severity of a TieMessage; executor exclusions and decision errors are reported as WARNING.
 */
package kd.wtc.wtes.business.core;

public enum TieMsgLevel {
    ERROR,

    WARNING,

    INFO,
    ;

}
