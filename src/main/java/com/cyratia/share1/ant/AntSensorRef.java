package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;

/**
 * Pairs a {@link SensorConnectHandler} with an index, the power meter's device number; reports the
 * meter's auto zero and battery status.
 */
public final class AntSensorRef implements AntPlusBikePowerPcc.IAutoZeroStatusReceiver, AntPlusBikePowerPcc.IBatteryStatusReceiver {
    public final SensorConnectHandler session;
    public final int index;

    public AntSensorRef(SensorConnectHandler session, int index) {
        this.session = session;
        this.index = index;
    }

    @Override
    public void onAutoZeroStatus(String status) {
        session.owner.reportState("ant_power", index, "state", "auto zero " + status);
    }

    @Override
    public void onBatteryStatus(String status) {
        session.owner.reportState("ant_power", index, "battery", status);
    }
}
