/*
 * Stand-in for the maker's com.serotonin utility class of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.io.serial;

/**
 * What SerialUtils needs to open a port.
 */
public class SerialParameters {
    private String commPortId;
    private int baudRate;
    private String portOwnerName;

    public String getCommPortId() {
        return commPortId;
    }

    public void setCommPortId(String commPortId) {
        this.commPortId = commPortId;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public String getPortOwnerName() {
        return portOwnerName;
    }

    public void setPortOwnerName(String portOwnerName) {
        this.portOwnerName = portOwnerName;
    }
}
