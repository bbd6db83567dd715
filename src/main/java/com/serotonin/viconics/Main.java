/*
 * Runs a demo against a thermostat network on serial port COM1 and logs whatever the network
 * reports. A RealTimeTimer backed by a cached thread pool is handed to ViconicsNetwork, and the
 * listener and freshness setting are applied before init(). startNetwork() then follows, and the
 * main thread parks forever. Every callback goes to VNListener, which only logs. Shutdown of the
 * timer and the network happens only when an exception escapes the loop.
 */
package com.serotonin.viconics;

import com.serotonin.timer.RealTimeTimer;
import com.serotonin.viconics.config.StatPoint;

import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Main {
    static final Logger LOGGER = Logger.getLogger(Main.class.getName());

    public static void main(String[] args) throws Exception {
        RealTimeTimer timer = new RealTimeTimer();
        timer.init(Executors.newCachedThreadPool());

        ViconicsNetwork vn = null;

        try {
            String port = "COM1";
            vn = new ViconicsNetwork(port, timer);

            vn.addListener(new VNListener());
            // 5 * 60 * 1000 = 300000, five minutes counted in milliseconds, set before init() like
            // the listener.
            vn.setPointValueMinimumFreshness(5 * 60 * 1000);
            vn.init();

            // Pan id 26 on channel 25, following the startNetwork(panId, channel) signature; it
            // needs init() to have run first.
            vn.startNetwork(26, 25);

            // The loop has no exit: wait(10000) returns after at most ten seconds or on a notify,
            // and the thread simply waits again. The finally block is therefore reached only by an
            // exception.
            while (true) {
                synchronized(vn) {
                    vn.wait(10000);
                }
            }
        }
        finally {
            timer.cancel();
            // vn stays null when the ViconicsNetwork constructor throws, so only the timer is
            // cancelled then.
            if (vn != null)
                vn.destroy();
        }
    }

    /**
     * Turns every network callback into a log line at a level matching its severity, without
     * changing any state.
     */
    static class VNListener implements ViconicsNetworkListener {
        @Override
        public void viconicsDeviceAdded(ViconicsDevice device) {
            LOGGER.info("Woo hoo! Found a new device! " + device.getIeeeString() + ", comm="
                    + device.getCommAddress());
        }

        @Override
        public void viconicsDeviceStatus(ViconicsDevice device, boolean online) {
            if (online)
                LOGGER.info("Yeah! Device is back online! " + device.getIeeeString() + ", comm="
                        + device.getCommAddress());
            else
                LOGGER.info("Uh oh! Missing device! " + device.getIeeeString() + ", comm="
                        + device.getCommAddress());
        }

        @Override
        public void viconicsNetworkStatus(boolean online) {
            if (online)
                LOGGER.info("Sweet! The network is up!");
            else
                LOGGER.info("Oh crap! The network is down!");
        }

        @Override
        public void viconicsDeviceRemoved(ViconicsDevice device) {
            LOGGER.info("Ouch! Removed a missing device! " + device.getIeeeString() + ", comm="
                    + device.getCommAddress());
        }

        @Override
        public void viconicsReceivedException(Exception exception) {
            LOGGER.log(Level.SEVERE, "Sigh... badness", exception);
        }

        @Override
        public void viconicsDevicePointUpdated(ViconicsDevice device, StatPoint point, int deviceValue, long time) {
            // FINER is below the default INFO level of java.util.logging, so this line stays
            // silent unless the logger level is lowered.
            LOGGER.finer("Point value update");
        }

        @Override
        public void viconicsDuplicateCommAddressDetected(int commAddress) {
            LOGGER.warning("Duplicate comm address: " + commAddress);
        }
    }
}
