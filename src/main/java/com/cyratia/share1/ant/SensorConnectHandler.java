/*
 * Finishes the connection of one scanned ANT+ device once its plugin access request returns, using
 * the kind given at construction to pick the sensor type. On success the granted plugin is stored
 * in the matching field of the sensor manager, reported as connected, and given a set of
 * receivers, most of which hold this handler and the device number. On failure the manager field
 * is cleared and the failure code is reported against the scanned device number. Readings from
 * those receivers come back into this object's callbacks, which write into the manager's data
 * service. All reports go through the manager's reportState with a type channel, device number,
 * event and detail.
 */
package com.cyratia.share1.ant;

import app.ant.environment.EventListener;
import app.ant.environment.TemperatureSensorCallback;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;
import com.dsi.ant.plugins.internal.compatibility.LegacyHeartRateCompat;

import java.math.BigDecimal;
import java.util.Objects;

import app.gps.AntSensorManager;

import com.cyratia.service.DataService;

public final class SensorConnectHandler implements AntPluginPcc.IPluginAccessResultReceiver, AntPlusBikeCadencePcc.ICalculatedCadenceReceiver,
        AntPlusBikePowerPcc.ICalculatedWheelSpeedReceiver, AntPlusBikePowerPcc.ICalculatedWheelDistanceReceiver {
    /**
     * Picks the branch in onResultReceived: 1 is heart rate, 0 temperature, 2 power, and every
     * other value cadence.
     */
    public final int kind;
    /**
     * Consulted only on failure, for the device number to report, since no granted sensor exists
     * then.
     */
    public final AsyncScanController$AsyncScanResultDeviceInfo deviceInfo;
    /**
     * Manager whose sensor fields, data service and wheel circumference this handler reads and
     * writes.
     */
    public final AntSensorManager owner;

    public SensorConnectHandler(final AntSensorManager owner, final AsyncScanController$AsyncScanResultDeviceInfo deviceInfo, final int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.deviceInfo = deviceInfo;
    }

    // readings that the sensor's receivers pass on: the cadence sensor's cadence, the power meter's wheel speed and distance
    @Override
    public void onCalculatedCadence(BigDecimal rpm)
    {
        // The BigDecimal is narrowed to float before it reaches the data service.
        owner.service.addCadence(rpm.floatValue());
    }

    @Override
    public void onCalculatedWheelSpeed(BigDecimal metresPerSecond)
    {
        // Only the latest speed is kept; onCalculatedWheelDistance passes it on with each distance
        // reading.
        owner.service.sensorSpeed = metresPerSecond.floatValue();
    }

    // the wheel distance moves the indoor position, unless a fixed indoor speed is set
    @Override
    public void onCalculatedWheelDistance(BigDecimal metres)
    {
        final DataService ds = owner.service;
        // Only an exact zero lets readings through: with indoorSpeed 0, a 2.1 metre reading while
        // sensorSpeed is 5.0 calls updateIndoorLocation(2.1, 5.0); any other indoorSpeed drops the
        // reading.
        if (ds.indoorSpeed == 0)
            ds.updateIndoorLocation(metres.floatValue(), ds.sensorSpeed);
    }

    // Stores the granted sensor and subscribes to its events.
    @Override
    public final void onResultReceived(final AntPluginPcc component, final RequestAccessResult code, final DeviceState sensorState)
    {
        final AsyncScanController$AsyncScanResultDeviceInfo deviceInfo = this.deviceInfo;
        // Every branch tests the code by identity against SUCCESS, which is exact for enum
        // constants; any other code counts as a failure.
        final RequestAccessResult connectionResult = RequestAccessResult.SUCCESS;
        final AntSensorManager owner = this.owner;
            // A kind of 3, which SensorStateRouter uses for cadence scans, also lands in the
            // default cadence branch here.
            switch (kind)
            {
                case 1:
                {
                    // The cast comes before the result check, so the component must be a
                    // heart-rate plugin or null even when access failed; every branch casts the
                    // same way.
                    final AntPlusHeartRatePcc heartRateSensor = (AntPlusHeartRatePcc) component;
                    code.toString();
                    owner.getClass();
                    if (code != connectionResult)
                    {
                        // No granted sensor exists on failure, so the device number comes from the
                        // scanned info.
                        owner.heartRateSensor = null;
                        owner.reportState("ant_hrate", deviceInfo.getAntDeviceNumber(), "connect_failed", code.toString());
                    }
                    else
                    {
                        // The sensor goes onto the manager before any receiver is attached, and
                        // each later step reads it back from that field.
                        owner.heartRateSensor = heartRateSensor;
                        final String deviceName = heartRateSensor.o.e;
                        final int deviceNum = heartRateSensor.getDeviceNumber();
                        Objects.toString(sensorState);
                        // On success sensorState must be non-null, because toString is called on
                        // it directly.
                        owner.reportState("ant_hrate", deviceNum, "connected", sensorState.toString());

                        AntPlusHeartRatePcc sensor = owner.heartRateSensor;
                        EventListener heartRateListener = new DataServiceListener(this, deviceNum);
                        // Plugin services before version 20208 get the listener through an adapter.
                        if (sensor.r < 20208)
                        {
                            // The adapter wraps the listener with its b and e fields at -1; after
                            // r(202), whatever sensor.E holds replaces heartRateListener, so that
                            // value goes into C.
                            final LegacyHeartRateCompat adapter = new LegacyHeartRateCompat();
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
                        // Below 20208 only a warning with the installed version is logged, and
                        // rrListener is not stored on the sensor.
                        if (sensor.r < 20208)
                            androidx.core.widget.AppHelper.logWarning("s", "subscribeCalculatedRrIntervalEvent requires ANT+ Plugins Service >20208, installed: " + sensor.r);
                        else
                        {
                            sensor.D = rrListener;
                            sensor.r(207);
                        }

                        sensor = owner.heartRateSensor;
                        // AntDataListener gets 0 here and 1 in the cadence branch; both go into
                        // field z, followed by r(204).
                        sensor.z = new AntDataListener(this, deviceNum, 0);
                        sensor.r(204);

                        sensor = owner.heartRateSensor;
                        // The IgnoredEventReceiver numbers are distinct across the file: 1 and 2
                        // here, and 3 to 10 on the power meter.
                        sensor.A = new n.IgnoredEventReceiver(1);
                        sensor.r(205);

                        sensor = owner.heartRateSensor;
                        sensor.B = new n.IgnoredEventReceiver(2);
                        sensor.r(206);
                    }
                    break;
                }

                case 0:
                {
                    // Same pattern as heart rate, but the temperature sensor gets only one
                    // receiver.
                    final TemperatureSensorCallback temperatureSensor = (TemperatureSensorCallback) component;
                    code.toString();
                    owner.getClass();
                    if (code != connectionResult)
                    {
                        owner.temperatureSensor = null;
                        owner.reportState("ant_temperature", deviceInfo.getAntDeviceNumber(), "connect_failed", code.toString());
                    }
                    else
                    {
                        owner.temperatureSensor = temperatureSensor;
                        final String deviceName = temperatureSensor.o.e;
                        final int deviceNum = temperatureSensor.getDeviceNumber();
                        Objects.toString(sensorState);
                        owner.reportState("ant_temperature", deviceNum, "connected", sensorState.toString());

                        final TemperatureSensorCallback sensor = owner.temperatureSensor;
                        // The AssetHolder keeps this handler as its target; the device number is
                        // not stored.
                        sensor.environmentDevice = new AssetHolder(this, deviceNum);
                        sensor.r(201);
                    }
                    break;
                }

                case 2:
                {
                    final AntPlusBikePowerPcc powerSensor = (AntPlusBikePowerPcc) component;
                    code.toString();
                    owner.getClass();
                    if (code != connectionResult)
                    {
                        owner.powerSensor = null;
                        owner.reportState("ant_power", deviceInfo.getAntDeviceNumber(), "connect_failed", code.toString());
                    }
                    else
                    {
                        owner.powerSensor = powerSensor;
                        final String deviceName = powerSensor.o.e;
                        final int deviceNum = powerSensor.getDeviceNumber();
                        Objects.toString(sensorState);
                        owner.reportState("ant_power", deviceNum, "connected", sensorState.toString());

                        AntPlusBikePowerPcc sensor = owner.powerSensor;
                        sensor.N = new CalibrationNotifier(this, deviceNum);
                        sensor.r(211);

                        sensor = owner.powerSensor;
                        sensor.O = new CalibrationNotifier(this, deviceNum);
                        sensor.r(212);

                        sensor = owner.powerSensor;
                        // The circumference is read once and shared by the distance listener and
                        // StravaUploader; since BigDecimal is immutable and only the reference is
                        // handed over, a later reassignment of the manager's field does not reach
                        // them.
                        final BigDecimal wheelCircumference = owner.wheelCircumference;
                        final TrackElevation distanceListener = new TrackElevation();
                        // The distance listener is filled through fields, with this handler as its
                        // handler, just as the other receivers take it as a constructor argument.
                        distanceListener.handler = this;
                        distanceListener.wheelCircumference = wheelCircumference;
                        sensor.Q = distanceListener;
                        sensor.r(214);

                        sensor = owner.powerSensor;
                        sensor.R = new StravaUploader(this, wheelCircumference, deviceNum);
                        sensor.r(215);

                        sensor = owner.powerSensor;
                        sensor.P = new n.IgnoredEventReceiver(7);
                        sensor.r(213);

                        sensor = owner.powerSensor;
                        sensor.F = new CalibrationNotifier(this, deviceNum);
                        sensor.r(203);

                        sensor = owner.powerSensor;
                        sensor.G = new n.IgnoredEventReceiver(8);
                        sensor.r(206);

                        sensor = owner.powerSensor;
                        sensor.E = new n.IgnoredEventReceiver(9);
                        sensor.r(202);

                        sensor = owner.powerSensor;
                        sensor.H = new n.IgnoredEventReceiver(10);
                        sensor.r(207);

                        sensor = owner.powerSensor;
                        sensor.I = new n.IgnoredEventReceiver(3);
                        sensor.r(208);

                        // The next three events share a subscription with a second receiver.
                        sensor = owner.powerSensor;
                        final CalibrationNotifier notifier = new CalibrationNotifier(this);
                        // r(209) runs only while J and K are both null: on a fresh sensor it runs
                        // once, and if K was already set, J is just replaced with no further r
                        // call.
                        if (sensor.K == null && sensor.J == null)
                            sensor.r(209);
                        sensor.J = notifier;

                        sensor = owner.powerSensor;
                        final AntSensorRef sensorRef = new AntSensorRef(this, deviceNum);
                        // L with M (r(210)) and S with T (r(217)) follow the same rule.
                        if (sensor.M == null && sensor.L == null)
                            sensor.r(210);
                        sensor.L = sensorRef;

                        sensor = owner.powerSensor;
                        final n.IgnoredEventReceiver receiver = new n.IgnoredEventReceiver(4);
                        if (sensor.T == null && sensor.S == null)
                            sensor.r(217);
                        sensor.S = receiver;

                        sensor = owner.powerSensor;
                        sensor.D = new AntSensorRef(this, deviceNum);
                        sensor.r(102);

                        sensor = owner.powerSensor;
                        sensor.B = new n.IgnoredEventReceiver(5);
                        sensor.r(100);

                        sensor = owner.powerSensor;
                        sensor.C = new n.IgnoredEventReceiver(6);
                        sensor.r(101);
                    }
                    break;
                }

                default:
                {
                    // Reached for every kind other than 0, 1 and 2, so any such handler must be
                    // given a cadence plugin.
                    final AntPlusBikeCadencePcc cadenceSensor = (AntPlusBikeCadencePcc) component;
                    code.toString();
                    owner.getClass();
                    if (code != connectionResult)
                    {
                        owner.cadenceSensor = null;
                        owner.reportState("ant_cadence", deviceInfo.getAntDeviceNumber(), "connect_failed", code.toString());
                    }
                    else
                    {
                        owner.cadenceSensor = cadenceSensor;
                        final String deviceName = cadenceSensor.o.e;
                        final int deviceNum = cadenceSensor.getDeviceNumber();
                        Objects.toString(sensorState);
                        owner.reportState("ant_cadence", deviceNum, "connected", sensorState.toString());

                        AntPlusBikeCadencePcc sensor = owner.cadenceSensor;
                        // The AssetHolder targets this handler, so any cadence passed to its
                        // onCalculatedCadence reaches onCalculatedCadence here.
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
