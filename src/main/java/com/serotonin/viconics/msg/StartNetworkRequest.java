package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class StartNetworkRequest extends ViconicsOutgoingRequest {
    /**
     * Destination, command type and source are fixed; only the transaction ID varies per request.
     */
    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        // Destination
        queue.pushU2B(0x0f00);

        // Command type and source
        queue.push(ViconicsMessage.COMMAND_TYPE_WRITE_REQUEST);
        queue.push(0);

        // Transaction ID
        queue.push(transactionId);
    }
}
