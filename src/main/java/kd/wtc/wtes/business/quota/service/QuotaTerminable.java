/*
 * Marks a component that can be asked to stop by calling terminate.
 */
package kd.wtc.wtes.business.quota.service;

/**
 * 可终止接口
 */
public interface QuotaTerminable {

    void terminate();

}
