// Stand-in for the Cosmic SDK enum telling where a carried-down quota value goes (departure carry or carry to a business area).
package kd.sdk.wtc.wtes.business.qte.executor;

public enum CarryDwonType {
    DEPART_CARRY,
    CARRY_TO_BUSINESS
}
