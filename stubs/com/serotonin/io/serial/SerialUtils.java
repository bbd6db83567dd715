/*
 * Stand-in for the maker's com.serotonin utility class of the same name, which no registry
 * serves: only the members that this project calls, handing on to gnu.io.
 */
package com.serotonin.io.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

public class SerialUtils {
    private static final int OPEN_TIMEOUT = 2000;
    private static final int READ_TIMEOUT = 500;

    private SerialUtils() {
        // static only
    }

    /**
     * Opens the port by name with 8 data bits, 1 stop bit and no parity at the baud rate. A read
     * that gets no byte returns 0 after half a second.
     */
    public static SerialPort openSerialPort(SerialParameters params) throws NoSuchPortException,
            PortInUseException, UnsupportedCommOperationException {
        CommPortIdentifier id = CommPortIdentifier.getPortIdentifier(params.getCommPortId());
        SerialPort port = (SerialPort) id.open(params.getPortOwnerName(), OPEN_TIMEOUT);
        try {
            port.setSerialPortParams(params.getBaudRate(), SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);
            // gnu.io closes a port only once no read is going on, so a read waits no longer than this.
            port.enableReceiveTimeout(READ_TIMEOUT);
        }
        catch (UnsupportedCommOperationException e) {
            port.close();
            throw e;
        }
        return port;
    }

    public static void close(SerialPort port) {
        if (port != null)
            port.close();
    }
}
