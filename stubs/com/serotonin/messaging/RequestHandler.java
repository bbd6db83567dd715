/*
 * Stand-in for the maker's com.serotonin messaging type of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.messaging;

public interface RequestHandler {
    /**
     * Returns the response to send, or null to send nothing.
     */
    OutgoingResponseMessage handleRequest(IncomingRequestMessage request);
}
