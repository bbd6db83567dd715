/*
 * Decodes the reply to a device value read. The constructor hands the link quality and queue to
 * the superclass, then pops a two-byte unsigned value from the same queue, which getValue returns.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class ReadDeviceValueResponse extends ViconicsIncomingResponse {
    private final int value;

    public ReadDeviceValueResponse(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
        value = queue.popU2B();
    }

    public int getValue() {
        return value;
    }

    @Override
    public Class<? extends ViconicsOutgoingRequest> getRequestClass() {
        return ReadDeviceValueRequest.class;
    }
}
