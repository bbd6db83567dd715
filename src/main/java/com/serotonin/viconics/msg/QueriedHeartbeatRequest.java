/*
 * Outgoing heartbeat query to the device at commAddress: header 0x0001, a read-request type, comm
 * address and transaction id, with no payload. HeartbeatResponse uses the same header with a
 * write-response type and a status byte.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class QueriedHeartbeatRequest extends ViconicsOutgoingRequest {
    private final int commAddress;
    
    public QueriedHeartbeatRequest(int commAddress) {
        this.commAddress = commAddress;
    }
    
    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        queue.pushU2B(0x0001);
        queue.push(ViconicsMessage.COMMAND_TYPE_READ_REQUEST);
        queue.push(commAddress);
        queue.push(transactionId);
    }
}
