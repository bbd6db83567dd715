/*
 * Groups one model's points keyed by address; the parser fills it through addPoint, and callers
 * then read points by address or all together.
 */
package com.serotonin.viconics.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Thermostat {
    private final int modelNumber;
    private final String model;
    private final Map<Integer, StatPoint> points = new HashMap<Integer, StatPoint>();

    Thermostat(int modelNumber, String model) {
        this.modelNumber = modelNumber;
        this.model = model;
    }

    void addPoint(StatPoint point) {
        // A second point with the same address replaces the first.
        points.put(point.getAddress(), point);
    }

    public int getModelNumber() {
        return modelNumber;
    }

    public String getModel() {
        return model;
    }

    public StatPoint getPoint(int address) {
        return points.get(address);
    }

    public Collection<StatPoint> getPoints() {
        // Returns the map's live values view.
        return points.values();
    }

    public int[] getAddresses() {
        // The order follows HashMap iteration of the key set, not insertion or numeric order.
        Set<Integer> addresses = points.keySet();
        int[] addrs = new int[addresses.size()];
        int i = 0;
        for (Integer address : addresses)
            addrs[i++] = address;
        return addrs;
    }
}
