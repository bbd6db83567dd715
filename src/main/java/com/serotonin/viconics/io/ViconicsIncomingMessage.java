/*
 * Base for decoded incoming messages. It keeps the link quality from the frame trailer and pops
 * the comm address and then the transaction id, which follow the message and command type.
 * Subclass constructors run this first, so their own fields are read after these two bytes.
 */
package com.serotonin.viconics.io;

import com.serotonin.messaging.IncomingMessage;
import com.serotonin.util.queue.ByteQueue;

public class ViconicsIncomingMessage implements IncomingMessage {
    private final int linkQuality;
    private final int commAddress;
    private final int transactionId;

    public ViconicsIncomingMessage(int linkQuality, ByteQueue queue) {
        this.linkQuality = linkQuality;
        commAddress = queue.popU1B();
        transactionId = queue.popU1B();
    }

    public int getLinkQuality() {
        return linkQuality;
    }

    public int getCommAddress() {
        return commAddress;
    }

    public int getTransactionId() {
        return transactionId;
    }
}
