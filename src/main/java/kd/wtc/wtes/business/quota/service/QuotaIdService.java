/*
 * Supplies long primary keys, either one at a time or as an array of the requested count.
 */
package kd.wtc.wtes.business.quota.service;

/**
 * 自定义主键提供者
 */
public interface QuotaIdService {

    long genLongId();

    long[] genLongIds(int count);

}
