/*
 * Stand-in for the maker's com.serotonin utility class of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin;

/**
 * Wraps a checked exception that the caller's setup rules out.
 */
public class ShouldNeverHappenException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ShouldNeverHappenException(Throwable cause) {
        super(cause);
    }
}
