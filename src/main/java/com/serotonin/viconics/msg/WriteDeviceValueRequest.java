package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class WriteDeviceValueRequest extends ViconicsOutgoingRequest {
    private final int address;
    private final int commAddress;
    private final int value;

    public WriteDeviceValueRequest(int address, int commAddress, int value) {
        this.address = address;
        this.commAddress = commAddress;
        this.value = value;
    }

    /**
     * The header matches a read except for its write command type; the value follows the
     * transaction ID as two bytes.
     */
    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        // Destination
        queue.pushU2B(address);

        // Command type and source
        queue.push(ViconicsMessage.COMMAND_TYPE_WRITE_REQUEST);
        queue.push(commAddress);

        // Transaction ID
        queue.push(transactionId);

        // Value
        queue.pushU2B(value);
    }
}
