/*
 * Incoming change-of-value notification: the superclass reads the common fields, then a two-byte
 * unsigned value is read; the point address is supplied by the caller.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingRequest;

public class COVNotificationRequest extends ViconicsIncomingRequest {
    private final int address;
    private final int value;

    public COVNotificationRequest(int address, int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
        this.address = address;
        value =  queue.popU2B();
    }

    public int getAddress() {
        return address;
    }

    public int getValue() {
        return value;
    }
}
