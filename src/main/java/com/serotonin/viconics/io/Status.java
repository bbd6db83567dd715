/*
 * Status codes carried in the one-byte status of responses; only SUCCESS (0) makes isSuccessful
 * true.
 */
package com.serotonin.viconics.io;

public interface Status {
    int SUCCESS = 0;
    int NETWORK_PARAMETERS_NOT_SET = 1;
    int MESSAGE_TYPE_NOT_SUPPORTED = 2;
    int OUT_OF_MEMORY = 3;

    int PARAMETERS_OUT_OF_RANGE = 4;

    int INVALID_COMM_ADDRESS = 5;

    int INVALID_COMMAND_TYPE = 6;

    int TSTAT_NOT_IDENTIFIED = 7;

    int TSTAT_NOT_ADDED_TO_NETWORK = 8;

    int UNKNOWN = 9;
}
