/*
 * Event callbacks that ViconicsNetworkImpl calls directly, in its own thread, on every registered
 * listener when devices, points, network status, exceptions or duplicate comm addresses occur.
 */
package com.serotonin.viconics;

import com.serotonin.viconics.config.StatPoint;

public interface ViconicsNetworkListener {
    public void viconicsDeviceAdded(ViconicsDevice d);

    public void viconicsDeviceStatus(ViconicsDevice d, boolean online);

    public void viconicsDeviceRemoved(ViconicsDevice d);

    public void viconicsNetworkStatus(boolean online);

    public void viconicsReceivedException(Exception e);

    public void viconicsDevicePointUpdated(ViconicsDevice d, StatPoint point, int deviceValue, long time);

    public void viconicsDuplicateCommAddressDetected(int commAddress);
}
