package com.serotonin.viconics.msg;

import com.serotonin.util.queue.ByteQueue;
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
        // The header matches NetworkConfigurationRequest. It differs by 0x02 instead of 0x00 and
        // the PAN ID and channel appended.
        queue.pushU2B(0x0f01);
        queue.push(0x02);
        queue.push(0x00);
        queue.push(transactionId);
        queue.pushU2B(panId);
        queue.push(channel);
    }
}
