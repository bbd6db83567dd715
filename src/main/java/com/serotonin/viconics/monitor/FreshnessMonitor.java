/*
 * Periodically checks how recently the network gateway, each device and each point value were
 * heard from, and probes or refreshes whatever has gone quiet. If the network's last access is
 * older than its warning expiry, a network identify is sent, and a timeout marks the network
 * offline and ends the run. Each device is then removed, probed with a queried identify, or left
 * alone, depending on its own last access. Online changes reach the network only on transitions.
 * For devices that answer or were heard from recently, stale point values are re-read one at a
 * time with pauses.
 */
package com.serotonin.viconics.monitor;

import com.serotonin.timer.FixedDelayTrigger;
import com.serotonin.timer.TimerTask;
import com.serotonin.viconics.RequestFailureException;
import com.serotonin.viconics.ViconicsDevice;
import com.serotonin.viconics.ViconicsNetworkImpl;
import com.serotonin.viconics.ViconicsTimeoutException;
import com.serotonin.viconics.ViconicsTransportException;
import com.serotonin.viconics.config.StatPoint;
import com.serotonin.viconics.config.Thermostat;
import com.serotonin.viconics.msg.ImplementCOVRequest;
import com.serotonin.viconics.msg.NetworkIdentifyRequest;
import com.serotonin.viconics.msg.NetworkIdentifyResponse;
import com.serotonin.viconics.msg.QueriedDeviceIdentifyRequest;
import com.serotonin.viconics.msg.QueriedDeviceIdentifyResponse;
import com.serotonin.viconics.msg.ReadDeviceValueRequest;
import com.serotonin.viconics.msg.ReadDeviceValueResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FreshnessMonitor extends TimerTask {
    private static final Logger LOGGER = Logger.getLogger(FreshnessMonitor.class.getName());

    private final ViconicsNetworkImpl network;
    /**
     * Guards against overlapping runs of this timer task.
     */
    private volatile boolean running;

    public FreshnessMonitor(long delay, long period, ViconicsNetworkImpl network) {
        super(new FixedDelayTrigger(delay, period));
        this.network = network;
    }

    @Override
    protected void run(long runtime) {
        // Don't do anything if we're already running.
        if (running)
            return;

        try {
            running = true;
            runImpl(runtime);
        }
        finally {
            running = false;
        }
    }

    private void runImpl(long runtime) {
        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.log(Level.FINEST, "Running stale network/device check");

        // Cutoff time: with runtime 100000 and a warning expiry of 30000 the cutoff is 70000, so a
        // last access at 65000 triggers the test and one at 75000 skips it.
        long networkWarning = runtime - network.getNetworkWarningExpiry();
        if (network.getLastAccess() < networkWarning) {
            // The network is missing and is probably offline. Test it.
            try {
                NetworkIdentifyRequest req = new NetworkIdentifyRequest();
                NetworkIdentifyResponse res = network.send(req);
                // A failure response still proves the module answers, so the run goes on to the
                // device checks.
                if (!res.isSuccessful()) {
                    // Well, that was unexpected. Log it.
                    LOGGER
                            .log(Level.WARNING, "Received a failure response from module: "
                                    + RequestFailureException.getErrorMessage(res.getStatus()));
                }
            }
            catch (ViconicsTimeoutException e) {
                // Only a timeout marks the network offline; the device checks are skipped for this
                // run.
                network.networkStatus(false);

                // Since when the network goes offline it takes all of the devices with it, there is no reason to
                // continue.
                return;
            }
            catch (ViconicsTransportException e) {
                // Transport errors end the run without changing the network status.
                LOGGER.log(Level.SEVERE, "Error while testing network connection", e);
                return;
            }
        }

        // Each cutoff is runtime minus its expiry, and the device and point tests use <=, so an
        // access exactly at a cutoff counts as expired.
        long deviceWarning = runtime - network.getDeviceWarningExpiry();
        long deviceRemove = runtime - network.getDeviceRemoveExpiry();
        long pointStale = runtime - network.getPointValueMinimumFreshness();
        for (ViconicsDevice device : network.getDevices()) {
            // Removal is tested before the warning cutoff, so a device past both is removed rather
            // than probed.
            if (device.getLastAccess() <= deviceRemove) {
                // Remove the device from the network.
                if (LOGGER.isLoggable(Level.INFO))
                    LOGGER.log(Level.INFO, "Removing missing device " + device.getIeeeString());
                // A removed device gets no status update and no point check in this run.
                network.removeDevice(device);
            }
            else if (device.getLastAccess() <= deviceWarning) {
                // Test the device
                if (LOGGER.isLoggable(Level.FINER))
                    LOGGER.log(Level.FINER, "Testing missing device " + device.getIeeeString());
                try {
                    QueriedDeviceIdentifyRequest req = new QueriedDeviceIdentifyRequest(device.getCommAddress());
                    QueriedDeviceIdentifyResponse res = network.send(req);
                    // Only a successful reply refreshes link quality, device info and the quality
                    // timestamp, and queues a COV renewal that enables notifications without an
                    // initial dump.
                    if (res.isSuccessful()) {
                        device.updateStatus(res.getLinkQuality());
                        device.updateDeviceInfo(res.getCommAddress(), res.getFirmwareRevision(), res
                                .getZigbeeFirmwareRevision(), res.getZigbeeNetworkAddress(), res.getChipRevision());
                        device.setLastReturnQualityTimestamp(System.currentTimeMillis());

                        // While we're here, we'll renew the device's COV subscription.
                        network.queueImplementCOVRequest(new ImplementCOVRequest(device.getCommAddress(), true, false));
                    }
                    else {
                        LOGGER.log(Level.WARNING, "Received a failure response from " + device.getIeeeString() + ": "
                                + RequestFailureException.getErrorMessage(res.getStatus()));
                    }
                    // Any reply, even one with a failure status, counts as the device being
                    // online, and its points are then checked.
                    updateDeviceStatus(device, true);
                    checkPointFreshness(device, pointStale);
                }
                catch (ViconicsTimeoutException e) {
                    // A timed-out device is marked offline and its points are not refreshed.
                    updateDeviceStatus(device, false);
                }
                catch (ViconicsTransportException e) {
                    // Transport errors are logged and leave the device's online flag unchanged.
                    LOGGER.log(Level.SEVERE, "Error while testing device " + device.getIeeeString(), e);
                }
            }
            else {
                updateDeviceStatus(device, true);
                checkPointFreshness(device, pointStale);
            }
        }
    }

    /**
     * Calls network.deviceStatus only when the flag actually changes, so listeners hear of each
     * transition once.
     */
    private void updateDeviceStatus(ViconicsDevice device, boolean online) {
        if (device.isOnline() != online) {
            device.setOnline(online);
            network.deviceStatus(device, online);
        }
    }

    /**
     * Re-reads stale points of one device. Points are skipped while the device's online time is
     * newer than the cutoff: with a minimum freshness of 60000 and runtime 200000, a device online
     * since 150000 is skipped because 150000 > 140000.
     */
    private void checkPointFreshness(ViconicsDevice device, long pointStale) {
        // Check each point value
        if (device.getOnlineTime() > pointStale)
            // We've just gone online, don't bother checking the point values.
            return;

        Thermostat config = device.getConfiguration();
        for (StatPoint point : config.getPoints()) {
            // A point whose last update time is at or before the cutoff is re-read.
            if (device.getPointTime(point) <= pointStale) {
                // This point value is stale. Refresh it, slowly. Make sure to leave some time between
                // requests. We don't want the gateway to get flooded and break down.
                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.log(Level.FINE,
                            "Refreshing point value " + point.getAddressString() + " @ "+ device.getCommAddress() 
                            +", stale by "+ (pointStale - device.getPointTime(point.getAddress())) +"ms");
                try {
                    ReadDeviceValueRequest req = new ReadDeviceValueRequest(point.getAddress(), device.getCommAddress());
                    // A failure status leaves the stored point value unchanged; either way the
                    // loop pauses 100 before the next point.
                    ReadDeviceValueResponse res = network.send(req);

                    if (res.isSuccessful())
                        device.setPointValue(point, res.getValue());
                    else {
                        LOGGER.log(Level.SEVERE, "Error while refreshing point value in " + device.getIeeeString()
                                + ": " + RequestFailureException.getErrorMessage(res.getStatus()));
                    }

                    // Hesitate a little to let the gateway catch up.
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    // Keep the interrupt, and send no more requests.
                    Thread.currentThread().interrupt();
                    // Restores the interrupt flag and stops sending for this device.
                    return;
                }
                catch (ViconicsTimeoutException e) {
                    // The request has hit a timeout. Chances are, the same thing will happen if I send a bunch
                    // of gets. So, lets wait 5 seconds before continuing (maybe we'll get it online).
                    try {
                        // After a timeout the loop waits 5000 and then continues with the next
                        // stale point.
                        Thread.sleep(5000);
                    }
                    catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                catch (ViconicsTransportException e) {
                    // Transport errors are logged, and the loop moves straight to the next point
                    // without the short pause.
                    LOGGER.log(Level.SEVERE, "Error while refreshing point value in " + device.getIeeeString(), e);
                }
            }
        }
    }
}
