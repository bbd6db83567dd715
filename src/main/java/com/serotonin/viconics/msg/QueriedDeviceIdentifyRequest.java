package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class QueriedDeviceIdentifyRequest extends ViconicsOutgoingRequest {
    private final int commAddress;
    
    public QueriedDeviceIdentifyRequest(int commAddress) {
        this.commAddress = commAddress;
    }
    
    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        // Same header as DeclaredDeviceIdentifyResponse, but with a read request command type in
        // place of a write response and no status byte.
        queue.pushU2B(0x0000);
        queue.push(ViconicsMessage.COMMAND_TYPE_READ_REQUEST);
        queue.push(commAddress);
        queue.push(transactionId);
    }
}
