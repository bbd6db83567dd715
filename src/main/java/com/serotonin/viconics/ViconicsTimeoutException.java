/*
 * Signals a request timeout; one transport catch clause also handles it.
 */
package com.serotonin.viconics;

public class ViconicsTimeoutException extends ViconicsTransportException {
    private static final long serialVersionUID = 1L;

    public ViconicsTimeoutException(Throwable cause) {
        super(cause);
    }
}
