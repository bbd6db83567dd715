/*
 * Stand-in for the maker's com.serotonin messaging type of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.messaging;

/**
 * The answer to a request sent with MessageControl.send.
 */
public interface IncomingResponseMessage extends IncomingMessage {
}
