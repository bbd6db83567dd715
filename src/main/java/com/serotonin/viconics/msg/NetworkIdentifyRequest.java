/*
 * Outgoing identify query to the network module: header 0x0f03, a read-request type, comm address
 * 0x00 and the transaction id. FreshnessMonitor sends it to test whether the network still
 * answers.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class NetworkIdentifyRequest extends ViconicsOutgoingRequest {
    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        queue.pushU2B(0x0f03);
        queue.push(ViconicsMessage.COMMAND_TYPE_READ_REQUEST);
        queue.push(0x00);
        queue.push(transactionId);
    }
}
