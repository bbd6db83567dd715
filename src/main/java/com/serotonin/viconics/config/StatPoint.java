/*
 * Base for thermostat points, holding the name, hex address, writability and watch-list flag, and
 * building the matching subclass from an XML attribute map. The factory reads 'type', creates the
 * subclass and lets its configure chain consume the keys it understands, then rejects the point if
 * any key remains. Subclasses call super.configure first and remove each key they accept.
 */
package com.serotonin.viconics.config;

import com.serotonin.util.StringUtils;
import com.serotonin.viconics.ViconicsConfigurationException;

import java.util.Map;

public abstract class StatPoint {
    public static String addressToString(int address) {
        // Renders the address in lowercase hexadecimal after "0x", passing the digits to
        // StringUtils.pad with '0' and width 4; an address of 26 gives the digits "1a".
        return "0x" + StringUtils.pad(Integer.toString(address, 16), '0', 4);
    }

    static StatPoint createFromAttributes(Map<String, String> attributes) throws ViconicsConfigurationException {
        String str = attributes.remove("type");
        if (str == null)
            throw new ViconicsConfigurationException("Point missing 'type' attribute");
        // The type is two space-separated words: the first picks the subclass, and the second is
        // "Writable" or "Point", as in "Numeric Writable".
        String[] s = str.split(" ");

        StatPoint point;
        if (s[0].equals("Numeric"))
            point = new NumericPoint();
        else if (s[0].equals("Boolean"))
            point = new BinaryPoint();
        else if (s[0].equals("Enum"))
            point = new MultistatePoint();
        else
            throw new ViconicsConfigurationException("Unknown type: " + str);

        if (s[1].equals("Writable"))
            point.setWritable(true);
        else if (s[1].equals("Point"))
            point.setWritable(false);
        else
            throw new ViconicsConfigurationException("Unknown type: " + str);

        point.configure(attributes);

        // Leftover keys are attributes that no configure step recognized; only the first in the
        // map's iteration order is reported.
        if (!attributes.isEmpty()) {
            String key = null;
            for (String attrKey : attributes.keySet()) {
                key = attrKey;
                break;
            }
            throw new ViconicsConfigurationException("Point " + point + " with unknown attribute: " + key + "=" + attributes.get(key));
        }

        return point;
    }

    private String name;
    private boolean writable;
    private int address;
    private boolean watchlist;

    public String getName() {
        return name;
    }

    public boolean isWritable() {
        return writable;
    }

    void setWritable(boolean writable) {
        this.writable = writable;
    }

    public int getAddress() {
        return address;
    }

    public boolean isWatchlist() {
        return watchlist;
    }

    public String getAddressString() {
        return addressToString(address);
    }

    void configure(Map<String, String> attributes) throws ViconicsConfigurationException {
        name = attributes.remove("name");
        if (name == null)
            throw new ViconicsConfigurationException("Point missing 'name' attribute");

        String str = attributes.remove("address");
        if (str == null)
            throw new ViconicsConfigurationException("Point missing 'address' attribute");
        try {
            // The address is hexadecimal text, so "1A" yields 26.
            address = Integer.parseInt(str, 16);
        }
        catch (NumberFormatException e) {
            throw new ViconicsConfigurationException("Point with invalid 'address' attribute: " + str);
        }

        // An absent watchList gives false, and stateText is removed and discarded so it never
        // counts as unknown.
        watchlist = "true".equalsIgnoreCase(attributes.remove("watchList"));
        attributes.remove("stateText");
    }

    public abstract Object getClientValue(int value);

    public abstract String getTextValue(int value);
}
