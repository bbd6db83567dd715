/*
 * Handles requests sent by thermostats. handleRequest returns null at once and hands the request
 * to an ASyncHandler, which runs on the network's executor. runImpl dispatches on the request
 * class. Change-of-value notifications set a device value, declared identifies create or refresh a
 * device and queue a COV request, and heartbeats refresh the status. Duplicate address reports are
 * answered and passed on to the network. Each handled branch sends its own response through
 * network.send.
 */
package com.serotonin.viconics.io;

import com.serotonin.NotImplementedException;
import com.serotonin.messaging.IncomingRequestMessage;
import com.serotonin.messaging.OutgoingResponseMessage;
import com.serotonin.messaging.RequestHandler;
import com.serotonin.viconics.ViconicsDevice;
import com.serotonin.viconics.ViconicsNetworkImpl;
import com.serotonin.viconics.ViconicsTransportException;
import com.serotonin.viconics.config.StatPoint;
import com.serotonin.viconics.config.Thermostat;
import com.serotonin.viconics.msg.COVNotificationRequest;
import com.serotonin.viconics.msg.COVNotificationResponse;
import com.serotonin.viconics.msg.DeclaredDeviceIdentifyRequest;
import com.serotonin.viconics.msg.DeclaredDeviceIdentifyResponse;
import com.serotonin.viconics.msg.DuplicateCommAddressRequest;
import com.serotonin.viconics.msg.DuplicateCommAddressResponse;
import com.serotonin.viconics.msg.HeartbeatRequest;
import com.serotonin.viconics.msg.HeartbeatResponse;
import com.serotonin.viconics.msg.ImplementCOVRequest;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ViconicsRequestHandler implements RequestHandler {
    static final Logger LOGGER = Logger.getLogger(ViconicsRequestHandler.class.getName());

    final ViconicsNetworkImpl network;

    public ViconicsRequestHandler(ViconicsNetworkImpl network) {
        this.network = network;
    }

    /**
     * No response is returned here; it is sent later by runImpl on the executor thread.
     */
    public OutgoingResponseMessage handleRequest(IncomingRequestMessage request) {
        new ASyncHandler(request);
        return null;
    }

    class ASyncHandler implements Runnable {
        private final IncomingRequestMessage request;

        public ASyncHandler(IncomingRequestMessage request) {
            this.request = request;
            // Submitting from the constructor means creating the object is enough to schedule the
            // work, which is why handleRequest keeps no reference to it.
            network.execute(this);
        }

        /**
         * Any exception, including an unhandled request type, is passed to
         * network.receivedException; in that case no response is sent.
         */
        public void run() {
            try {
                runImpl();
            }
            catch (Exception e) {
                network.receivedException(e);
            }
        }

        /**
         * Checks the request types in order; a request matching none of them throws
         * NotImplementedException.
         */
        private void runImpl() throws ViconicsTransportException {
            if (request instanceof COVNotificationRequest) {
                COVNotificationRequest req = (COVNotificationRequest) request;

                // A comm address may map to no device, to one device or to several.
                List<ViconicsDevice> devices = network.getDevicesWithCommAddress(req.getCommAddress());
                int status = Status.SUCCESS;
                // For an unknown address nothing is updated and the reply carries
                // TSTAT_NOT_IDENTIFIED.
                if (devices.isEmpty()) {
                    status = Status.TSTAT_NOT_IDENTIFIED;
                }
                else if (devices.size() == 1) {
                    ViconicsDevice device = devices.get(0);
                    device.updateStatus(req.getLinkQuality());

                    int address = req.getAddress();
                    // Address of the return quality value.
                    if (address == 0x1074)
                        device.setReturnQuality(req.getValue());
                    else {
                        // The point is looked up in the device's thermostat configuration; if it
                        // is not found, the value is logged and dropped, but the reply is still
                        // SUCCESS.
                        StatPoint point = device.getConfiguration().getPoint(req.getAddress());
                        if (point == null) {
                            LOGGER.warning("Received device value with invalid address: " + req.getAddress()
                                    + ", model=" + device.getModelNumber() + ", value=" + req.getValue());
                        }
                        else {
                            device.setPointValue(point, req.getValue());
                            if (LOGGER.isLoggable(Level.FINEST))
                                LOGGER.finest("Set " + point.getName() + " = " + point.getTextValue(req.getValue())
                                        + " for comm " + req.getCommAddress());
                        }
                    }
                }

                // Send the response.
                network.send(new COVNotificationResponse(req.getAddress(), req.getCommAddress(), req.getTransactionId(),
                        status));
            }
            else if (request instanceof DeclaredDeviceIdentifyRequest) {
                DeclaredDeviceIdentifyRequest req = (DeclaredDeviceIdentifyRequest) request;

                // Respond
                network.send(new DeclaredDeviceIdentifyResponse(req.getCommAddress(), req.getTransactionId(),
                        Status.SUCCESS));

                // Attempt to add the device if it isn't already there.
                Thermostat configuration = network.getConfiguration().getThermostatForModelNumber(req.getModelNumber());
                // For an unknown model number no device is touched; the success reply has already
                // gone, so the problem is reported through receivedException instead of being
                // thrown.
                if (configuration != null) {
                    boolean deviceIsNew = false;
                    // Devices are matched by IEEE address, so a known device that comes back under
                    // a new comm address is updated, not added twice.
                    ViconicsDevice device = network.getDeviceWithIeee(req.getIeee());
                    if (device != null)
                        // The device already exists.
                        device.updateDeviceInfo(req.getCommAddress(), req.getFirmwareRevision(), req
                                .getZigbeeFirmwareRevision(), req.getZigbeeNetworkAddress(), req.getChipRevision());
                    else {
                        device = new ViconicsDevice(network, req.getCommAddress(), req.getFirmwareRevision(), req
                                .getZigbeeFirmwareRevision(), req.getZigbeeNetworkAddress(), req.getIeee(), req
                                .getChipRevision(), configuration);
                        deviceIsNew = true;
                    }

                    // The status is set before addDevice, so a new device already carries the
                    // current link quality when it is added.
                    device.updateStatus(req.getLinkQuality());

                    if (deviceIsNew) {
                        network.addDevice(device);
                    }

                    // Send a COV request.
                    network.queueImplementCOVRequest(new ImplementCOVRequest(req.getCommAddress(), true, true));
                }
                else
                    network.receivedException(new ViconicsTransportException(
                            "Identified device with unknown model number: " + req.getModelNumber()));
            }
            else if (request instanceof HeartbeatRequest) {
                HeartbeatRequest req = (HeartbeatRequest) request;

                int status = Status.SUCCESS;
                // Uses the same lookup rules as change-of-value: no device gives
                // TSTAT_NOT_IDENTIFIED, exactly one is refreshed, and several are left unchanged
                // with SUCCESS.
                List<ViconicsDevice> devices = network.getDevicesWithCommAddress(req.getCommAddress());
                if (devices.isEmpty()) {
                    status = Status.TSTAT_NOT_IDENTIFIED;
                }
                else if (devices.size() == 1) {
                    ViconicsDevice device = devices.get(0);
                    device.updateStatus(req.getLinkQuality());
                }

                network.send(new HeartbeatResponse(req.getCommAddress(), req.getTransactionId(), status));
            }
            else if (request instanceof DuplicateCommAddressRequest) {
                // The acknowledgement is sent before the network reacts to the duplicate address.
                DuplicateCommAddressRequest req = (DuplicateCommAddressRequest) request;

                // Always respond
                network.send(new DuplicateCommAddressResponse(req.getTransactionId()));

                // React
                network.duplicateCommAddressDetected(req.getDuplicateCommAddress());
            }
            else
                throw new NotImplementedException();
        }
    }
}
