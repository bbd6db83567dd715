/*
 * Checks FrameParser against frames built by frame(), and the byte layout that requests write.
 * Bytes go through one ByteQueue that lives for the test, so unparsed bytes carry from one parse
 * call to the next and a frame can be fed in pieces. parseMessage returns null until a whole frame
 * is there, and throws ViconicsTransportException for a damaged one. The network behind the parser
 * is never initialized.
 */
package com.serotonin.viconics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.serotonin.timer.RealTimeTimer;
import com.serotonin.util.queue.ByteQueue;
import com.serotonin.viconics.io.FrameParser;
import com.serotonin.viconics.msg.COVNotificationRequest;
import com.serotonin.viconics.msg.ConfigureNetworkRequest;
import com.serotonin.viconics.msg.NetworkConfigurationResponse;
import com.serotonin.viconics.msg.QueriedHeartbeatRequest;
import com.serotonin.viconics.msg.WriteDeviceValueResponse;

import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Frames as FrameParser reads them from the gateway, and as requests write them.
 */
public class FrameTest {
    private RealTimeTimer timer;
    private FrameParser parser;
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty queue.
     */
    private final ByteQueue queue = new ByteQueue();

    @Before
    public void setUp() throws Exception {
        timer = new RealTimeTimer();
        timer.init(Executors.newCachedThreadPool());
        parser = new FrameParser(new ViconicsNetworkImpl("COM1", timer));
    }

    @After
    public void tearDown() {
        timer.cancel();
    }

    /**
     * A gateway frame: start, length, payload, link quality, sum of payload and link quality.
     */
    static byte[] frame(int linkQuality, int... payload) {
        ByteQueue q = new ByteQueue();
        q.push(0x3c);
        // The length counts the payload plus the link quality and checksum bytes, so seven payload
        // bytes give 9.
        q.push(payload.length + 2);
        // Example: frame(90, 0, 0x11, 3, 5, 2, 4) sums 90 + 0 + 17 + 3 + 5 + 2 + 4 = 121 into the
        // last byte.
        int sum = linkQuality;
        for (int b : payload) {
            q.push(b);
            sum += b;
        }
        q.push(linkQuality);
        q.push(sum);
        return q.popAll();
    }

    private Object parse(byte[] bytes) throws Exception {
        queue.push(bytes);
        return parser.parseMessage(queue);
    }

    private void assertRefused(byte[] bytes, String message) throws Exception {
        try {
            parse(bytes);
            fail();
        }
        catch (ViconicsTransportException e) {
            // Only the start of the message is compared, so any detail after it may vary.
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void goodFrameOfEachCommandType() throws Exception {
        NetworkConfigurationResponse config = (NetworkConfigurationResponse) parse(frame(200, 0x0f, 0x01, 1, 0, 7, 0,
                0, 26, 25));
        assertEquals(200, config.getLinkQuality());
        assertEquals(7, config.getTransactionId());
        assertEquals(26, config.getPanId());
        assertEquals(25, config.getChannel());

        COVNotificationRequest cov = (COVNotificationRequest) parse(frame(90, 0, 0x10, 2, 5, 1, 0, 215));
        assertEquals(0x10, cov.getAddress());
        assertEquals(5, cov.getCommAddress());
        assertEquals(215, cov.getValue());

        WriteDeviceValueResponse write = (WriteDeviceValueResponse) parse(frame(90, 0, 0x11, 3, 5, 2, 4));
        assertFalse(write.isSuccessful());
        assertEquals(4, write.getStatus());
        // The three frames were parsed one after another, and the empty queue shows that each call
        // took exactly its own bytes.
        assertEquals(0, queue.size());
    }

    @Test
    public void frameInTwoPartsAndBytesBeforeTheStart() throws Exception {
        byte[] whole = frame(90, 0, 0x10, 2, 5, 1, 0, 215);
        // The two bytes before the start byte are skipped; with only the start byte present the
        // parser keeps waiting.
        queue.push(new byte[] { 1, 2 });
        queue.push(whole[0]);
        assertNull(parser.parseMessage(queue));
        // The length and one payload byte still do not make a whole frame.
        assertNull(parse(new byte[] { whole[1], whole[2] }));
        byte[] rest = new byte[whole.length - 3];
        System.arraycopy(whole, 3, rest, 0, rest.length);
        assertEquals(215, ((COVNotificationRequest) parse(rest)).getValue());
    }

    @Test
    public void damagedFramesAreDroppedAndTheNextIsRead() throws Exception {
        // A length of 1 cannot even hold the link quality and checksum that every frame ends with.
        assertRefused(new byte[] { 0x3c, 1 }, "Invalid frame length: 1");
        byte[] bad = frame(90, 0, 0x10, 2, 5, 1, 0, 215);
        bad[bad.length - 1]++;
        assertRefused(bad, "CRC mismatch");
        // The third payload byte is 0 instead of 2; the type is reported in decimal, 16 for 0x10.
        assertRefused(frame(90, 0, 0x10, 0, 5, 1), "Unknown message type: 16");
        // Each refused frame was taken out of the queue, so the good frame after them parses.
        assertEquals(0, queue.size());
        assertEquals(215, ((COVNotificationRequest) parse(frame(90, 0, 0x10, 2, 5, 1, 0, 215))).getValue());
    }

    @Test
    public void requestFrame() {
        QueriedHeartbeatRequest req = new QueriedHeartbeatRequest(5);
        int id = req.getTransactionId();
        // The id comes from the request itself; the last byte is the sum of the bytes after the
        // length, 0 + 1 + 0 + 5 + id, cast to a byte.
        assertArrayEquals(new byte[] { 0x40, 6, 0, 1, 0, 5, (byte) id, (byte) (1 + 5 + id) }, req.getMessageData());
    }

    @Test
    public void panIdIsSixteenBits() {
        // 65535 fills both PAN bytes at 7 and 8, with the channel after them at 9.
        byte[] data = new ConfigureNetworkRequest(65535, 11).getMessageData();
        assertEquals((byte) 0xff, data[7]);
        assertEquals((byte) 0xff, data[8]);
        assertEquals(11, data[9]);
        try {
            new ConfigureNetworkRequest(65536, 11);
            fail("PAN id 65536 would go out as 0");
        }
        catch (RuntimeException e) {
            assertEquals("Invalid PAN ID", e.getMessage());
        }
    }
}
