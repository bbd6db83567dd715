/*
 * Splits a received byte stream into frames and turns each one into a typed incoming message. The
 * public parseMessage drops any bytes before the 0x3c start byte and waits until a whole frame is
 * buffered. It then pops the start byte, the length byte, the payload, the link quality byte and
 * the checksum. The private overload checks the checksum, records the access time on the network,
 * and picks a message class from the command type and message type. A null result means more data
 * is needed; an exception means a bad frame.
 */
package com.serotonin.viconics.io;

import com.serotonin.io.StreamUtils;
import com.serotonin.messaging.IncomingMessage;
import com.serotonin.messaging.MessageParser;
import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.ViconicsNetworkImpl;
import com.serotonin.viconics.ViconicsTransportException;
import com.serotonin.viconics.msg.COVNotificationRequest;
import com.serotonin.viconics.msg.ConfigureNetworkResponse;
import com.serotonin.viconics.msg.DeclaredDeviceIdentifyRequest;
import com.serotonin.viconics.msg.DuplicateCommAddressRequest;
import com.serotonin.viconics.msg.HeartbeatRequest;
import com.serotonin.viconics.msg.ImplementCOVResponse;
import com.serotonin.viconics.msg.NetworkConfigurationResponse;
import com.serotonin.viconics.msg.NetworkIdentifyResponse;
import com.serotonin.viconics.msg.QueriedDeviceIdentifyResponse;
import com.serotonin.viconics.msg.QueriedHeartbeatResponse;
import com.serotonin.viconics.msg.ReadDeviceValueResponse;
import com.serotonin.viconics.msg.ReadRSSIResponse;
import com.serotonin.viconics.msg.StartNetworkResponse;
import com.serotonin.viconics.msg.WriteDeviceValueResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FrameParser implements MessageParser {
    private static final Logger LOGGER = Logger.getLogger(FrameParser.class.getName());
    private static final byte START = 0x3c;

    private final ViconicsNetworkImpl network;

    public FrameParser(ViconicsNetworkImpl network) {
        this.network = network;
    }

    /**
     * Frame layout is start, length, payload, link quality, checksum; the length byte counts
     * payload plus the two trailing bytes, so the whole frame is length + 2 bytes.
     */
    public IncomingMessage parseMessage(ByteQueue queue) throws Exception {
        if (LOGGER.isLoggable(Level.FINEST)) {
            byte[] dump = queue.peekAll();
            LOGGER.log(Level.FINEST, StreamUtils.dumpArrayHex(dump, 0, dump.length));
        }
        //
        // Check if there's enough data to be a reasonable message
        //
        int pos = queue.indexOf(START);
        // With no start byte, nothing is popped and null asks the caller to try again once more
        // data arrives.
        if (pos == -1)
            return null;
        // Drops leading bytes so that the start byte sits at the head and peek(1) is the length.
        if (pos > 0)
            queue.pop(pos);
        // Both the start byte and the length byte must be present before the length can be read.
        if (queue.size() < 2)
            return null;
        // Masked to read the length as unsigned, 0..255.
        int length = queue.peek(1) & 0xff;
        // Payload size is length - 2, so a smaller length could not even hold the link quality and
        // checksum bytes.
        if (length < 2) {
            // Discard the start and length bytes so that parsing can resume with the following data.
            queue.pop(2);
            throw new ViconicsTransportException("Invalid frame length: " + length);
        }
        // Example: a length of 7 needs 9 buffered bytes (start, length, 5 payload, link quality,
        // checksum); until then nothing is consumed and the next call re-checks.
        if (queue.size() < length + 2)
            return null;

        //
        // Okay. Now parse the packet.
        //

        // Start byte and length.
        queue.pop(2);

        // Payload, link quality and CRC.
        byte[] payload = new byte[length - 2];
        queue.pop(payload);
        int linkQuality = queue.popU1B();
        int crc = queue.popU1B();

        return parseMessage(linkQuality, payload, crc);
    }

    /**
     * The checksum covers the payload plus the link quality byte; for example, payload {0x01,
     * 0x02} with link quality 0x50 must carry checksum 0x53.
     */
    private ViconicsIncomingMessage parseMessage(int linkQuality, byte[] payload, int crc)
            throws ViconicsTransportException {
        int calc = ViconicsMessage.calculateCrc(payload, linkQuality);
        if (calc != crc)
            throw new ViconicsTransportException("CRC mismatch: calculated " + calc + ", received " + crc
                    + ", payload=" + StreamUtils.dumpArrayHex(payload) + ", linkQuality=" + linkQuality);

        // Only frames that pass the checksum count as access to the network.
        network.setLastAccess(System.currentTimeMillis());
        // The rest of the payload stays in this queue for the chosen message constructor to read.
        ByteQueue queue = new ByteQueue(payload);

        // The payload begins with a two-byte message type and a one-byte command type.
        int messageType = queue.popU2B();
        int commandType = queue.popU1B();
        // Only read responses, write requests and write responses are decoded; a read request
        // (command type 0) or any other value ends in the exception below.
        switch (commandType) {
        case ViconicsMessage.COMMAND_TYPE_READ_RESPONSE:
            switch (messageType) {
            case 0:
                return new QueriedDeviceIdentifyResponse(linkQuality, queue);
            case 1:
                return new QueriedHeartbeatResponse(linkQuality, queue);
            case 4:
                return new ReadRSSIResponse(linkQuality, queue);
            case 0xf01:
                return new NetworkConfigurationResponse(linkQuality, queue);
            case 0xf03:
                return new NetworkIdentifyResponse(linkQuality, queue);
            default:
                // Any message type not listed above is read as a device value response.
                return new ReadDeviceValueResponse(linkQuality, queue);
            }
        case ViconicsMessage.COMMAND_TYPE_WRITE_REQUEST:
            switch (messageType) {
            case 0:
                return new DeclaredDeviceIdentifyRequest(linkQuality, queue);
            case 1:
                return new HeartbeatRequest(linkQuality, queue);
            case 0xf02:
                return new DuplicateCommAddressRequest(linkQuality, queue);
            }

            // All other write requests are value notifications.
            return new COVNotificationRequest(messageType, linkQuality, queue);
        case ViconicsMessage.COMMAND_TYPE_WRITE_RESPONSE:
            switch (messageType) {
            case 3:
                return new ImplementCOVResponse(linkQuality, queue);
            case 0xf00:
                return new StartNetworkResponse(linkQuality, queue);
            case 0xf01:
                return new ConfigureNetworkResponse(linkQuality, queue);
            default:
                // Any message type not listed above is read as a device value write response.
                return new WriteDeviceValueResponse(linkQuality, queue);
            }
        default:
            throw new ViconicsTransportException("Unknown message type: " + messageType + ", payload="
                    + StreamUtils.dumpArrayHex(payload));
        }
    }
}
