/*
 * Outgoing read of the network configuration: header 0x0f01, a read-request type, comm address
 * 0x00 and the transaction id, with no payload.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class NetworkConfigurationRequest extends ViconicsOutgoingRequest {
    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        queue.pushU2B(0x0f01);
        queue.push(ViconicsMessage.COMMAND_TYPE_READ_REQUEST);
        queue.push(0x00);
        queue.push(transactionId);
    }
}
