/*
 * Opens a serial port at 57600 baud and drives it through a MessageControl. It also schedules a
 * freshness monitor and a COV subscription queue on the shared timer. init must finish before any
 * send; until then send throws. Outgoing traffic passes through send, which maps timeout and IO
 * failures to this package's exceptions. Devices live in a copy-on-write list with at most one
 * entry per IEEE address, and each device, point, status and exception event is passed to every
 * registered listener. When the status turns from offline to online outside a start sequence, the
 * start sequence is run again on the timer.
 */
package com.serotonin.viconics;

import com.serotonin.io.serial.SerialParameters;
import com.serotonin.io.serial.SerialUtils;
import com.serotonin.messaging.MessageControl;
import com.serotonin.messaging.MessagingExceptionHandler;
import com.serotonin.messaging.StreamTransport;
import com.serotonin.messaging.TimeoutException;
import com.serotonin.timer.RealTimeTimer;
import com.serotonin.viconics.config.Configuration;
import com.serotonin.viconics.config.StatPoint;
import com.serotonin.viconics.config.TstatModelsParser;
import com.serotonin.viconics.io.FrameParser;
import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;
import com.serotonin.viconics.io.ViconicsOutgoingResponse;
import com.serotonin.viconics.io.ViconicsRequestHandler;
import com.serotonin.viconics.io.ViconicsWaitingRoomKeyFactory;
import com.serotonin.viconics.monitor.COVSubscriptionQueue;
import com.serotonin.viconics.monitor.FreshnessMonitor;
import com.serotonin.viconics.msg.ConfigureNetworkRequest;
import com.serotonin.viconics.msg.ImplementCOVRequest;
import com.serotonin.viconics.msg.StartNetworkRequest;

import gnu.io.SerialPort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Registered in init as the MessageControl's exception handler, so errors raised there reach
 * listeners through receivedException.
 */
public class ViconicsNetworkImpl implements MessagingExceptionHandler {
    static final Logger LOGGER = Logger.getLogger(ViconicsNetworkImpl.class.getName());

    private final String serialPortId;
    private final RealTimeTimer timer;

    private final Configuration configuration;

    /**
     * Handed to MessageControl only once, in init, so setTimeout after init does not change the
     * live connection.
     */
    private int timeout = 20000;
    /**
     * Like timeout, copied into MessageControl only during init.
     */
    private int retries = 1;
    /**
     * These expiry and freshness values are only stored and returned here, and their setters apply
     * no range check, unlike setTimeout and setRetries.
     */
    private int networkWarningExpiry = 20000;
    private int deviceWarningExpiry = 180000;
    private int deviceRemoveExpiry = 600000;
    private int pointValueMinimumFreshness = 1800000;

    /**
     * Set only as the last step of init, so an init that throws partway leaves every send
     * rejected.
     */
    private boolean initialized;
    private SerialPort serialPort;
    private StreamTransport transport;
    private MessageControl conn;

    /**
     * panId and channel are kept so that a restart from networkStatus resends the same
     * configuration.
     */
    private int panId;
    private int channel;

    /**
     * Volatile because networkStatus may read it on another thread while startNetworkImpl runs;
     * while it is true, a restart is not scheduled.
     */
    private volatile boolean networkStarting = false;
    private long lastAccess;

    /**
     * Holds the last reported status, so listeners hear only real changes.
     */
    private boolean networkOnline = false;
    private FreshnessMonitor freshnessMonitor;
    private COVSubscriptionQueue covSubscriptionQueue;

    /**
     * Copy-on-write lets listener loops and lookups iterate a snapshot while other threads add or
     * remove entries, without locking.
     */
    private final List<ViconicsDevice> devices = new CopyOnWriteArrayList<ViconicsDevice>();
    private final List<ViconicsNetworkListener> listeners = new CopyOnWriteArrayList<ViconicsNetworkListener>();

    /**
     * The model configuration is parsed eagerly, so a parse failure throws
     * ViconicsConfigurationException before any port is opened.
     */
    ViconicsNetworkImpl(String serialPortId, RealTimeTimer timer) throws ViconicsConfigurationException {
        this.serialPortId = serialPortId;
        this.timer = timer;

        // Parse the configuration
        this.configuration = new TstatModelsParser().parse();
    }

