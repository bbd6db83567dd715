/*
 * Outgoing acknowledgement of a COV notification. The first two bytes echo the notified point
 * address rather than a fixed header; a write-response command type follows, then one byte each
 * for comm address, transaction id and status.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingResponse;

public class COVNotificationResponse extends ViconicsOutgoingResponse {
    private final int address;
    private final int commAddress;
    private final int status;

    public COVNotificationResponse(int address, int commAddress, int transactionId, int status) {
        super(transactionId);
        this.address = address;
        this.commAddress = commAddress;
        this.status = status;
    }

    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        queue.pushU2B(address);
        queue.push(ViconicsMessage.COMMAND_TYPE_WRITE_RESPONSE);
        queue.push(commAddress);
        queue.push(transactionId);
        queue.push(status);
    }
}
