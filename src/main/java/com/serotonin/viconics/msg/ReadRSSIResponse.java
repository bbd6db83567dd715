/*
 * Decodes an RSSI read reply, taking one unsigned byte as the return quality only if the
 * superclass reports success; a failed reply leaves it at 0.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class ReadRSSIResponse extends ViconicsIncomingResponse {
    private int returnQuality = 0;

    public ReadRSSIResponse(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
        if (isSuccessful())
            returnQuality = queue.popU1B();
    }

    public int getReturnQuality() {
        return returnQuality;
    }

    public int getRssi() {
        // Integer division truncates toward zero: quality 0 gives -81, 128 gives -9007/255 = -35,
        // and 255 gives 10.
        return (91 * returnQuality - 20655) / 255;
    }

    @Override
    public Class<? extends ViconicsOutgoingRequest> getRequestClass() {
        return ReadRSSIRequest.class;
    }
}
