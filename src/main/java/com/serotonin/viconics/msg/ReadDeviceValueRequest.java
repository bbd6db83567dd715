package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class ReadDeviceValueRequest extends ViconicsOutgoingRequest {
    private final int address;
    private final int commAddress;

    public ReadDeviceValueRequest(int address, int commAddress) {
        this.address = address;
        this.commAddress = commAddress;
    }

    /**
     * Field order is fixed: two-byte address, then the command type and commAddress as source, then
     * the transaction ID.
     */
    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        // Destination
        queue.pushU2B(address);

        // Command type and source
        queue.push(ViconicsMessage.COMMAND_TYPE_READ_REQUEST);
        queue.push(commAddress);

        // Transaction ID
        queue.push(transactionId);
    }
}
