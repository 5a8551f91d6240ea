/*
 * Declares a single string constant used as a bill accounting parameter key.
 */
package kd.wtc.wtes.business.bill;

public interface BillAcountingEngineParamsStd {

    String SP_QUOTA_BILLACCOUNTING_INIT_INITIALISES = "quota.billaccounting.init.initialises";
}
