package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class QueriedDeviceIdentifyRequest extends ViconicsOutgoingRequest {
    private final int commAddress;
    
    public QueriedDeviceIdentifyRequest(int commAddress) {
        this.commAddress = commAddress;
    }
    
    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        // Same header as DeclaredDeviceIdentifyResponse, but with 0x00 in place of 0x03 and no
        // status byte.
        queue.pushU2B(0x0000);
        queue.push(0x00);
        queue.push(commAddress);
        queue.push(transactionId);
    }
}
