/*
 * Incoming reply to QueriedDeviceIdentifyRequest, laid out like DeclaredDeviceIdentifyRequest:
 * one-byte model number and firmware revision, two-byte zigbee firmware revision and network
 * address, eight IEEE bytes, then a one-byte chip revision. FreshnessMonitor copies these into the
 * device after a successful probe.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class QueriedDeviceIdentifyResponse extends ViconicsIncomingResponse {
    private final int modelNumber;
    private final int firmwareRevision;
    private final int zigbeeFirmwareRevision;
    private final int zigbeeNetworkAddress;
    private final byte[] ieee = new byte[8];
    private final int chipRevision;
    
    public QueriedDeviceIdentifyResponse(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
        // Unlike NetworkIdentifyResponse, these fields are read without first checking
        // isSuccessful.
        modelNumber = queue.popU1B();
        firmwareRevision = queue.popU1B();
        zigbeeFirmwareRevision = queue.popU2B();
        zigbeeNetworkAddress = queue.popU2B();
        queue.pop(ieee);
        chipRevision = queue.popU1B();
    }
    
    public int getModelNumber() {
        return modelNumber;
    }

    public int getFirmwareRevision() {
        return firmwareRevision;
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
        return QueriedDeviceIdentifyRequest.class;
    }
}
