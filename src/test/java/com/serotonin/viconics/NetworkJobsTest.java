/*
 * Runs each job of ViconicsNetwork end to end over a serial link. socat links two
 * pseudo-terminals, one at PORT for the network and one for the Gateway object, which answers
 * requests and acts on text commands such as declare, cov, mute or leave. Gateway lines and the
 * Recorder's "event" lines land in one log that the tests poll with await, so the checks never
 * rest on fixed sleeps. Each test starts the network through init and then startNetwork(26, 25),
 * with a one-second timeout and no retries.
 */
package com.serotonin.viconics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.serotonin.timer.RealTimeTimer;
import com.serotonin.viconics.config.StatPoint;
import com.serotonin.viconics.msg.NetworkConfigurationRequest;
import com.serotonin.viconics.msg.NetworkConfigurationResponse;
import com.serotonin.viconics.msg.QueriedHeartbeatRequest;
import com.serotonin.viconics.msg.QueriedHeartbeatResponse;
import com.serotonin.viconics.msg.ReadRSSIRequest;
import com.serotonin.viconics.msg.ReadRSSIResponse;

import gateway.Gateway;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job of the program through ViconicsNetwork, joined as Main joins it (init, then
 * startNetwork), against the gateway stand-in on a pseudo-terminal pair made by socat.
 */
public class NetworkJobsTest {
    /**
     * The path is absolute so that the system property and the socat link name the same file
     * whatever the working directory.
     */
    static final File DIR = new File("target/pty").getAbsoluteFile();
    static final String PORT = new File(DIR, "COM1").getPath();
    static final String IEEE_HEX = "0011223344556677";
    static final byte[] IEEE = { 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77 };
    static final String OTHER_HEX = "00000000000000ff";

    static {
        // gnu.io reads the ports it may open once, when it first loads.
        System.setProperty("gnu.io.rxtx.SerialPorts", PORT);
    }

    private Process socat;
    private Gateway gateway;
    /**
     * The stand-in's lines and the listener's events, in one log.
     */
    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    /**
     * Autoflush makes every println reach the buffer at once, so await sees each line as soon as
     * it is written.
     */
    private final PrintStream log = new PrintStream(text, true);
    private RealTimeTimer timer;
    private ViconicsNetwork vn;

    @Before
    public void setUp() throws Exception {
        DIR.mkdirs();
        File gatewayEnd = new File(DIR, "GATEWAY");
        // raw with echo off passes the bytes unchanged and sends nothing back to the writer.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0,link=" + gatewayEnd)
                .start();
        // Polls up to 100 times at 50 ms, five seconds in all, for both links.
        for (int i = 0; !(gatewayEnd.exists() && new File(PORT).exists()); i++) {
            assertTrue("socat made no pty pair", i < 100);
            Thread.sleep(50);
        }
        gateway = new Gateway(gatewayEnd.getPath(), log);
        gateway.start();

        timer = new RealTimeTimer();
        timer.init(Executors.newCachedThreadPool());
        vn = new ViconicsNetwork(PORT, timer);
        vn.addListener(new Recorder());
        vn.setTimeout(1000);
        // With no retries a request is written once, so an unanswered one fails after one second,
        // as sendRequests expects for comm 9.
        vn.setRetries(0);
    }

    @After
    public void tearDown() throws Exception {
        // socat is ended and waited for so that its links are gone before the next setUp makes
        // them again.
        timer.cancel();
        vn.destroy();
        socat.destroy();
        socat.waitFor();
        gateway.close();
    }

    private void start() throws Exception {
        vn.init();
        vn.startNetwork(26, 25);
    }

    /**
     * Waits up to 40 s for the log to hold the text the given number of times.
     */
    private void await(String part, int times) throws InterruptedException {
        // 800 polls of 50 ms give the 40 s; the whole log is counted again on each poll.
        for (int i = 0; count(text.toString(), part) < times; i++) {
            if (i > 800)
                fail("waited for " + times + " x '" + part + "' in:\n" + text);
            Thread.sleep(50);
        }
    }

    private void await(String part) throws InterruptedException {
        await(part, 1);
    }

    private static int count(String s, String part) {
        int n = 0;
        // Stepping one character past each hit also counts overlapping hits.
        for (int i = s.indexOf(part); i != -1; i = s.indexOf(part, i + 1))
            n++;
        return n;
    }

