/*
 * Identification that a device sends on its own, decoded after the superclass fields in fixed
 * order: one-byte model number and firmware revision, two-byte zigbee firmware revision and
 * network address, eight IEEE bytes, then a one-byte chip revision.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingRequest;

public class DeclaredDeviceIdentifyRequest extends ViconicsIncomingRequest {
    private final int modelNumber;
    private final int firmwareRevision;
    private final int zigbeeFirmwareRevision;
    private final int zigbeeNetworkAddress;
    /**
     * Filled in place by queue.pop; getIeee returns this same array, so a caller that modifies it
     * changes this message.
     */
    private final byte[] ieee = new byte[8];
    private final int chipRevision;

    public DeclaredDeviceIdentifyRequest(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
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
}
