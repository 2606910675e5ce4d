// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pcc;

import android.os.SystemClock;

import app.ant.environment.EventListener;
import app.ant.environment.TemperatureDataState;
import app.ant.environment.TemperatureListener;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;
import com.dsi.ant.plugins.internal.compatibility.LegacyHeartRateCompat;

/**
 * A heart rate monitor: C gets the heart rate (event 201), D the RR intervals (207), E adapts C for
 * old plugin services (202), A and B the device's identity (205, 206).
 */
public class AntPlusHeartRatePcc extends AntPlusLegacyCommonPcc {
    public IManufacturerAndSerialReceiver A;
    public IVersionAndModelReceiver B;
    public EventListener C;
    public TemperatureListener D;
    public LegacyHeartRateCompat E;
    public long beatCount;

    public void receiveHeartRate(int heartRate) {
        beatCount++;
        if (subscribed(201) && C != null) C.onEventReceived(SystemClock.elapsedRealtime(), EventFlag.decode(0), heartRate, beatCount, TemperatureDataState.LIVE_DATA);
    }
}
