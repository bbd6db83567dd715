package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class StartNetworkRequest extends ViconicsOutgoingRequest {
    /**
     * Destination and both source bytes are fixed; only the transaction ID varies per request.
     */
    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        // Destination
        queue.pushU2B(3840);

        // Source
        queue.push(2);
        queue.push(0);

        // Transaction ID
        queue.push(transactionId);
    }
}
