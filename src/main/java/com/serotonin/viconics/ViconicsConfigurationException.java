/*
 * Checked exception for a request rejected before sending, such as an unknown address or bad
 * value.
 */
package com.serotonin.viconics;

public class ViconicsConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ViconicsConfigurationException(String message) {
        super(message);
    }

    public ViconicsConfigurationException(Throwable cause) {
        super(cause);
    }
}