    /**
     * Runs in a fixed order: open port, build transport, start MessageControl, start transport
     * reading, schedule both timer tasks, then set initialized.
     */
    void init() throws ViconicsInitException {
        // Create the serial port based transport
        final SerialParameters params = new SerialParameters();
        params.setCommPortId(serialPortId);
        params.setBaudRate(57600);
        params.setPortOwnerName("Viconics Network");
        try {
            serialPort = SerialUtils.openSerialPort(params);
            transport = new StreamTransport(serialPort.getInputStream(), serialPort.getOutputStream());
        }
        catch (final Exception e) {
            // Any failure while opening the port, including one from getInputStream or
            // getOutputStream, is wrapped in ViconicsInitException.
            throw new ViconicsInitException(e);
        }

        // Create the message parser for framing messages.
        final FrameParser messageParser = new FrameParser(this);

        // Create the MessageControl for sending and receiving.
        conn = new MessageControl();
        conn.setRetries(getRetries());
        conn.setTimeout(getTimeout());
        conn.setExceptionHandler(this);

        try {
            conn.start(transport, messageParser, new ViconicsRequestHandler(this), new ViconicsWaitingRoomKeyFactory());
            transport.start("Viconics Network");
        }
        catch (final IOException e) {
            throw new ViconicsInitException(e);
        }

        // Set up the data freshness monitor.
        this.freshnessMonitor = new FreshnessMonitor(10000, 4000, this);
        // The monitor and the COV queue share the timer that also runs execute and network
        // restarts.
        timer.schedule(freshnessMonitor);

        // Set up the cov subscription queue.
        covSubscriptionQueue = new COVSubscriptionQueue(11000, 8000, this);
        timer.schedule(covSubscriptionQueue);

        // Mark the network as initialized.
        initialized = true;
    }

    /**
     * The timer tasks are nulled after cancel, so a second destroy skips them. MessageControl is
     * closed before the serial port.
     */
    void destroy() {
        // Shut down the freshness monitor
        if (freshnessMonitor != null) {
            freshnessMonitor.cancel();
            freshnessMonitor = null;
        }

        // Shut down the cov subscription queue
        if (covSubscriptionQueue != null) {
            covSubscriptionQueue.cancel();
            covSubscriptionQueue = null;
        }

        // Close the network connection.
        if (conn != null)
            conn.close();

        SerialUtils.close(serialPort);
    }

    //
    // Timeouts and retries
    //
    int getRetries() {
        return retries;
    }

    void setRetries(int retries) {
        // Negative counts are clamped, e.g. -3 is stored as 0.
        if (retries < 0)
            this.retries = 0;
        else
            this.retries = retries;
    }

    int getTimeout() {
        return timeout;
    }

    void setTimeout(int timeout) {
        // Values below 1 are clamped, e.g. 0 becomes 1.
        if (timeout < 1)
            this.timeout = 1;
        else
            this.timeout = timeout;
    }

    void addListener(ViconicsNetworkListener l) {
        listeners.add(l);
    }

    void removeListener(ViconicsNetworkListener l) {
        listeners.remove(l);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    /**
     * Each recorded access also reports the network online. If it was offline, this triggers a
     * restart through networkStatus.
     */
    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
        networkStatus(true);
    }

    public int getNetworkWarningExpiry() {
        return networkWarningExpiry;
    }

    void setNetworkWarningExpiry(int networkWarningExpiry) {
        this.networkWarningExpiry = networkWarningExpiry;
    }

    public int getDeviceWarningExpiry() {
        return deviceWarningExpiry;
    }

    void setDeviceWarningExpiry(int deviceWarningExpiry) {
        this.deviceWarningExpiry = deviceWarningExpiry;
    }

    public int getDeviceRemoveExpiry() {
        return deviceRemoveExpiry;
    }

    void setDeviceRemoveExpiry(int deviceRemoveExpiry) {
        this.deviceRemoveExpiry = deviceRemoveExpiry;
    }

