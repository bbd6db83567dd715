package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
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
        // The header 0x0001 matches QueriedHeartbeatRequest. Here the command type is a write
        // response, and a status byte follows.
        queue.pushU2B(0x0001);
        queue.push(ViconicsMessage.COMMAND_TYPE_WRITE_RESPONSE);
        queue.push(commAddress);
        queue.push(transactionId);
        queue.push(status);
    }
}
