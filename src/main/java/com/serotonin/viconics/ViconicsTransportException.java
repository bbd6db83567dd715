/*
 * Checked exception that ViconicsNetworkImpl raises for an uninitialized network, an unknown
 * device IEEE address, or a wrapped IO failure; its four constructors match those of Exception.
 */
package com.serotonin.viconics;

/**
 * This exception represents a transport-related exception for network comms.
 */
public class ViconicsTransportException extends Exception {
    private static final long serialVersionUID = 1L;

    public ViconicsTransportException() {
        super();
    }

    public ViconicsTransportException(String message, Throwable cause) {
        super(message, cause);
    }

    public ViconicsTransportException(String message) {
        super(message);
    }

    public ViconicsTransportException(Throwable cause) {
        super(cause);
    }
}
