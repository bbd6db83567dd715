/*
 * Stand-in for the maker's com.serotonin messaging type of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.messaging;

public interface OutgoingMessage {
    /**
     * The whole frame as it is written.
     */
    byte[] getMessageData();
}
