/*
 * Severity levels for quota alarms; AbstractQuotaRunner raises every failure alarm at ERROR.
 */
package kd.wtc.wtes.business.quota;

/**
 * 定额消息等级
 *
 */
public enum QuotaMsgLevel {

    ERROR,

    WARNING,

    INFO;

    }
