package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import i0.q_2;
import i0.s_2;

import java.math.BigDecimal;
import java.util.Objects;

import app.gps.AntSensorManager;

public final class SensorConnectHandler implements l0.e_2 {
    public final int kind;
    public final AsyncScanController$AsyncScanResultDeviceInfo deviceInfo;
    public final AntSensorManager owner;

    public SensorConnectHandler(final AntSensorManager owner, final AsyncScanController$AsyncScanResultDeviceInfo deviceInfo, final int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.deviceInfo = deviceInfo;
    }

    // Stores the granted sensor and subscribes to its events.
    @Override
    public final void a(final l0.f_2 component, final k0.d_2 code, final k0.b_2 sensorState)
    {
        final AsyncScanController$AsyncScanResultDeviceInfo deviceInfo = this.deviceInfo;
        final k0.d_2 connectionResult = k0.d_2.SUCCESS;
        final AntSensorManager owner = this.owner;
            switch (kind)
            {
                case 1:
                {
                    final s_2 heartRateSensor = (s_2) component;
                    code.toString();
                    owner.getClass();
                    if (code != connectionResult)
                    {
                        owner.heartRateSensor = null;
                        owner.reportState("ant_hrate", deviceInfo.a(), "connect_failed", code.toString());
                    }
                    else
                    {
                        owner.heartRateSensor = heartRateSensor;
                        final String deviceName = heartRateSensor.o.e;
                        final int deviceNum = heartRateSensor.d();
                        Objects.toString(sensorState);
                        owner.reportState("ant_hrate", deviceNum, "connected", sensorState.toString());

                        s_2 sensor = owner.heartRateSensor;
                        q_2 heartRateListener = new DataServiceListener(this, deviceNum);
                        // Plugin services before version 20208 get the listener through an adapter.
                        if (sensor.r < 20208)
                        {
                            final m0.a_2 adapter = new m0.a_2();
                            adapter.b = -1L;
                            adapter.e = -1L;
                            adapter.a = heartRateListener;
                            sensor.E = adapter;
                            sensor.r(202);
                            heartRateListener = sensor.E;
                        }
                        sensor.C = heartRateListener;
                        if (heartRateListener != null)
                            sensor.r(201);
                        else
                            sensor.t(201);

                        sensor = owner.heartRateSensor;
                        final DataServiceListener rrListener = new DataServiceListener(this, deviceNum);
                        if (sensor.r < 20208)
                            androidx.core.widget.c_2.o("s", "subscribeCalculatedRrIntervalEvent requires ANT+ Plugins Service >20208, installed: " + sensor.r);
                        else
                        {
                            sensor.D = rrListener;
                            sensor.r(207);
                        }

                        sensor = owner.heartRateSensor;
                        sensor.z = new AntDataListener(this, deviceNum, 0);
                        sensor.r(204);

                        sensor = owner.heartRateSensor;
                        sensor.A = new n.a_2(1);
                        sensor.r(205);

                        sensor = owner.heartRateSensor;
                        sensor.B = new n.a_2(2);
                        sensor.r(206);
                    }
                    break;
                }

                case 0:
                {
                    final i0.i_2 temperatureSensor = (i0.i_2) component;
                    code.toString();
                    owner.getClass();
                    if (code != connectionResult)
                    {
                        owner.temperatureSensor = null;
                        owner.reportState("ant_temperature", deviceInfo.a(), "connect_failed", code.toString());
                    }
                    else
                    {
                        owner.temperatureSensor = temperatureSensor;
                        final String deviceName = temperatureSensor.o.e;
                        final int deviceNum = temperatureSensor.d();
                        Objects.toString(sensorState);
                        owner.reportState("ant_temperature", deviceNum, "connected", sensorState.toString());

                        final i0.i_2 sensor = owner.temperatureSensor;
                        sensor.E = new AssetHolder(this, deviceNum);
                        sensor.r(201);
                    }
                    break;
                }

                case 2:
                {
                    final i0.g_2 powerSensor = (i0.g_2) component;
                    code.toString();
                    owner.getClass();
                    if (code != connectionResult)
                    {
                        owner.powerSensor = null;
                        owner.reportState("ant_power", deviceInfo.a(), "connect_failed", code.toString());
                    }
                    else
                    {
                        owner.powerSensor = powerSensor;
                        final String deviceName = powerSensor.o.e;
                        final int deviceNum = powerSensor.d();
                        Objects.toString(sensorState);
                        owner.reportState("ant_power", deviceNum, "connected", sensorState.toString());

                        i0.g_2 sensor = owner.powerSensor;
                        sensor.N = new CalibrationNotifier(this, deviceNum);
                        sensor.r(211);

                        sensor = owner.powerSensor;
                        sensor.O = new CalibrationNotifier(this, deviceNum);
                        sensor.r(212);

                        sensor = owner.powerSensor;
                        final BigDecimal wheelCircumference = owner.wheelCircumference;
                        final TrackElevation distanceListener = new TrackElevation();
                        distanceListener.handler = this;
                        distanceListener.wheelCircumference = wheelCircumference;
                        sensor.Q = distanceListener;
                        sensor.r(214);

                        sensor = owner.powerSensor;
                        sensor.R = new StravaUploader(this, wheelCircumference, deviceNum);
                        sensor.r(215);

                        sensor = owner.powerSensor;
                        sensor.P = new n.a_2(7);
                        sensor.r(213);

                        sensor = owner.powerSensor;
                        sensor.F = new CalibrationNotifier(this, deviceNum);
                        sensor.r(203);

                        sensor = owner.powerSensor;
                        sensor.G = new n.a_2(8);
                        sensor.r(206);

                        sensor = owner.powerSensor;
                        sensor.E = new n.a_2(9);
                        sensor.r(202);

                        sensor = owner.powerSensor;
                        sensor.H = new n.a_2(10);
                        sensor.r(207);

                        sensor = owner.powerSensor;
                        sensor.I = new n.a_2(3);
                        sensor.r(208);

                        // The next three events share a subscription with a second receiver.
                        sensor = owner.powerSensor;
                        final CalibrationNotifier notifier = new CalibrationNotifier(this);
                        if (sensor.K == null && sensor.J == null)
                            sensor.r(209);
                        sensor.J = notifier;

                        sensor = owner.powerSensor;
                        final AntSensorRef sensorRef = new AntSensorRef(this, deviceNum);
                        if (sensor.M == null && sensor.L == null)
                            sensor.r(210);
                        sensor.L = sensorRef;

                        sensor = owner.powerSensor;
                        final n.a_2 receiver = new n.a_2(4);
                        if (sensor.T == null && sensor.S == null)
                            sensor.r(217);
                        sensor.S = receiver;

                        sensor = owner.powerSensor;
                        sensor.D = new AntSensorRef(this, deviceNum);
                        sensor.r(102);

                        sensor = owner.powerSensor;
                        sensor.B = new n.a_2(5);
                        sensor.r(100);

                        sensor = owner.powerSensor;
                        sensor.C = new n.a_2(6);
                        sensor.r(101);
                    }
                    break;
                }

                default:
                {
                    final i0.a_2 cadenceSensor = (i0.a_2) component;
                    code.toString();
                    owner.getClass();
                    if (code != connectionResult)
                    {
                        owner.cadenceSensor = null;
                        owner.reportState("ant_cadence", deviceInfo.a(), "connect_failed", code.toString());
                    }
                    else
                    {
                        owner.cadenceSensor = cadenceSensor;
                        final String deviceName = cadenceSensor.o.e;
                        final int deviceNum = cadenceSensor.d();
                        Objects.toString(sensorState);
                        owner.reportState("ant_cadence", deviceNum, "connected", sensorState.toString());

                        i0.a_2 sensor = owner.cadenceSensor;
                        sensor.E = new AssetHolder(this, deviceNum);
                        sensor.r(301);

                        sensor = owner.cadenceSensor;
                        sensor.z = new AntDataListener(this, deviceNum, 1);
                        sensor.r(204);
                    }
                    break;
                }
            }
    }
}
