/*
 * Incoming reply to NetworkIdentifyRequest. On success it reads, in order, a two-byte zigbee
 * firmware revision, a two-byte zigbee network address, eight IEEE bytes and a one-byte chip
 * revision.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class NetworkIdentifyResponse extends ViconicsIncomingResponse {
    private int zigbeeFirmwareRevision;
    private int zigbeeNetworkAddress;
    private final byte[] ieee = new byte[8];
    private int chipRevision;

    public NetworkIdentifyResponse(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
        
        // After a failure reply the numeric fields stay 0 and the IEEE array stays as allocated,
        // since nothing past the superclass fields is read.
        if (isSuccessful()) {
            zigbeeFirmwareRevision = queue.popU2B();
            zigbeeNetworkAddress = queue.popU2B();
            queue.pop(ieee);
            chipRevision = queue.popU1B();
        }
    }
    
    public int getZigbeeFirmwareRevision() {
        return zigbeeFirmwareRevision;
    }

    public int getZigbeeNetworkAddress() {
        return zigbeeNetworkAddress;
    }

    public byte[] getIeee() {
        return ieee;
    }

    public int getChipRevision() {
        return chipRevision;
    }

    @Override
    public Class<? extends ViconicsOutgoingRequest> getRequestClass() {
        return NetworkIdentifyRequest.class;
    }
}
