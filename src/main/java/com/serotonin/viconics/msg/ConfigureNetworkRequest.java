package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.ViconicsMessage;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class ConfigureNetworkRequest extends ViconicsOutgoingRequest {
    private final int panId;
    private final int channel;

    public ConfigureNetworkRequest(int panId, int channel) {
        if (panId < 0 || panId > 0xffff)
            throw new RuntimeException("Invalid PAN ID");
        // The channel must fit the single byte written with push.
        if (channel < 0 || channel > 0xff)
            throw new RuntimeException("Invalid channel");

        this.panId = panId;
        this.channel = channel;
    }

    @Override
    public void getMessageDataImpl(ByteQueue queue) {
        // The header matches NetworkConfigurationRequest. It differs by a write command type in
        // place of a read and the PAN ID and channel appended.
        queue.pushU2B(0x0f01);
        queue.push(ViconicsMessage.COMMAND_TYPE_WRITE_REQUEST);
        queue.push(0x00);
        queue.push(transactionId);
        queue.pushU2B(panId);
        queue.push(channel);
    }
}
