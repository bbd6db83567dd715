/*
 * Builds a read request sent to the fixed destination 4 rather than a caller-chosen address.
 * Otherwise its layout matches a device read: command type, then commAddress as source, then the
 * transaction ID.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class ReadRSSIRequest extends ViconicsOutgoingRequest {
    private final int commAddress;

    public ReadRSSIRequest(int commAddress) {
        this.commAddress = commAddress;
    }

    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        // Destination
        queue.pushU2B(4);

        // Command type and source
        queue.push(ViconicsMessage.COMMAND_TYPE_READ_REQUEST);
        queue.push(commAddress);

        // Transaction ID
        queue.push(transactionId);
    }
}
