// Stand-in for the WTC base module's root exception (kd.wtc.wtbs.common.lang): an unchecked KDException.
package kd.wtc.wtbs.common.lang;

import kd.bos.exception.KDException;

public class WTCException extends KDException {
    private static final long serialVersionUID = 1L;

    public WTCException(String message) {
        super(message);
    }
}
