/*
 * Stand-in for the ZigBee gateway, a device: it speaks the gateway's frame protocol over its end
 * of a pseudo-terminal pair and answers from the state it keeps (network settings, thermostats and
 * their values). No radio. JDK only. Commands on standard input, one a line:
 *   declare COMM MODEL IEEE   a thermostat joins (IEEE: 16 hex digits) and declares itself
 *   cov COMM ADDRESS VALUE    a thermostat's value at ADDRESS (hex) changes and is notified
 *   heartbeat COMM            a thermostat sends a heartbeat
 *   duplicate COMM            the gateway reports a duplicate comm address
 *   leave COMM                the thermostat goes silent
 *   mute, unmute              the whole gateway stops and resumes answering and sending
 *   raw HEX                   writes those bytes as they are
 */
package gateway;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Gateway implements Runnable {
    private static final int TO_GATEWAY = 0x40;
    private static final int FROM_GATEWAY = 0x3c;
    private static final int LINK_QUALITY = 200;
    private static final int RETURN_QUALITY_ADDRESS = 0x1074;
    private static final int READ_REQUEST = 0, READ_RESPONSE = 1, WRITE_REQUEST = 2, WRITE_RESPONSE = 3;
    private static final int FIRMWARE = 0x0102, CHIP = 1;
    private static final byte[] OWN_IEEE = { 0, 0x0d, 0x6f, 0, 0, 0, 0, 1 };

    /**
     * A thermostat on the network, with the values it holds by address.
     */
    static class Thermostat {
        final int model;
        final byte[] ieee;
        final Map<Integer, Integer> values = new TreeMap<Integer, Integer>();

        Thermostat(int model, byte[] ieee) {
            this.model = model;
            this.ieee = ieee;
        }
    }

    private final DataInputStream in;
    private final OutputStream out;
    private final PrintStream log;
    private final Map<Integer, Thermostat> thermostats = new HashMap<Integer, Thermostat>();
    private boolean configured;
    private int panId;
    private int channel;
    private volatile boolean muted;
    private int nextTransactionId;

    public Gateway(String port, PrintStream log) throws IOException {
        in = new DataInputStream(new FileInputStream(port));
        out = new FileOutputStream(port);
        this.log = log;
    }

    public static void main(String[] args) throws IOException {
        Gateway gateway = new Gateway(args[0], System.out);
        gateway.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = reader.readLine()) != null) {
            try {
                gateway.command(line);
            }
            catch (RuntimeException e) {
                System.out.println("bad command: " + line + " (" + e + ")");
            }
        }
    }

    public void start() {
        Thread thread = new Thread(this, "Gateway stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        in.close();
        out.close();
    }

    /**
     * Carries out one command line.
     */
    public synchronized void command(String line) throws IOException {
        String[] w = line.trim().split("\\s+");
        if ("mute".equals(w[0]) || "unmute".equals(w[0])) {
            muted = "mute".equals(w[0]);
            log.println(w[0] + "d");
            return;
        }
        if ("raw".equals(w[0])) {
            byte[] bytes = hex(line.trim().substring(3).replaceAll("\\s", ""));
            log.println("-> raw " + Arrays.toString(bytes));
            out.write(bytes);
            out.flush();
            return;
        }
        int comm = Integer.parseInt(w[1]);
        Thermostat stat = thermostats.get(comm);
        if ("declare".equals(w[0])) {
            byte[] ieee = hex(w[3]);
            if (ieee.length != 8)
                throw new IllegalArgumentException("IEEE takes 16 hex digits");
            for (Iterator<Thermostat> it = thermostats.values().iterator(); it.hasNext();) {
                if (Arrays.equals(ieee, it.next().ieee))
                    it.remove();
            }
            stat = new Thermostat(Integer.parseInt(w[2]), ieee);
            thermostats.put(comm, stat);
            send("DeclaredDeviceIdentify", 0, WRITE_REQUEST, comm, nextTransactionId(), identity(comm, stat, 0));
        }
        else if ("cov".equals(w[0])) {
            int address = Integer.parseInt(w[2], 16);
            int value = Integer.parseInt(w[3]);
            if (stat != null)
                stat.values.put(address, value);
            notifyValue(comm, address, value);
        }
        else if ("heartbeat".equals(w[0]))
            send("Heartbeat", 1, WRITE_REQUEST, comm, nextTransactionId(), 0);
        else if ("duplicate".equals(w[0]))
            send("DuplicateCommAddress", 0xf02, WRITE_REQUEST, 0, nextTransactionId(), comm);
        else if ("leave".equals(w[0])) {
            thermostats.remove(comm);
            log.println("thermostat " + comm + " left");
        }
        else
            throw new IllegalArgumentException("unknown command");
    }

    /**
     * Reads the frames that the program writes: start, length (payload + 1), payload, sum.
     */
    public void run() {
        try {
            while (true) {
                if (in.readUnsignedByte() != TO_GATEWAY)
                    continue;
                byte[] payload = new byte[in.readUnsignedByte() - 1];
                in.readFully(payload);
                int crc = in.readUnsignedByte();
                if (muted)
                    continue;
                if (crc != sum(payload, 0))
                    log.println("<- bad checksum " + Arrays.toString(payload));
                else if (payload.length < 5)
                    log.println("<- short frame " + Arrays.toString(payload));
                else
                    received(payload);
            }
        }
        catch (IOException e) {
            log.println("gateway end closed: " + e.getMessage());
        }
    }

    private synchronized void received(byte[] p) throws IOException {
        int type = (p[0] & 0xff) << 8 | (p[1] & 0xff);
        int command = p[2] & 0xff;
        int comm = p[3] & 0xff;
        int id = p[4] & 0xff;

        if (command == WRITE_RESPONSE) {
            log.println("<- answer to type 0x" + Integer.toHexString(type) + ", comm " + comm + ": status "
                    + (p.length > 5 ? p[5] & 0xff : -1) + " (id " + id + ")");
            return;
        }
        if (type == 0xf01 && command == WRITE_REQUEST) {
            panId = u2(p, 5);
            channel = p[7] & 0xff;
            configured = true;
            log.println("<- ConfigureNetwork pan " + panId + ", channel " + channel);
            send("ConfigureNetwork answer", type, WRITE_RESPONSE, 0, id, 0);
        }
        else if (type == 0xf00 && command == WRITE_REQUEST) {
            log.println("<- StartNetwork");
            send("StartNetwork answer", type, WRITE_RESPONSE, 0, id, configured ? 0 : 1);
        }
        else if (type == 0xf01 && command == READ_REQUEST) {
            log.println("<- NetworkConfiguration");
            if (configured)
                send("NetworkConfiguration answer", type, READ_RESPONSE, 0, id, 0, panId >> 8, panId, channel);
            else
                send("NetworkConfiguration answer", type, READ_RESPONSE, 0, id, 1);
        }
        else if (type == 0xf03 && command == READ_REQUEST) {
            log.println("<- NetworkIdentify");
            int[] identity = new int[14];
            identity[0] = 0;
            identity[1] = FIRMWARE >> 8;
            identity[2] = FIRMWARE;
            for (int i = 0; i < 8; i++)
                identity[5 + i] = OWN_IEEE[i];
            identity[13] = CHIP;
            send("NetworkIdentify answer", type, READ_RESPONSE, 0, id, identity);
        }
        else
            thermostatRequest(type, command, comm, id, p);
    }

    /**
     * A request for a thermostat; one that is not on the network gets no answer at all.
     */
    private void thermostatRequest(int type, int command, int comm, int id, byte[] p) throws IOException {
        Thermostat stat = thermostats.get(comm);
        String what = command == READ_REQUEST ? name(type) : type == 3 ? "ImplementCOV" : "WriteDeviceValue";
        log.println("<- " + what + " comm " + comm + ", type 0x" + Integer.toHexString(type)
                + (stat == null ? ": no thermostat, no answer" : ""));
        if (stat == null)
            return;
        if (command == READ_REQUEST && type == 0)
            send("QueriedDeviceIdentify answer", type, READ_RESPONSE, comm, id, identity(comm, stat, 1));
        else if (command == READ_REQUEST && type == 1)
            send("QueriedHeartbeat answer", type, READ_RESPONSE, comm, id, 0);
        else if (command == READ_REQUEST) {
            Integer value = stat.values.get(type == 4 ? RETURN_QUALITY_ADDRESS : type);
            if (type == 4)
                send("ReadRSSI answer", type, READ_RESPONSE, comm, id, value == null ? new int[] { 4 } : new int[] {
                        0, value });
            else if (value == null)
                send("ReadDeviceValue answer", type, READ_RESPONSE, comm, id, 4, 0, 0);
            else
                send("ReadDeviceValue answer", type, READ_RESPONSE, comm, id, 0, value >> 8, value);
        }
        else if (type == 3) {
            send("ImplementCOV answer", type, WRITE_RESPONSE, comm, id, 0);
            if ((p[5] & 0xff) == 3) {
                for (Map.Entry<Integer, Integer> e : stat.values.entrySet())
                    notifyValue(comm, e.getKey(), e.getValue());
            }
        }
        else {
            stat.values.put(type, u2(p, 5));
            send("WriteDeviceValue answer", type, WRITE_RESPONSE, comm, id, 0);
        }
    }

    private static String name(int type) {
        return type == 0 ? "QueriedDeviceIdentify" : type == 1 ? "QueriedHeartbeat" : type == 4 ? "ReadRSSI"
                : "ReadDeviceValue";
    }

    private void notifyValue(int comm, int address, int value) throws IOException {
        send("COVNotification 0x" + Integer.toHexString(address) + " = " + value, address, WRITE_REQUEST, comm,
                nextTransactionId(), value >> 8, value);
    }

    /**
     * Model, firmware, ZigBee firmware, network address (the comm address), IEEE and chip revision,
     * after `at` leading fields (a status of 0).
     */
    private static int[] identity(int comm, Thermostat stat, int at) {
        int[] fields = new int[at + 15];
        fields[at] = stat.model;
        fields[at + 1] = 1;
        fields[at + 2] = FIRMWARE >> 8;
        fields[at + 3] = FIRMWARE;
        fields[at + 5] = comm;
        for (int i = 0; i < 8; i++)
            fields[at + 6 + i] = stat.ieee[i];
        fields[at + 14] = CHIP;
        return fields;
    }

    private int nextTransactionId() {
        return nextTransactionId++ & 0xff;
    }

    /**
     * Writes a frame: start, length (payload + 2), payload, link quality, sum of payload and link
     * quality. Nothing is sent while muted.
     */
    private synchronized void send(String what, int type, int command, int comm, int id, int... fields)
            throws IOException {
        if (muted)
            return;
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(type >> 8);
        payload.write(type);
        payload.write(command);
        payload.write(comm);
        payload.write(id);
        for (int f : fields)
            payload.write(f);
        byte[] p = payload.toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(FROM_GATEWAY);
        frame.write(p.length + 2);
        frame.write(p);
        frame.write(LINK_QUALITY);
        frame.write(sum(p, LINK_QUALITY));
        out.write(frame.toByteArray());
        out.flush();
        log.println("-> " + what + " (comm " + comm + ", id " + id + ")");
    }

    private static int sum(byte[] bytes, int start) {
        int sum = start;
        for (byte b : bytes)
            sum += b & 0xff;
        return sum & 0xff;
    }

    private static int u2(byte[] p, int offset) {
        return (p[offset] & 0xff) << 8 | (p[offset + 1] & 0xff);
    }

    private static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
