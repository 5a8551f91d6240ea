// Stand-in for the WTC base module's error codes (kd.wtc.wtbs.common.lang): the codes the module's callers compare against.
package kd.wtc.wtbs.common.lang;

import kd.bos.exception.ErrorCode;

public class WTCErrorCodes {

    /** Thrown by queries whose result would exceed the allowed row count. */
    public static final ErrorCode QUERY_OVER_MAX_SIZE = new ErrorCode("WTC_QUERY_OVER_MAX_SIZE",
            "The query result exceeds the maximum size: {0}");

    private WTCErrorCodes() {
    }
}
