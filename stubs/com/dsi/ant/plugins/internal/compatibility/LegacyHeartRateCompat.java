// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.internal.compatibility;

import app.ant.environment.EventListener;
import app.ant.environment.TemperatureDataState;

import java.util.EnumSet;

/** Passes the heart rate of plugin services older than 20208 on to the receiver a. */
public class LegacyHeartRateCompat implements EventListener {
    public EventListener a;
    public long b;
    public long e;

    @Override
    public void onEventReceived(long timestamp, EnumSet flags, int heartRate, long beatCount, TemperatureDataState dataState) {
        b = beatCount;
        e = timestamp;
        if (a != null) a.onEventReceived(timestamp, flags, heartRate, beatCount, dataState);
    }
}
