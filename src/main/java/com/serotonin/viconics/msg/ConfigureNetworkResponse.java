/*
 * Incoming reply to a ConfigureNetworkRequest; it reads nothing beyond the superclass fields, and
 * getRequestClass names that request type.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class ConfigureNetworkResponse extends ViconicsIncomingResponse {
    public ConfigureNetworkResponse(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
    }

    @Override
    public Class<? extends ViconicsOutgoingRequest> getRequestClass() {
        return ConfigureNetworkRequest.class;
    }
}
