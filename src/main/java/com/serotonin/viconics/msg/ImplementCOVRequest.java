/*
 * Outgoing request that turns change-of-value reporting on or off for the device at commAddress.
 * It is written as header 0x0003, a write-request type, comm address, transaction id and a mode
 * byte.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class ImplementCOVRequest extends ViconicsOutgoingRequest {
    private final int commAddress;
    private final int implement;

    public ImplementCOVRequest(int commAddress, boolean enabled, boolean initialDump) {
        this.commAddress = commAddress;
        // Mode byte: 0 when disabled, 2 when enabled, 3 when enabled with initialDump; initialDump
        // is ignored when disabled.
        if (enabled)
            implement = initialDump ? 3 : 2;
        else
            implement = 0;
    }

    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        queue.pushU2B(0x0003);
        queue.push(ViconicsMessage.COMMAND_TYPE_WRITE_REQUEST);
        queue.push(commAddress);
        queue.push(transactionId);
        queue.push(implement);
    }
}
