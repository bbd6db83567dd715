/*
 * Represents the reply to a start-network request. It adds no fields, so all parsing stays in the
 * superclass, and getRequestClass pairs it with StartNetworkRequest.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class StartNetworkResponse extends ViconicsIncomingResponse {
    public StartNetworkResponse(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
    }

    @Override
    public Class<? extends ViconicsOutgoingRequest> getRequestClass() {
        return StartNetworkRequest.class;
    }
}
