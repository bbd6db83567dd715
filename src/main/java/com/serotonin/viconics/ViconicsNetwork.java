/*
 * Public facade over ViconicsNetworkImpl: the constructor creates the implementation for a serial
 * port and timer. Nearly every method delegates directly. init() must run before the network is
 * used, and destroy() releases it. send() adds one rule on top of the implementation: any response
 * that is not successful becomes a RequestFailureException. Static helpers format IEEE addresses
 * and revisions and map raw signal strength to a percentage.
 */
package com.serotonin.viconics;

import com.serotonin.timer.RealTimeTimer;
import com.serotonin.util.StringUtils;
import com.serotonin.viconics.config.Configuration;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

import java.util.List;
import java.util.logging.Logger;

public class ViconicsNetwork {
    static final Logger LOGGER = Logger.getLogger(ViconicsNetwork.class.getName());

    private final ViconicsNetworkImpl network;

    public ViconicsNetwork(String serialPortId, RealTimeTimer timer) throws ViconicsConfigurationException {
        network = new ViconicsNetworkImpl(serialPortId, timer);
    }

    public void init() throws ViconicsInitException {
        network.init();
    }

    public void destroy() {
        network.destroy();
    }

    public int getRetries() {
        return network.getRetries();
    }

    public void setRetries(int retries) {
        network.setRetries(retries);
    }

    public int getTimeout() {
        return network.getTimeout();
    }

    public void setTimeout(int timeout) {
        network.setTimeout(timeout);
    }

    public void addListener(ViconicsNetworkListener l) {
        network.addListener(l);
    }

    public void removeListener(ViconicsNetworkListener l) {
        network.removeListener(l);
    }

    public Configuration getConfiguration() {
        return network.getConfiguration();
    }

    public int getNetworkWarningExpiry() {
        return network.getNetworkWarningExpiry();
    }

    public void setNetworkWarningExpiry(int networkWarningExpiry) {
        network.setNetworkWarningExpiry(networkWarningExpiry);
    }

    public int getDeviceWarningExpiry() {
        return network.getDeviceWarningExpiry();
    }

    public void setDeviceWarningExpiry(int deviceWarningExpiry) {
        network.setDeviceWarningExpiry(deviceWarningExpiry);
    }

    public int getDeviceRemoveExpiry() {
        return network.getDeviceRemoveExpiry();
    }

    public void setDeviceRemoveExpiry(int deviceRemoveExpiry) {
        network.setDeviceRemoveExpiry(deviceRemoveExpiry);
    }

    public int getPointValueMinimumFreshness() {
        return network.getPointValueMinimumFreshness();
    }

    public void setPointValueMinimumFreshness(int pointValueMinimumFreshness) {
        network.setPointValueMinimumFreshness(pointValueMinimumFreshness);
    }

    public boolean isNetworkOnline() {
        return network.isNetworkOnline();
    }

    public List<ViconicsDevice> getDevices() {
        return network.getDevices();
    }

    public ViconicsDevice getDeviceWithIeee(byte[] ieee) {
        return network.getDeviceWithIeee(ieee);
    }

    public List<ViconicsDevice> getDevicesWithCommAddress(int commAddress) {
        return network.getDevicesWithCommAddress(commAddress);
    }

    /**
     * Attempts to start a new network with the given network parameters.
     */
    public void startNetwork(int panId, int channel) throws ViconicsTransportException, RequestFailureException {
        network.startNetwork(panId, channel);
    }

    /**
     * Sends a request. This method returns the response, or throws an exception if any hardware or protocol errors
     * occur or the request is not successful.
     */
    public <T extends ViconicsIncomingResponse> T send(ViconicsOutgoingRequest request)
            throws ViconicsTransportException, RequestFailureException {
        // The implementation returns a response whatever its status, so the success check happens
        // here. T is inferred from the caller, so expecting the wrong response type fails with
        // ClassCastException at the caller.
        T response = network.send(request);
        if (response.isSuccessful())
            return response;
        throw new RequestFailureException(request, response);
    }

    public Object readValue(byte[] ieee, int address) throws ViconicsTransportException, ViconicsConfigurationException,
            RequestFailureException {
        return network.readValue(ieee, address);
    }

    public void writeValue(byte[] ieee, int address, Object value) throws ViconicsConfigurationException,
            ViconicsTransportException, RequestFailureException {
        network.writeValue(ieee, address, value);
    }

    /**
     * Each byte is masked with 0xff so negative bytes do not sign-extend; the byte -1 gives "ff",
     * and each byte is padded with '0' to two characters.
     */
    public static String getIeeeString(byte[] ieee) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ieee.length; i++)
            sb.append(StringUtils.pad(Integer.toHexString(ieee[i] & 0xff), '0', 2));
        return sb.toString();
    }

    public static String getRevisionString(int rev) {
        // High bits give the major number and the low byte the minor: 515 (0x0203) becomes "2.3".
        return "" + (rev >> 8) + "." + (rev & 0xff);
    }

    /**
     * Maps a raw strength onto 0 to 100 with a logarithmic curve: 0 or less gives 0 and 1 gives 3.
     * Above that it is round(ln(s + 0.01) * 21.5 - 9.21), so 2 gives 6 and 100 gives 90.
     */
    public static int getPercentSignalStrength(int signalStrength) {
        if (signalStrength < 1)
            return 0;
        if (signalStrength < 2)
            return 3;

        double perc = signalStrength;
        perc = Math.log(perc + 0.01) * 21.5 - 9.21;
        perc = Math.round(perc);
        // Large inputs exceed 100 before this cap: 255 computes to about 110 and is reported as
        // 100.
        if (perc > 100)
            perc = 100;
        return (int) perc;
    }
}
