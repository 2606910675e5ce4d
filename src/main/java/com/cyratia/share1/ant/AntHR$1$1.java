/*
 * Heart-rate event listener made for one sensor; it keeps the access result receiver as its
 * parent, along with the device number it serves.
 */
package com.cyratia.share1.ant;

import app.ant.environment.EventListener;
import app.ant.environment.TemperatureDataState;

import java.util.EnumSet;

class AntHR$1$1 implements EventListener {
    AntHR$1 parent;
    int deviceNum;

    @Override
    public final void onEventReceived(final long lastBeatTimestamp, final EnumSet slow, final int hr, final long beatCount, final TemperatureDataState instantSpeed_ms)
    {
        parent.getClass();
        throw null;
    }
}
