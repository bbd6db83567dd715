/*
 * Represents the reply to a device value write. It decodes nothing beyond what the superclass
 * reads, and getRequestClass links it to WriteDeviceValueRequest.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class WriteDeviceValueResponse extends ViconicsIncomingResponse {
    public WriteDeviceValueResponse(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
    }

    @Override
    public Class<? extends ViconicsOutgoingRequest> getRequestClass() {
        return WriteDeviceValueRequest.class;
    }
}
