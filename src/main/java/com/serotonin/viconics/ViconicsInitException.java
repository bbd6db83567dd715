/*
 * Checked exception for failures while the network is initialised, carrying a message, a cause,
 * both or neither.
 */
package com.serotonin.viconics;

public class ViconicsInitException extends Exception {
    private static final long serialVersionUID = 1L;

    public ViconicsInitException() {
    }

    public ViconicsInitException(String message, Throwable cause) {
        super(message, cause);
    }

    public ViconicsInitException(String message) {
        super(message);
    }

    public ViconicsInitException(Throwable cause) {
        super(cause);
    }
}
