/*
 * Checked exception for a request that reached the device but came back with a non-success status.
 * The numeric status is kept as errorCode and also turned into readable text for the message.
 */
package com.serotonin.viconics;

import com.serotonin.viconics.io.ViconicsIncomingResponse;
import com.serotonin.viconics.io.ViconicsOutgoingRequest;

public class RequestFailureException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Indexed directly by status code: 0 is "Success" and 9 is the last entry.
     */
    private static final String[] ERROR_MESSAGES = { //
    "Success", //
            "Network parameters not set", //
            "Message type not supported", //
            "Out of memory", //
            "Parameters out of range", //
            "Invalid comm. address", //
            "Invalid command type", //
            "Thermostat not identified", //
            "Thermostat not added to network", //
            "Unknown error" //
    };

    private final int errorCode;

    public RequestFailureException(ViconicsOutgoingRequest req, ViconicsIncomingResponse res) {
        super("Request " + req.getClass() + " failed with error " + res.getStatus() + " '"
                + getErrorMessage(res.getStatus()));
        this.errorCode = res.getStatus();
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Codes below 0 or above 9 fall into the catch and yield a text with the raw number instead of
     * an exception.
     */
    public static String getErrorMessage(int errorCode) {
        try {
            return ERROR_MESSAGES[errorCode];
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return "(array index out of bounds: " + errorCode + "')";
        }
    }
}
