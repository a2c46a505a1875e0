package com.dralero.exception;

/**
 * An error of the terminal or of a controller call, with its error code (for example 4: bad
 * parameter, 13: no track data).
 */
public class MPOSException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errCode;

    public MPOSException(byte errCode, String msg) {
        super(msg);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
