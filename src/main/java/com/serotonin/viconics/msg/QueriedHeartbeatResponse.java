/*
 * Represents the reply to a queried heartbeat. It carries no payload of its own, so the superclass
 * does all parsing, and getRequestClass pairs it with QueriedHeartbeatRequest.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class QueriedHeartbeatResponse extends ViconicsIncomingResponse {
    public QueriedHeartbeatResponse(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
    }

    @Override
    public Class<? extends ViconicsOutgoingRequest> getRequestClass() {
        return QueriedHeartbeatRequest.class;
    }
}
