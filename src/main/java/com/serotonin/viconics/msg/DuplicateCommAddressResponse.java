package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsOutgoingResponse;

public class DuplicateCommAddressResponse extends ViconicsOutgoingResponse {
    public DuplicateCommAddressResponse(int transactionId) {
        super(transactionId);
    }

    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        // Fixed reply: only transactionId varies. The comm address and status bytes are always
        // 0x00.
        queue.pushU2B(0x0f02);
        queue.push(0x03);
        queue.push(0x00);
        queue.push(transactionId);
        queue.push(0x00);
    }
}