    public int getPointValueMinimumFreshness() {
        return pointValueMinimumFreshness;
    }

    void setPointValueMinimumFreshness(int pointValueMinimumFreshness) {
        this.pointValueMinimumFreshness = pointValueMinimumFreshness;
    }

    boolean isNetworkOnline() {
        return networkOnline;
    }

    //
    // Network
    //
    void startNetwork(int panId, int channel) throws ViconicsTransportException, RequestFailureException {
        // Stored before starting so that later restarts can reuse them.
        this.panId = panId;
        this.channel = channel;
        startNetworkImpl();
    }

    /**
     * Sends the network configuration, then the start request. Each must come back successful
     * through sendBasic, so a failed configure stops the sequence before the start is sent.
     */
    void startNetworkImpl() throws ViconicsTransportException, RequestFailureException {
        try {
            // Set the flag to indicate that the network is starting up.
            networkStarting = true;

            // Set the pan id and channel.
            sendBasic(new ConfigureNetworkRequest(panId, channel));

            // Turn on the network
            final StartNetworkRequest req = new StartNetworkRequest();
            // The same request object is then used as the monitor that another thread can notify
            // once the network confirms startup.
            sendBasic(req);

            // Wait for a bit for a notification that all is well
            synchronized (req) {
                try {
                    // This waits up to 4000 for a notify on req and returns normally either way. A
                    // missing confirmation is not reported, and an interrupt ends the wait early
                    // and stays set on the thread.
                    req.wait(4000);
                }
                catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        finally {
            // Cleared in finally even when a send throws, so later offline-to-online changes can
            // schedule restarts again.
            networkStarting = false;
        }
    }

    private void sendBasic(ViconicsOutgoingRequest request) throws ViconicsTransportException,
            RequestFailureException {
        // The generic send casts the response to ViconicsIncomingResponse here, and isSuccessful
        // decides whether RequestFailureException is raised with both request and response.
        ViconicsIncomingResponse response = send(request);
        if (!response.isSuccessful())
            throw new RequestFailureException(request, response);
    }

    //
    // Sending
    //
    @SuppressWarnings("unchecked")
    public <T extends ViconicsIncomingResponse> T send(ViconicsOutgoingRequest request)
            throws ViconicsTransportException {
        // The cast below is unchecked. If the caller's expected type does not match, the
        // ClassCastException appears at the caller's assignment, not here.
        if (!initialized)
            throw new ViconicsTransportException("Network not initialized");

        try {
            return (T) conn.send(request);
        }
        catch (TimeoutException e) {
            // ViconicsTimeoutException extends ViconicsTransportException, so callers that catch
            // transport exceptions also catch timeouts.
            throw new ViconicsTimeoutException(e);
        }
        catch (IOException e) {
            throw new ViconicsTransportException(e);
        }
    }

    /**
     * Responses expect no reply, so only IO failures are mapped here.
     */
    public void send(ViconicsOutgoingResponse response) throws ViconicsTransportException {
        if (!initialized)
            throw new ViconicsTransportException("Network not initialized");

        try {
            conn.send(response);
        }
        catch (IOException e) {
            throw new ViconicsTransportException(e);
        }
    }

    public void queueImplementCOVRequest(ImplementCOVRequest req) {
        // Requires init, which creates the queue; destroy sets it back to null.
        covSubscriptionQueue.addRequest(req);
    }

    public void execute(Runnable command) {
        // Runs the command on the timer, as network restarts are.
        timer.execute(command);
    }

    //
    // Device management
    //
    public List<ViconicsDevice> getDevices() {
        // Returns the live list, so callers' changes affect the network directly. Iteration sees a
        // snapshot.
        return devices;
    }

    /**
     * Linear scan comparing array contents; returns the first match or null. Arrays.equals also
     * treats two null arrays as equal.
     */
    public ViconicsDevice getDeviceWithIeee(byte[] ieee) {
        for (ViconicsDevice d : devices) {
            if (Arrays.equals(ieee, d.getIeee()))
                return d;
        }
        return null;
    }

    /**
     * Comm addresses are not kept unique, so several devices can match; the list is empty when
     * none match.
     */
    public List<ViconicsDevice> getDevicesWithCommAddress(int commAddress) {
        List<ViconicsDevice> result = new ArrayList<ViconicsDevice>();
        for (ViconicsDevice d : devices) {
            if (commAddress == d.getCommAddress())
                result.add(d);
        }
        return result;
    }

    /**
     * Listeners are told only when the device was really added; a duplicate IEEE address is logged
     * and dropped.
     */
    public void addDevice(ViconicsDevice d) {
        // Ensure the IEEE address doesn't already exist in the device list.
        ViconicsDevice dup = getDeviceWithIeee(d.getIeee());
        if (dup == null) {
            devices.add(d);
            for (ViconicsNetworkListener l : listeners)
                l.viconicsDeviceAdded(d);
        }
        else
            LOGGER.warning("Device not added because it is already in the device list");
    }

    void devicePointUpdated(ViconicsDevice d, StatPoint point, int deviceValue, long time) {
        for (ViconicsNetworkListener l : listeners)
            l.viconicsDevicePointUpdated(d, point, deviceValue, time);
    }

    public void removeDevice(ViconicsDevice d) {
        // Listeners are notified only if the device was present, as decided by equals.
        if (devices.remove(d)) {
            for (ViconicsNetworkListener l : listeners)
                l.viconicsDeviceRemoved(d);
        }
    }

    /**
     * Passes status on with no state kept here.
     */
    public void deviceStatus(ViconicsDevice d, boolean online) {
        for (ViconicsNetworkListener l : listeners)
            l.viconicsDeviceStatus(d, online);
    }

    /**
     * Acts only on a change. Offline to online while not starting: a restart is queued on the
     * timer, then listeners hear online, usually before the restart ends. Online to offline:
     * listeners are told, nothing is restarted.
     */
    public void networkStatus(boolean online) {
        if (networkOnline != online) {
            networkOnline = online;

            if (online && !networkStarting) {
                // Restart the network...
                Runnable restart = new Runnable() {
                    public void run() {
                        try {
                            LOGGER.info("Restarting network...");
                            startNetworkImpl();
                            LOGGER.info("Finished restarting network");
                        }
                        catch (ViconicsTransportException e) {
                            // Restart failures run on the timer thread, so they reach listeners
                            // through receivedException, not a caller.
                            receivedException(e);
                        }
                        catch (RequestFailureException e) {
                            receivedException(e);
                        }
                    }
                };
                timer.execute(restart);
            }

            for (ViconicsNetworkListener l : listeners)
                l.viconicsNetworkStatus(online);
        }
    }

    /**
     * Also serves as the MessageControl exception callback, so transport errors and restart
     * failures both arrive here.
     */
    public void receivedException(Exception e) {
        for (ViconicsNetworkListener l : listeners)
            l.viconicsReceivedException(e);
    }

    public void duplicateCommAddressDetected(int commAddress) {
        for (ViconicsNetworkListener l : listeners)
            l.viconicsDuplicateCommAddressDetected(commAddress);
    }

    //
    // Point value management
    //
    Object readValue(byte[] ieee, int address) throws ViconicsTransportException, ViconicsConfigurationException,
            RequestFailureException {
        // An unknown IEEE address is reported as a transport exception carrying the formatted
        // address.
        ViconicsDevice device = getDeviceWithIeee(ieee);
        if (device == null)
            throw new ViconicsTransportException("Device " + ViconicsNetwork.getIeeeString(ieee) + " not found");

        return device.readConvertedPointValue(this, address);
    }

    void writeValue(byte[] ieee, int address, Object value) throws ViconicsConfigurationException,
            ViconicsTransportException, RequestFailureException {
        // Same lookup as readValue; the device performs the write with this network as its
        // transport.
        ViconicsDevice device = getDeviceWithIeee(ieee);
        if (device == null)
            throw new ViconicsTransportException("Device " + ViconicsNetwork.getIeeeString(ieee) + " not found");

        device.writeValue(this, address, value);
    }
}