    private ViconicsDevice declare(int comm, String ieee) throws Exception {
        // The command gives comm address, model number and IEEE in that order, as the model 99
        // case in discovery shows.
        gateway.command("declare " + comm + " 1 " + ieee);
        await("event added " + ieee + " comm=" + comm);
        // Returns the last device in the list, so this relies on the added device being appended
        // at the end.
        return vn.getDevices().get(vn.getDevices().size() - 1);
    }

    @Test
    public void startBringsTheNetworkUp() throws Exception {
        start();
        await("event network true");
        NetworkConfigurationResponse res = vn.send(new NetworkConfigurationRequest());
        assertEquals(26, res.getPanId());
        assertEquals(25, res.getChannel());
    }

    @Test
    public void discovery() throws Exception {
        start();
        ViconicsDevice first = declare(5, IEEE_HEX);
        assertEquals(1, first.getModelNumber());
        assertEquals(5, first.getCommAddress());
        declare(6, OTHER_HEX);
        // Model 99 is not in the configuration: the listener gets an exception and no device is
        // added, which leaves the count at two below.
        gateway.command("declare 7 99 0000000000000099");
        await("event exception Identified device with unknown model number: 99");

        // The same IEEE at comm 8 updates the first device in place rather than adding a third.
        gateway.command("declare 8 1 " + IEEE_HEX);
        await("<- answer to type 0x0, comm 8: status 0");
        for (int i = 0; first.getCommAddress() != 8; i++) {
            assertTrue("the device was not updated", i < 100);
            Thread.sleep(50);
        }
        assertEquals(2, vn.getDevices().size());
        assertEquals(first, vn.getDeviceWithIeee(IEEE));
        // Lines starting "<-" come from the gateway side and show what it received.
        await("<- ImplementCOV comm 5");
    }

    @Test
    public void covUpdatesThePoint() throws Exception {
        start();
        ViconicsDevice device = declare(5, IEEE_HEX);
        // The address goes in as hex 10 and the event prints it in decimal as 16; scale 10 makes
        // 215 read as 21.5.
        gateway.command("cov 5 10 215");
        await("event point " + IEEE_HEX + " 16 215");
        assertEquals(21.5, device.getConvertedPointValue(0x10));

        gateway.command("cov 5 1074 180");
        await("<- answer to type 0x1074, comm 5: status 0");
        assertEquals(180, device.getReturnQuality());

        gateway.command("cov 9 10 100");
        // A COV from a comm address with no device is answered with status 7.
        await("<- answer to type 0x10, comm 9: status 7");
    }

    @Test
    public void heartbeatAndDuplicateCommAddress() throws Exception {
        start();
        ViconicsDevice device = declare(5, IEEE_HEX);
        long before = device.getLastAccess();
        // The pause makes sure the heartbeat lands on a later millisecond than the first reading.
        Thread.sleep(20);
        gateway.command("heartbeat 5");
        await("<- answer to type 0x1, comm 5: status 0");
        assertTrue(device.getLastAccess() > before);

        gateway.command("duplicate 5");
        await("event duplicate 5");
    }

    @Test
    public void readAndWriteValues() throws Exception {
        start();
        declare(5, IEEE_HEX);
        // Each write is read back: a Double for the numeric point, a Boolean for the binary one
        // and an Integer for the enum.
        vn.writeValue(IEEE, 0x11, 21.5);
        assertEquals(21.5, vn.readValue(IEEE, 0x11));
        vn.writeValue(IEEE, 0x12, true);
        assertEquals(true, vn.readValue(IEEE, 0x12));
        vn.writeValue(IEEE, 0x13, 2);
        assertEquals(2, vn.readValue(IEEE, 0x13));

        try {
            vn.readValue(IEEE, 0x10);
            fail();
        }
        catch (RequestFailureException e) {
            // The gateway refuses the read at 0x10 with code 4, and readValue throws that code as
            // RequestFailureException.
            assertEquals(4, e.getErrorCode());
        }
        try {
            // Eight zero bytes name no declared device, so the lookup fails with a transport
            // error.
            vn.readValue(new byte[8], 0x10);
            fail();
        }
        catch (ViconicsTransportException e) {
            assertEquals("Device 0000000000000000 not found", e.getMessage());
        }
        try {
            vn.readValue(IEEE, 0x20);
            fail();
        }
        catch (ViconicsConfigurationException e) {
            // 0x20 is 32, outside model 1, and the configuration check stops it before sending.
            assertEquals("Address 32 not found in model 1", e.getMessage());
        }
    }

