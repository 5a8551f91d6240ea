// Stand-in for the Cosmic SDK extension point on limit-scope conditions; own code only hands its proxy on (no extension installed).
package kd.sdk.wtc.wtbs.business.limitcond;

public interface OnLimitConditionExpPlugin {
}
