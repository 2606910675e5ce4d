package com.cyratia.share1.ant;

import app.gps.AntSensorManager;

public final class PowerReporter implements l0.h_2 {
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
    public final void a(final k0.e_2 stateMessage)
    {
        final String stateString = stateMessage.toString();
        this.owner.reportState("ant_power", this.deviceNum, this.event, stateString);
    }
}
