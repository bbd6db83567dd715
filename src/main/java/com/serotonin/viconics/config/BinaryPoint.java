/*
 * Configures and converts an on/off thermostat point whose device integer is offset by a fixed
 * shift taken from the 'scale' attribute, with display text for each state taken from 'facets'.
 * configure must run first, through StatPoint's factory, because the conversion and text methods
 * read the fields it fills.
 */
package com.serotonin.viconics.config;

import com.serotonin.viconics.ViconicsConfigurationException;

import java.util.Map;

public class BinaryPoint extends StatPoint {
    private int shift;
    private String falseText;
    private String trueText;

    @Override
    void configure(Map<String, String> attributes) throws ViconicsConfigurationException {
        super.configure(attributes);

        // The scale must read "1;N": the first part is fixed at 1 and N becomes the shift, so
        // "1;0" gives shift 0.
        String str = attributes.remove("scale");
        if (str == null)
            throw new ViconicsConfigurationException("Point missing 'scale' attribute");
        String[] s = str.split(";");
        if (s.length != 2)
            throw new ViconicsConfigurationException("Invalid 'scale' attribute: " + str);
        if (!"1".equals(s[0]))
            throw new ViconicsConfigurationException("Invalid 'scale' attribute: " + str);
        try {
            shift = Integer.parseInt(s[1]);
        }
        catch (NumberFormatException e) {
            throw new ViconicsConfigurationException("Invalid 'scale' attribute: " + str);
        }

        str = attributes.remove("facets");
        if (str == null)
            throw new ViconicsConfigurationException("Point missing 'facets' attribute");
        // Facets are comma-separated key=value pairs, and only falseText and trueText are
        // accepted; a value containing '=' fails the two-part check.
        s = str.split(",");
        for (String s1 : s) {
            String[] s2 = s1.split("=");
            if (s2.length != 2)
                throw new ViconicsConfigurationException("Invalid 'facets' attribute: " + str);
            if ("falseText".equals(s2[0]))
                falseText = s2[1];
            else if ("trueText".equals(s2[0]))
                trueText = s2[1];
            else
                throw new ViconicsConfigurationException("Invalid 'facets' attribute: " + str);
        }
        // Both texts are required, so facets naming only one state are rejected.
        if (falseText == null || trueText == null)
            throw new ViconicsConfigurationException("Invalid 'facets' attribute: " + str);
    }

    public boolean fromDeviceFormat(int value) {
        // Any value other than the shift counts as true: with shift 0, the value 0 gives false
        // while 1 or 2 give true.
        return value - shift != 0;
    }

    public int toDeviceFormat(boolean value) {
        return (value ? 1 : 0) + shift;
    }

    public String getFalseText() {
        return falseText;
    }

    public String getTrueText() {
        return trueText;
    }

    public String getText(boolean b) {
        return b ? trueText : falseText;
    }

    @Override
    public Object getClientValue(int value) {
        return fromDeviceFormat(value);
    }

    @Override
    public String getTextValue(int value) {
        return getText(fromDeviceFormat(value));
    }
}
