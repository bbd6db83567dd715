package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.Status;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingResponse;

public class DuplicateCommAddressResponse extends ViconicsOutgoingResponse {
    public DuplicateCommAddressResponse(int transactionId) {
        super(transactionId);
    }

    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        // Fixed reply: only transactionId varies. The comm address is always 0x00 and the
        // status always SUCCESS.
        queue.pushU2B(0x0f02);
        queue.push(ViconicsMessage.COMMAND_TYPE_WRITE_RESPONSE);
        queue.push(0x00);
        queue.push(transactionId);
        queue.push(Status.SUCCESS);
    }
}
