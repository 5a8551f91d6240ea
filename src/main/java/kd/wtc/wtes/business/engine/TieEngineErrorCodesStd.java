/*
 * Builds ErrorCode values from the number, a key made by prefixing the number with
 * "TieEngineErrorCodesStd_", a fixed module string and the description pattern.
 */
package kd.wtc.wtes.business.engine;

import kd.bos.exception.ErrorCode;

public interface TieEngineErrorCodesStd {
    static ErrorCode of(String errorNumber, String descriptionPattern) {
        return ErrorCode.of(errorNumber
                , "TieEngineErrorCodesStd_" + errorNumber
                , "wtc-wtes-business"
                , descriptionPattern);
    }

}
