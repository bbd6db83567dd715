/*
 * Stand-in for the maker's com.serotonin messaging type of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.messaging;

public interface OutgoingRequestMessage extends OutgoingMessage {
    /**
     * When false, send writes the frame and returns null at once.
     */
    boolean expectsResponse();
}
