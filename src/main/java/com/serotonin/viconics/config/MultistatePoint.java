/*
 * Configures an enumerated point whose device value passes through unchanged and is shown with a
 * label list taken from the 'facets' attribute. Any 'scale' attribute is removed and ignored so
 * that it is not reported as unknown.
 */
package com.serotonin.viconics.config;

import com.serotonin.viconics.ViconicsConfigurationException;

import java.util.Map;

public class MultistatePoint extends StatPoint {
    private String[] labels;

    @Override
    void configure(Map<String, String> attributes) throws ViconicsConfigurationException {
        super.configure(attributes);

        attributes.remove("scale");
        String str = attributes.remove("facets");
        if (str == null)
            throw new ViconicsConfigurationException("Point missing 'facets' attribute");

        // Labels are split on ';' and indexed by device value, so with "a;b;c" the value 2 shows
        // "c", while 5 or -1 fall back to the number itself.
        labels = str.split(";");
    }

    public int fromDeviceFormat(int value) {
        return value;
    }

    public int toDeviceFormat(int value) {
        return value;
    }

    public String[] getLabels() {
        return labels;
    }

    @Override
    public Object getClientValue(int value) {
        return fromDeviceFormat(value);
    }

    @Override
    public String getTextValue(int value) {
        int clientValue = fromDeviceFormat(value);
        try {
            return labels[clientValue];
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return Integer.toString(clientValue);
        }
    }
}
