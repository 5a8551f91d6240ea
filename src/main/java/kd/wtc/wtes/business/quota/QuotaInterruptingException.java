/*
 * Thrown by checkInterrupt when the runner's state is TERMINATING; both constructors attach the
 * engine-terminated code from TieEngineErrorCodes, one also keeping a cause.
 */
package kd.wtc.wtes.business.quota;

import kd.wtc.wtes.business.core.TieEngineErrorCodes;

/**
 * 定额终止异常
 *
 */
public class QuotaInterruptingException extends QuotaException {
    /**
     * The field <code>serialVersionUID</code>
     */
    private static final long serialVersionUID = -4845221988721841955L;

    public QuotaInterruptingException() {
        super(TieEngineErrorCodes.getEngineTerminated());
    }

    public QuotaInterruptingException(Throwable cause) {
        super(cause, TieEngineErrorCodes.getEngineTerminated());
    }
}
