/*
 * Stand-in for the maker's com.serotonin messaging type of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.messaging;

public interface MessagingExceptionHandler {
    /**
     * Told of what went wrong on the receiving side: parse errors, handler errors, a broken stream.
     */
    void receivedException(Exception e);
}
