/*
 * Incoming notice of a duplicate comm address; after the superclass fields it reads one unsigned
 * byte holding the duplicated address.
 */
package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsIncomingRequest;

public class DuplicateCommAddressRequest extends ViconicsIncomingRequest {
    private final int duplicateCommAddress;
    
    public DuplicateCommAddressRequest(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
        duplicateCommAddress = queue.popU1B();
    }
    
    public int getDuplicateCommAddress() {
        return duplicateCommAddress;
    }
}
