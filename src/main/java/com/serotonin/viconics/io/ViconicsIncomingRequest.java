/*
 * Marks a decoded message as a request by implementing IncomingRequestMessage; it reads only the
 * common header.
 */
package com.serotonin.viconics.io;

import com.serotonin.messaging.IncomingRequestMessage;
import com.serotonin.util.queue.ByteQueue;

public class ViconicsIncomingRequest extends ViconicsIncomingMessage implements IncomingRequestMessage {
    public ViconicsIncomingRequest(int linkQuality, ByteQueue queue) {
        super(linkQuality, queue);
    }
}
