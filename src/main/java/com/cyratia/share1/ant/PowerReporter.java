/*
 * Request-finished receiver for power meter requests that passes each state change to the sensor
 * manager, tagged with the device number and event name given at construction.
 */
package com.cyratia.share1.ant;

import app.gps.AntSensorManager;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusCommonPcc;

public final class PowerReporter implements AntPlusCommonPcc.IRequestFinishedReceiver {
    public final String event;
    public final int deviceNum;
    public final AntSensorManager owner;

    public PowerReporter(final AntSensorManager owner, final int deviceNum, final String event)
    {
        this.deviceNum = deviceNum;
        this.event = event;
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(final RequestStatus stateMessage)
    {
        // The report uses channel "ant_power", with the request status's string form as the
        // detail.
        final String stateString = stateMessage.toString();
        this.owner.reportState("ant_power", this.deviceNum, this.event, stateString);
    }
}
