/*
 * Represents one thermostat, identified only by its IEEE bytes, which alone drive equals and
 * hashCode. It holds the comm address, revisions, a Thermostat model and the latest raw value per
 * StatPoint. A read or write finds the StatPoint by address in the model and converts and
 * range-checks the value. It then sends through a ViconicsNetworkImpl and records link quality and
 * access time via updateStatus. On success it stores the raw value with setPointValue, which also
 * reports it to the owning network. Online state, return quality and last access can also be set
 * from outside.
 */
package com.serotonin.viconics;

import com.serotonin.viconics.config.BinaryPoint;
import com.serotonin.viconics.config.MultistatePoint;
import com.serotonin.viconics.config.NumericPoint;
import com.serotonin.viconics.config.StatPoint;
import com.serotonin.viconics.config.Thermostat;
import com.serotonin.viconics.msg.ReadDeviceValueRequest;
import com.serotonin.viconics.msg.ReadDeviceValueResponse;
import com.serotonin.viconics.msg.WriteDeviceValueRequest;
import com.serotonin.viconics.msg.WriteDeviceValueResponse;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ViconicsDevice {
    /**
     * Owning network, used only to report point updates; reads and writes send through the network
     * passed as an argument.
     */
    private final ViconicsNetworkImpl network;
    private int commAddress;
    private int firmwareRevision;
    private int zigbeeFirmwareRevision;
    private int zigbeeNetworkAddress;
    /**
     * The array given to the constructor is kept as is; changing its contents would change
     * hashCode and break lookups in hashed collections.
     */
    private final byte[] ieee;
    private int chipRevision;
    private final Thermostat configuration;
    /**
     * Raw device value plus the time it was stored, keyed by point; ConcurrentHashMap rejects null
     * keys, so setPointValue needs a non-null point.
     */
    private final Map<StatPoint, PointValueTime> pointValues = new ConcurrentHashMap<StatPoint, PointValueTime>();
    private int linkQuality;
    private int returnQuality;
    private long lastReturnQualityTimestamp;
    private long lastAccess;
    /**
     * Devices start online, with onlineTime as the moment of construction.
     */
    private long onlineTime = System.currentTimeMillis();
    private boolean online = true;

    public ViconicsDevice(ViconicsNetworkImpl network, int commAddress, int firmwareRevision,
            int zigbeeFirmwareRevision, int zigbeeNetworkAddress, byte[] ieee, int chipRevision, Thermostat configuration) {
        this.network = network;
        this.commAddress = commAddress;
        this.firmwareRevision = firmwareRevision;
        this.zigbeeFirmwareRevision = zigbeeFirmwareRevision;
        this.zigbeeNetworkAddress = zigbeeNetworkAddress;
        this.ieee = ieee;
        this.chipRevision = chipRevision;
        this.configuration = configuration;
    }

    /**
     * IEEE bytes and the model configuration are fixed; only these addressing and revision fields
     * can change after construction.
     */
    public void updateDeviceInfo(int commAddress, int firmwareRevision, int zigbeeFirmwareRevision,
            int zigbeeNetworkAddress, int chipRevision) {
        this.commAddress = commAddress;
        this.firmwareRevision = firmwareRevision;
        this.zigbeeFirmwareRevision = zigbeeFirmwareRevision;
        this.zigbeeNetworkAddress = zigbeeNetworkAddress;
        this.chipRevision = chipRevision;
    }

    /**
     * The timestamp stored in the map is the same one passed to devicePointUpdated, so listeners
     * and getPointTime agree.
     */
    public void setPointValue(StatPoint point, int deviceValue) {
        PointValueTime pvt = new PointValueTime(deviceValue, System.currentTimeMillis());
        pointValues.put(point, pvt);

        network.devicePointUpdated(this, point, deviceValue, pvt.getTime());
    }

    /**
     * Uses only the cached value and never contacts the device; returns null for an unknown
     * address or a point never set.
     */
    public Object getConvertedPointValue(int address) {
        StatPoint point = configuration.getPoint(address);
        if (point == null)
            return null;

        PointValueTime pvt = pointValues.get(point);
        if (pvt == null)
            return null;

        return point.getClientValue(pvt.getValue());
    }

    /**
     * Returns -1 for an unknown address or a point that has no stored value.
     */
    public long getPointTime(int address) {
        return getPointTime(configuration.getPoint(address));
    }

    public long getPointTime(StatPoint point) {
        if (point == null)
            return -1;

        PointValueTime pvt = pointValues.get(point);
        if (pvt == null)
            return -1;

        return pvt.getTime();
    }

    /**
     * Validates the address, sends a read, records status, then stores and converts the returned
     * raw value. A transport exception from send leaves status and stored values untouched.
     */
    public Object readConvertedPointValue(ViconicsNetworkImpl network, int address)
            throws ViconicsConfigurationException, ViconicsTransportException, RequestFailureException {
        StatPoint point = configuration.getPoint(address);
        if (point == null)
            throw new ViconicsConfigurationException("Address " + address + " not found in model "
                    + configuration.getModelNumber());

        ReadDeviceValueRequest req = new ReadDeviceValueRequest(address, commAddress);
        ReadDeviceValueResponse res = network.send(req);
        // Done before the success check, so link quality and lastAccess are refreshed even when
        // the device answers with an error status.
        updateStatus(res.getLinkQuality());

        if (res.isSuccessful()) {
            setPointValue(point, res.getValue());
            // The result is converted from the value just stored, so it matches what
            // getConvertedPointValue returns afterwards.
            return getConvertedPointValue(address);
        }

        throw new RequestFailureException(req, res);
    }

    /**
     * Checks the address exists and is writable, then checks the value's Java type and range for
     * the point kind. It converts to device format and sends; nothing is sent if any check fails.
     */
    public void writeValue(ViconicsNetworkImpl network, int address, Object value)
            throws ViconicsConfigurationException, ViconicsTransportException, RequestFailureException {
        StatPoint point = configuration.getPoint(address);
        if (point == null)
            throw new ViconicsConfigurationException("Address " + address + " not found in model "
                    + configuration.getModelNumber());
        if (!point.isWritable())
            throw new ViconicsConfigurationException("Address " + address + " is not writable for model "
                    + configuration.getModelNumber());

        // Translate the value into the device format.
        int deviceValue;

        if (point instanceof NumericPoint) {
            if (!(value instanceof Number))
                throw new ViconicsConfigurationException("Address " + address
                        + " requires a number to set for model " + configuration.getModelNumber());

            NumericPoint numericPoint = (NumericPoint) point;
            double dvalue = ((Number) value).doubleValue();
            // Both bounds are inclusive: with min 10 and max 30, both 10 and 30 are accepted and
            // 30.5 is rejected.
            if ((dvalue < numericPoint.getMin()) || (dvalue > numericPoint.getMax()))
                throw new ViconicsConfigurationException("Value " + dvalue + " out of range for address " + address
                        + " for model " + configuration.getModelNumber());

            deviceValue = numericPoint.toDeviceFormat(dvalue);
        }
        else if (point instanceof BinaryPoint) {
            if (!(value instanceof Boolean))
                throw new ViconicsConfigurationException("Address " + address
                        + " requires a boolean to set for model " + configuration.getModelNumber());

            BinaryPoint binaryPoint = (BinaryPoint) point;
            deviceValue = binaryPoint.toDeviceFormat((Boolean) value);
        }
        else {
            // multistate point.
            if (!(value instanceof Number))
                throw new ViconicsConfigurationException("Address " + address
                        + " requires a number to set for model " + configuration.getModelNumber());

            // Any point that is neither numeric nor binary is cast here; intValue truncates, so
            // 1.7 becomes state 1.
            MultistatePoint multistatePoint = (MultistatePoint) point;
            int ivalue = ((Number) value).intValue();
            // Valid states are 0 to labels.length - 1: with three labels only 0, 1 and 2 pass.
            if ((ivalue < 0) || (ivalue >= multistatePoint.getLabels().length))
                throw new ViconicsConfigurationException("Value " + ivalue + " out of range for address " + address
                        + " for model " + configuration.getModelNumber());

            deviceValue = multistatePoint.toDeviceFormat(ivalue);
        }

        WriteDeviceValueRequest req = new WriteDeviceValueRequest(address, commAddress, deviceValue);
        WriteDeviceValueResponse res = network.send(req);
        updateStatus(res.getLinkQuality());

        // On success the value written is stored without a read-back, and listeners are notified
        // as for a read.
        if (res.isSuccessful())
            setPointValue(point, deviceValue);
        else
            throw new RequestFailureException(req, res);
    }

    /**
     * Stores the raw link quality, not a percentage, and stamps lastAccess with the current time.
     */
    public void updateStatus(int linkQuality) {
        this.linkQuality = linkQuality;
        lastAccess = System.currentTimeMillis();
    }

    public String getIeeeString() {
        return ViconicsNetwork.getIeeeString(ieee);
    }

    public int getLinkQualityPercent() {
        return ViconicsNetwork.getPercentSignalStrength(linkQuality);
    }

    public int getReturnQualityPercent() {
        return ViconicsNetwork.getPercentSignalStrength(returnQuality);
    }

    public int getCommAddress() {
        return commAddress;
    }

    public int getModelNumber() {
        return configuration.getModelNumber();
    }

    public int getFirmwareRevision() {
        return firmwareRevision;
    }

    public int getZigbeeFirmwareRevision() {
        return zigbeeFirmwareRevision;
    }

    public int getZigbeeNetworkAddress() {
        return zigbeeNetworkAddress;
    }

    public byte[] getIeee() {
        return ieee;
    }

    public int getChipRevision() {
        return chipRevision;
    }

    public int getLinkQuality() {
        return linkQuality;
    }

    public int getReturnQuality() {
        return returnQuality;
    }

    public void setReturnQuality(int returnQuality) {
        this.returnQuality = returnQuality;
    }

    public long getLastReturnQualityTimestamp() {
        return lastReturnQualityTimestamp;
    }

    public void setLastReturnQualityTimestamp(long lastReturnQualityTimestamp) {
        this.lastReturnQualityTimestamp = lastReturnQualityTimestamp;
    }

    public Thermostat getConfiguration() {
        return configuration;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * onlineTime moves only on going online; going offline keeps the time of the last return.
     */
    public void setOnline(boolean online) {
        this.online = online;
        if (online)
            onlineTime = System.currentTimeMillis();
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    /**
     * Based only on the IEEE bytes, matching equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(ieee);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ViconicsDevice other = (ViconicsDevice) obj;
        if (!Arrays.equals(ieee, other.ieee))
            return false;
        return true;
    }

    /**
     * Immutable pairing of a raw device value with the time it was stored.
     */
    class PointValueTime {
        private final int value;
        private final long time;

        public PointValueTime(int value, long time) {
            this.value = value;
            this.time = time;
        }

        public int getValue() {
            return value;
        }

        public long getTime() {
            return time;
        }
    }
}
