package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsOutgoingResponse;

public class HeartbeatResponse extends ViconicsOutgoingResponse {
    private final int commAddress;
    private final int status;

    public HeartbeatResponse(int commAddress, int transactionId, int status) {
        super(transactionId);
        this.commAddress = commAddress;
        this.status = status;
    }
    
    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        // The header 0x0001 matches QueriedHeartbeatRequest. Here the third byte is 0x03, and a
        // status byte follows.
        queue.pushU2B(0x0001);
        queue.push(0x03);
        queue.push(commAddress);
        queue.push(transactionId);
        queue.push(status);
    }
}
