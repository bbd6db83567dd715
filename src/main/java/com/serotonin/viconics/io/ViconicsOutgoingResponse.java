/*
 * A response takes, from its caller, the transaction id of the request it answers.
 */
package com.serotonin.viconics.io;

import com.serotonin.messaging.OutgoingResponseMessage;

public abstract class ViconicsOutgoingResponse extends ViconicsOutgoingMessage implements OutgoingResponseMessage {
    public ViconicsOutgoingResponse(int transactionId) {
        super(transactionId);
    }
}
