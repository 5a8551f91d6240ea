/*
 * Signals that a tie run was stopped by the user, and always carries the C01100 code from
 * TieEngineErrorCodes, with or without a wrapped cause.
 */
package kd.wtc.wtes.business.core;

/**
 * Thrown when the TieEngine is interrupted.
 **/
public class TieInterruptingException extends TieException {

    private static final long serialVersionUID = 5450140108554650298L;

    public TieInterruptingException() {
        super(TieEngineErrorCodes.getEngineTerminated());
    }

    public TieInterruptingException(Throwable cause) {
        super(cause, TieEngineErrorCodes.getEngineTerminated());
    }
}
