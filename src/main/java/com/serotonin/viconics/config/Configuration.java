/*
 * Holds the parsed thermostat models and looks one up by model number, scanning the list in order
 * and returning the first match, or null when none matches.
 */
package com.serotonin.viconics.config;

import java.util.List;

public class Configuration {
    private final List<Thermostat> thermostats;

    public Configuration(List<Thermostat> thermostats) {
        this.thermostats = thermostats;
    }

    public Thermostat getThermostatForModelNumber(int modelNumber) {
        for (Thermostat tstat : thermostats) {
            if (tstat.getModelNumber() == modelNumber)
                return tstat;
        }
        return null;
    }
}