    @Test
    public void sendRequests() throws Exception {
        start();
        // There is no await here, so the requests rely on the gateway having handled both commands
        // by the time they arrive.
        gateway.command("declare 5 1 " + IEEE_HEX);
        gateway.command("cov 5 1074 180");
        ReadRSSIResponse rssi = vn.send(new ReadRSSIRequest(5));
        assertEquals(180, rssi.getReturnQuality());
        QueriedHeartbeatResponse heartbeat = vn.send(new QueriedHeartbeatRequest(5));
        assertEquals(5, heartbeat.getCommAddress());
        try {
            vn.send(new QueriedHeartbeatRequest(9));
            fail();
        }
        catch (ViconicsTimeoutException e) {
            // expected: no thermostat answers at 9
        }
    }

    @Test
    public void networkGoesDownAndIsStartedAgain() throws Exception {
        // With a one-second warning expiry, a muted gateway takes the network down; after unmute
        // the network is started again with the same PAN and channel that start() used.
        vn.setNetworkWarningExpiry(1000);
        start();
        await("event network true");
        gateway.command("mute");
        await("event network false");
        gateway.command("unmute");
        await("event network true", 2);
        await("<- ConfigureNetwork pan 26, channel 25", 2);
    }

    @Test
    public void silentDeviceGoesOfflineAndIsRemoved() throws Exception {
        // A silent device is marked offline after 2 s and removed after 13 s, well inside await's
        // 40 s; point values older than 1 s are read again.
        vn.setDeviceWarningExpiry(2000);
        vn.setDeviceRemoveExpiry(13000);
        vn.setPointValueMinimumFreshness(1000);
        start();
        declare(5, IEEE_HEX);
        ViconicsDevice other = declare(6, OTHER_HEX);
        gateway.command("cov 6 10 215");
        await("event point " + OTHER_HEX + " 16 215");
        long pointTime = other.getPointTime(0x10);

        // Device 5 stops answering, while device 6's point is re-read and reported a second time
        // with a newer time.
        gateway.command("leave 5");
        await("event status " + IEEE_HEX + " false");
        await("event removed " + IEEE_HEX);
        await("<- ReadDeviceValue comm 6, type 0x10");
        await("event point " + OTHER_HEX + " 16 215", 2);
        assertTrue(other.getPointTime(0x10) > pointTime);
        assertEquals(1, vn.getDevices().size());
    }

    @Test
    public void damagedFrameIsReportedAndTheNextIsRead() throws Exception {
        start();
        gateway.command("raw 3c 01");
        // The listener hears of the damaged frame, and the later declare shows the link still
        // reads.
        await("event exception Invalid frame length: 1");
        declare(5, IEEE_HEX);
    }

    /**
     * Writes each event to the log.
     */
    class Recorder implements ViconicsNetworkListener {
        public void viconicsDeviceAdded(ViconicsDevice d) {
            log.println("event added " + d.getIeeeString() + " comm=" + d.getCommAddress());
        }

        public void viconicsDeviceStatus(ViconicsDevice d, boolean online) {
            log.println("event status " + d.getIeeeString() + " " + online);
        }

        public void viconicsDeviceRemoved(ViconicsDevice d) {
            log.println("event removed " + d.getIeeeString());
        }

        public void viconicsNetworkStatus(boolean online) {
            log.println("event network " + online);
        }

        public void viconicsReceivedException(Exception e) {
            log.println("event exception " + e.getMessage());
        }

        public void viconicsDevicePointUpdated(ViconicsDevice d, StatPoint point, int deviceValue, long time) {
            // The address prints in decimal and the value as the raw device integer, not
            // converted.
            log.println("event point " + d.getIeeeString() + " " + point.getAddress() + " " + deviceValue);
        }

        public void viconicsDuplicateCommAddressDetected(int commAddress) {
            log.println("event duplicate " + commAddress);
        }
    }
}
