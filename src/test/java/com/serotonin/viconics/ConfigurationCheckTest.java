/*
 * Checks that ViconicsNetworkImpl.writeValue refuses values that do not fit model 1 with
 * ViconicsConfigurationException before it touches the serial side, and that the model file parser
 * refuses a bad model number. Each test builds a fresh timer and a network holding one device made
 * from model 1. The network is never initialized, so a value that passes every check fails with
 * ViconicsTransportException instead, which tells the checks apart from sending.
 */
package com.serotonin.viconics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.serotonin.timer.RealTimeTimer;
import com.serotonin.viconics.config.TstatModelsParser;

import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What is refused for not fitting the model configuration, before anything is sent.
 */
public class ConfigurationCheckTest {
    /**
     * The same bytes build the device and address every write, so writeValue finds that device.
     */
    static final byte[] IEEE = { 0, 1, 2, 3, 4, 5, 6, 7 };

    private RealTimeTimer timer;
    private ViconicsNetworkImpl network;

    @Before
    public void setUp() throws Exception {
        timer = new RealTimeTimer();
        timer.init(Executors.newCachedThreadPool());
        network = new ViconicsNetworkImpl("COM1", timer);
        network.addDevice(new ViconicsDevice(network, 5, 1, 1, 1, IEEE, 1, network.getConfiguration()
                .getThermostatForModelNumber(1)));
    }

    @After
    public void tearDown() {
        timer.cancel();
    }

    @Test
    public void invalidModelNumberIsRefused() {
        // The subclass makes the parser read this package's copy of the file.
        try {
            new TstatModelsParser() {
            }.parse();
            fail();
        }
        catch (ViconicsConfigurationException e) {
            assertEquals("Invalid model number: one", e.getMessage());
        }
    }

    /**
     * Passes when the refusal's message contains the fragment; if the write goes through, the
     * failure text names the value and address.
     */
    private void assertRefused(int address, Object value, String message) throws Exception {
        try {
            network.writeValue(IEEE, address, value);
            fail("sent " + value + " to " + address);
        }
        catch (ViconicsConfigurationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void writeValueChecksComeBeforeSending() throws Exception {
        assertRefused(0x20, 1, "not found in model 1");
        assertRefused(0x10, 20.0, "is not writable");
        assertRefused(0x11, "20", "requires a number");
        assertRefused(0x12, 1, "requires a boolean");
        assertRefused(0x13, "Auto", "requires a number");
        // Model 1's setpoint at 0x11 runs from 4.5 to 32, so 32.5 and 4.4 fall just outside.
        assertRefused(0x11, 32.5, "out of range");
        assertRefused(0x11, 4.4, "out of range");
        // The point at 0x13 has four labels, so only 0 to 3 fit.
        assertRefused(0x13, 4, "out of range");
        assertRefused(0x13, -1, "out of range");
        // A value that passes every check goes on to the (uninitialized) network.
        try {
            // 32 equals the maximum, so the bound is inclusive and the write reaches the network.
            network.writeValue(IEEE, 0x11, 32);
            fail();
        }
        catch (ViconicsTransportException e) {
            assertEquals("Network not initialized", e.getMessage());
        }
    }
}
