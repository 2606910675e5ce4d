/*
 * Forwards ANT+ plugin callbacks to an AntSensorManager as text state reports: cumulative
 * operating time ticks become battery reports, and finished requests become power meter
 * calibration reports. The target is cast differently in each callback, to a SensorConnectHandler
 * whose owner is the manager in onTick and to the manager itself in onStateChanged. The
 * constructor argument must therefore match the callback the listener is registered for. Each tick
 * report is throttled through a last-scan field on the shared manager.
 */
package com.cyratia.share1.ant;

import app.gps.AntSensorManager;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

public final class AntDataListener implements AntPlusLegacyCommonPcc.ICumulativeOperatingTimeReceiver, AntPlusCommonPcc.IRequestFinishedReceiver {
    public final int mode;
    public final int sensor;
    public final Object target;

    public AntDataListener(Object target, int sensor, int mode) {
        this.mode = mode;
        this.target = target;
        this.sensor = sensor;
    }

    // mode 0 reports the heart rate sensor's battery time, any other mode the cadence sensor's
    @Override
    public void onTick(long tick) {
        int which = this.sensor;
        switch (this.mode) {
            case 0:
                SensorConnectHandler connectHandler = (SensorConnectHandler) this.target;
                AntSensorManager mgr = connectHandler.owner;
                // A report goes out only once scanTimeout has passed since the last one. For
                // example, with lastScan 100 and timeout 60, tick 150 is skipped, while tick 160
                // is reported and stored.
                if (tick >= mgr.heartRateLastScan + mgr.scanTimeout) {
                    mgr.heartRateLastScan = tick;
                    // The tick is split as seconds: 7384 gives 2 hours and 184 % 3600 / 60 = 3
                    // minutes, so the text is "2:03".
                    long hours = tick / 3600;
                    long mins = (tick % 3600) / 60;
                    String timestr3 = String.format("%d:%02d", Long.valueOf(hours), Long.valueOf(mins));
                    connectHandler.owner.reportState("ant_hrate", which, "battery", timestr3);
                    return;
                }
                return;
            default:
                long mins2 = tick;
                SensorConnectHandler connectHandler2 = (SensorConnectHandler) this.target;
                AntSensorManager mgr2 = connectHandler2.owner;
                if (mins2 >= mgr2.cadenceLastScan + mgr2.scanTimeout) {
                    mgr2.cadenceLastScan = mins2;
                    long hours2 = mins2 / 3600;
                    long mins3 = (mins2 % 3600) / 60;
                    // Cadence reports add seconds, so 7384 gives "Time: 2:03:04".
                    long secs = mins2 % 60;
                    String timestr4 = String.format("Time: %d:%02d:%02d", Long.valueOf(hours2), Long.valueOf(mins3), Long.valueOf(secs));
                    connectHandler2.owner.reportState("ant_cadence", which, "battery", timestr4);
                    return;
                }
                return;
        }
    }

    @Override
    public void onStateChanged(RequestStatus info) {
        int which = this.sensor;
        String stateText = info.toString();
        // Here the target must be the manager itself, not a connect handler.
        AntSensorManager mgr = (AntSensorManager) this.target;
        mgr.reportState("ant_power", which, "calibration", stateText);
    }
}
