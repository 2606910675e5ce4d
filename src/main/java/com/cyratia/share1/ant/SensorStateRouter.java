package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import java.util.ArrayList;
import java.util.Objects;

import app.gps.AntSensorManager;
import app.plugin.p;

public final class SensorStateRouter implements p, l0.d_2 {
    public final int kind;
    public final AntSensorManager owner;

    public SensorStateRouter(final AntSensorManager owner, final int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    // The search of the given kind has stopped.
    @Override
    public void a(final k0.d_2 connectionResult)
    {
        final AntSensorManager owner = this.owner;
            switch (kind)
            {
                case 0:
                    connectionResult.toString();
                    owner.getClass();
                    owner.reportState("ant_temperature", 0, "stopped", connectionResult.toString());
                    owner.temperatureChannel = null;
                break;

                case 1:
                    connectionResult.toString();
                    owner.getClass();
                    owner.reportState("ant_hrate", 0, "stopped", connectionResult.toString());
                    owner.heartRateChannel = null;
                break;

                default:
                    connectionResult.toString();
                    owner.getClass();
                    owner.reportState("ant_power", 0, "stopped", connectionResult.toString());
                    owner.powerChannel = null;
                break;
            }
    }

    // A device was found; it is added once per device number.
    @Override
    public void c(final AsyncScanController$AsyncScanResultDeviceInfo deviceInfo)
    {
        final AntSensorManager owner = this.owner;
        final int deviceNum = deviceInfo.a();
        final String deviceName = deviceInfo.c.e;
        boolean found = false;

            switch (kind)
            {
                case 0:
                    for (final AsyncScanController$AsyncScanResultDeviceInfo current : (ArrayList<AsyncScanController$AsyncScanResultDeviceInfo>) owner.temperatureDevices)
                    {
                        if (current.a() == deviceNum)
                            found = true;
                    }

                    if (!found)
                    {
                        owner.temperatureDevices.add(deviceInfo);
                        owner.reportState("ant_temperature", deviceNum, "device", "");
                    }
                break;

                case 1:
                    for (final AsyncScanController$AsyncScanResultDeviceInfo current : (ArrayList<AsyncScanController$AsyncScanResultDeviceInfo>) owner.heartRateDevices)
                    {
                        if (current.a() == deviceNum)
                            found = true;
                    }

                    if (!found)
                    {
                        owner.heartRateDevices.add(deviceInfo);
                        owner.reportState("ant_hrate", deviceNum, "device", "");
                    }
                break;

                default:
                    for (final AsyncScanController$AsyncScanResultDeviceInfo current : (ArrayList<AsyncScanController$AsyncScanResultDeviceInfo>) owner.powerDevices)
                    {
                        if (current.a() == deviceNum)
                            found = true;
                    }

                    if (!found)
                    {
                        owner.powerDevices.add(deviceInfo);
                        owner.reportState("ant_power", deviceNum, "device", "");
                    }
                break;
            }
    }

    // The state of a connected device has changed; a dead device is released.
    @Override
    public void b(final k0.b_2 sensorState)
    {
        final AntSensorManager owner = this.owner;
        switch (kind)
        {
            case 4:
                {
                int deviceNum = owner.temperatureSensor.d();
                Objects.toString(sensorState);
                if (sensorState == k0.b_2.DEAD)
                {
                    if (owner.temperatureSensor != null)
                        owner.temperatureSensor.k();

                    owner.temperatureSensor = null;
                }
                owner.reportState("ant_temperature", deviceNum, "state", sensorState.toString());
                break;
                }

            case 5:
                {
                int deviceNum = owner.heartRateSensor.d();
                Objects.toString(sensorState);
                if (sensorState == k0.b_2.DEAD)
                {
                    if (owner.heartRateSensor != null)
                        owner.heartRateSensor.k();

                    owner.heartRateSensor = null;
                }
                owner.reportState("ant_hrate", deviceNum, "state", sensorState.toString());
                break;
                }

            case 6:
                {
                final int deviceNum = owner.powerSensor.d();
                Objects.toString(sensorState);
                if (sensorState == k0.b_2.DEAD)
                {
                    if (owner.powerSensor != null)
                        owner.powerSensor.k();

                    owner.powerSensor = null;
                }
                owner.reportState("ant_power", deviceNum, "state", sensorState.toString());
                break;
                }

            default:
                {
                final int deviceNum = owner.cadenceSensor.d();
                Objects.toString(sensorState);
                if (sensorState == k0.b_2.DEAD)
                {
                    if (owner.cadenceSensor != null)
                        owner.cadenceSensor.k();

                    owner.cadenceSensor = null;
                }
                owner.reportState("ant_cadence", deviceNum, "state", sensorState.toString());
                break;
                }
        }
    }
}
