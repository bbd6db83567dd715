/*
 * Incoming heartbeat from a device; after the superclass fields it reads one unsigned status byte.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingRequest;

public class HeartbeatRequest extends ViconicsIncomingRequest {
    private final int status;

    public HeartbeatRequest(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
        status = queue.popU1B();
    }

    public int getStatus() {
        return status;
    }
}
