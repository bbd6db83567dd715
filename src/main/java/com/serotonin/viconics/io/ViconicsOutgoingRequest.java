/*
 * Gives each new request the next value of a static counter shared by all request subclasses,
 * masked to 0..255 so ids repeat after 256 requests.
 */
package com.serotonin.viconics.io;

import com.serotonin.messaging.OutgoingRequestMessage;

public abstract class ViconicsOutgoingRequest extends ViconicsOutgoingMessage implements OutgoingRequestMessage {
    private static int nextTransactionId = 0;

    public ViconicsOutgoingRequest() {
        super(nextTransactionId++ & 0xff);
    }

    public boolean expectsResponse() {
        return true;
    }
}
