/*
 * Five levels at which a parameter's visibility can be declared.
 */
package kd.wtc.wtes.business.core;

/**
 * 参数的可视范围。
 */
public enum VScope {

    LINE,

    CHAIN,

    PHASE,

    STEP,

    ENGINE,
    ;
}
