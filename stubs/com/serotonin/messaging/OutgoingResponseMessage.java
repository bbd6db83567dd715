/*
 * Stand-in for the maker's com.serotonin messaging type of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.messaging;

/**
 * An answer to an incoming request.
 */
public interface OutgoingResponseMessage extends OutgoingMessage {
}
