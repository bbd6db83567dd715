/*
 * Incoming reply to NetworkConfigurationRequest. The two-byte PAN ID and one-byte channel are read
 * only when the superclass reports success; after a failure reply both getters return 0.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class NetworkConfigurationResponse extends ViconicsIncomingResponse {
    private int panId;
    private int channel;
    
    public NetworkConfigurationResponse(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
        
        if (isSuccessful()) {
            panId = queue.popU2B();
            channel = queue.popU1B();
        }
    }
    
    public int getPanId() {
        return panId;
    }
    
    public int getChannel() {
        return channel;
    }

    @Override
    public Class<? extends ViconicsOutgoingRequest> getRequestClass() {
        return NetworkConfigurationRequest.class;
    }
}
