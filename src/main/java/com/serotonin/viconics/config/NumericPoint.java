/*
 * Configures an analog point scaled linearly between device integers and client doubles, with
 * optional units, limits and precision from 'facets'. The 'scale' attribute "M;A" supplies the
 * multiplier and additive used in both directions, and getClientValue and getTextValue both go
 * through fromDeviceFormat.
 */
package com.serotonin.viconics.config;

import com.serotonin.viconics.ViconicsConfigurationException;

import java.util.Map;

public class NumericPoint extends StatPoint {
    private int multiplier;
    private int additive;
    private String units = "";
    /**
     * NaN marks a limit the facets did not set; precision defaults to 1 and units to empty text.
     */
    private double min = Double.NaN;
    private double max = Double.NaN;
    private int precision = 1;

    @Override
    void configure(Map<String, String> attributes) throws ViconicsConfigurationException {
        super.configure(attributes);

        String str = attributes.remove("scale");
        if (str == null)
            throw new ViconicsConfigurationException("Point missing 'scale' attribute");
        String[] s = str.split(";");
        if (s.length != 2)
            throw new ViconicsConfigurationException("Invalid 'scale' attribute: " + str);
        try {
            multiplier = Integer.parseInt(s[0]);
            additive = Integer.parseInt(s[1]);
        }
        catch (NumberFormatException e) {
            throw new ViconicsConfigurationException("Invalid 'scale' attribute: " + str);
        }

        str = attributes.remove("facets");
        if (str == null)
            throw new ViconicsConfigurationException("Point missing 'facets' attribute");
        // Every facet key is optional, but the attribute itself is required, and an empty one
        // fails because "" splits into a single part with no '='. Numeric parse errors are
        // reported as an invalid facets attribute.
        s = str.split(",");
        for (String s1 : s) {
            String[] s2 = s1.split("=");
            if (s2.length != 2)
                throw new ViconicsConfigurationException("Invalid 'facets' attribute: " + str);
            try {
                if ("units".equals(s2[0]))
                    units = s2[1];
                else if ("min".equals(s2[0]))
                    min = Double.parseDouble(s2[1]);
                else if ("max".equals(s2[0]))
                    max = Double.parseDouble(s2[1]);
                else if ("precision".equals(s2[0]))
                    precision = Integer.parseInt(s2[1]);
                else
                    throw new ViconicsConfigurationException("Invalid 'facets' attribute: " + str);
            }
            catch (NumberFormatException e) {
                throw new ViconicsConfigurationException("Invalid 'facets' attribute: " + str);
            }
        }
    }

    public double fromDeviceFormat(int value) {
        // Reverses the scale: with scale "10;0", device value 215 becomes 21.5, and the cast to
        // double before dividing keeps the fraction.
        return ((double) (value - additive) / multiplier);
    }

    public int toDeviceFormat(double value) {
        // The int cast truncates toward zero, so 21.57 with multiplier 10 gives 215.7 and then
        // 215.
        return (int) (value * multiplier + additive);
    }

    public String getUnits() {
        return units;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public int getPrecision() {
        return precision;
    }

    public boolean isFahrenheit() {
        return "fahrenheit".equals(units);
    }

    @Override
    public Object getClientValue(int value) {
        return fromDeviceFormat(value);
    }

    @Override
    public String getTextValue(int value) {
        double d = fromDeviceFormat(value);
        // Formats with Double.toString rather than the configured precision, and empty units still
        // leave a trailing space.
        return Double.toString(d) + " " + units;
    }
}
