/*
 * Incoming reply to an ImplementCOVRequest. Only the superclass fields are read, and
 * COVSubscriptionQueue uses its isSuccessful result to decide whether to retry.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class ImplementCOVResponse extends ViconicsIncomingResponse {
    public ImplementCOVResponse(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
    }

    @Override
    public Class<? extends ViconicsOutgoingRequest> getRequestClass() {
        return ImplementCOVRequest.class;
    }
}
