/*
 * Frames outgoing messages. getMessageData lets the subclass write its payload into a fresh queue
 * and pops it out. It then rebuilds the frame as start byte 0x40, length, payload and checksum.
 * The length is the payload plus one for the checksum, so a 4-byte payload gives length 5 and a
 * 7-byte frame.
 */
package com.serotonin.viconics.io;

import com.serotonin.messaging.OutgoingMessage;
import com.serotonin.util.queue.ByteQueue;

public abstract class ViconicsOutgoingMessage implements OutgoingMessage {
    private static final byte OUTGOING_START = 0x40;

    protected final int transactionId;

    public ViconicsOutgoingMessage(int transactionId) {
        this.transactionId = transactionId;
    }

    public byte[] getMessageData() {
        ByteQueue queue = new ByteQueue();
        getMessageDataImpl(queue);
        byte[] payload = queue.popAll();

        queue.push(OUTGOING_START);
        queue.push(payload.length + 1);
        queue.push(payload);
        queue.push(ViconicsMessage.calculateCrc(payload));

        return queue.popAll();
    }

    public abstract void getMessageDataImpl(ByteQueue queue);

    public int getTransactionId() {
        return transactionId;
    }
}
