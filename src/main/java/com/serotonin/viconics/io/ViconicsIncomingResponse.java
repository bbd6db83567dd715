/*
 * Base for incoming responses. After the common header it pops a one-byte status, which
 * isSuccessful compares with Status.SUCCESS. Each subclass names the request class it answers, and
 * ViconicsWaitingRoomKeyFactory pairs that with the transaction id.
 */
package com.serotonin.viconics.io;

import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.util.queue.ByteQueue;

public abstract class ViconicsIncomingResponse extends ViconicsIncomingMessage implements IncomingResponseMessage {
    private final int status;

    public ViconicsIncomingResponse(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
        status = queue.popU1B();
    }

    public boolean isSuccessful() {
        return status == Status.SUCCESS;
    }

    public int getStatus() {
        return status;
    }

    public abstract Class<? extends ViconicsOutgoingRequest> getRequestClass();
}
