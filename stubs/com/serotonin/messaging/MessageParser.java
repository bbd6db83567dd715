/*
 * Stand-in for the maker's com.serotonin messaging type of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.messaging;

import com.serotonin.util.queue.ByteQueue;

public interface MessageParser {
    /**
     * Takes one message off the head of the queue, or returns null when more bytes are needed. A
     * parser that throws has dropped the bytes it could not use.
     */
    IncomingMessage parseMessage(ByteQueue queue) throws Exception;
}
