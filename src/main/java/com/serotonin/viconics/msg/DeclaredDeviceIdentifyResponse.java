/*
 * Outgoing reply to a device's own identify message: header 0x0000, a write-response type, then
 * one byte each for comm address, transaction id and status. QueriedDeviceIdentifyRequest uses the
 * same header with a read-request type.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingResponse;

public class DeclaredDeviceIdentifyResponse extends ViconicsOutgoingResponse {
    private final int commAddress;
    private final int status;

    public DeclaredDeviceIdentifyResponse(int commAddress, int transactionId, int status) {
        super(transactionId);
        this.commAddress = commAddress;
        this.status = status;
    }

    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        queue.pushU2B(0x0000);
        queue.push(ViconicsMessage.COMMAND_TYPE_WRITE_RESPONSE);
        queue.push(commAddress);
        queue.push(transactionId);
        queue.push(status);
    }
}
