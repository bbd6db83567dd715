/*
 * Holds the command type codes found in the third payload byte, and the checksum: the unsigned sum
 * of all payload bytes, kept to its low eight bits. Example: 0xff and 0x02 sum to 0x101, giving
 * 0x01.
 */
package com.serotonin.viconics.io;

public class ViconicsMessage {
    public static final int COMMAND_TYPE_READ_REQUEST = 0;
    public static final int COMMAND_TYPE_READ_RESPONSE = 1;
    public static final int COMMAND_TYPE_WRITE_REQUEST = 2;
    public static final int COMMAND_TYPE_WRITE_RESPONSE = 3;

    private ViconicsMessage() {
        // no op
    }

    public static int calculateCrc(byte[] payload) {
        int sum = 0;
        for (byte b : payload)
            sum += b & 0xff;
        return sum & 0xff;
    }

    /**
     * Incoming frames add the link quality byte before the sum is cut to eight bits; outgoing
     * frames use the single-argument form.
     */
    public static int calculateCrc(byte[] payload, int linkQuality) {
        int sum = calculateCrc(payload);
        sum += linkQuality;
        return sum & 0xff;
    }
}
