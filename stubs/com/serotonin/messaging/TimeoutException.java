/*
 * Stand-in for the maker's com.serotonin messaging type of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.messaging;

import java.io.IOException;

/**
 * No response came within the timeout and retries.
 */
public class TimeoutException extends IOException {
    private static final long serialVersionUID = 1L;

    public TimeoutException(String message) {
        super(message);
    }
}
