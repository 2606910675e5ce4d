/*
 * Routes scan results and device state changes for one sensor type of the sensor manager, the type
 * chosen by kind. Scan callbacks read kind 0 as temperature, 1 as heart rate, 3 as cadence and
 * anything else as power. State callbacks read 4 as temperature, 5 as heart rate, 6 as power and
 * anything else as cadence, so the kind must match the role a router is registered for. A stopped
 * search clears the manager's scan channel, each newly found device is appended once to the
 * manager's list for its type, and a dead device is closed and cleared from the manager. Every
 * outcome goes to reportState under the type's channel name.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import java.util.ArrayList;
import java.util.Objects;

import app.gps.AntSensorManager;

public final class SensorStateRouter implements AsyncScanController.IAsyncScanResultReceiver, AntPluginPcc.IDeviceStateChangeReceiver {
    public final int kind;
    public final AntSensorManager owner;

    public SensorStateRouter(final AntSensorManager owner, final int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    // The search of the given kind has stopped.
    @Override
    public void onSearchStopped(final RequestAccessResult connectionResult)
    {
        // Stopped searches report device number 0, since no single device is meant, and then null
        // the manager's scan channel for the type.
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

                case 3:
                    owner.reportState("ant_cadence", 0, "stopped", connectionResult.toString());
                    owner.cadenceChannel = null;
                break;

                // Any kind other than 0, 1 or 3 is treated as power.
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
    public void onSearchResult(final AsyncScanController$AsyncScanResultDeviceInfo deviceInfo)
    {
        final AntSensorManager owner = this.owner;
        final int deviceNum = deviceInfo.getAntDeviceNumber();
        final String deviceName = deviceInfo.c.e;
        // found starts false on every call and is set by whichever branch runs.
        boolean found = false;

            switch (kind)
            {
                case 0:
                    // The loop goes on after a match, but found only has to turn true once: with
                    // devices 111 and 222 listed, a new 222 is skipped and a new 333 is appended
                    // and reported. Identity is the device number alone.
                    for (final AsyncScanController$AsyncScanResultDeviceInfo current : (ArrayList<AsyncScanController$AsyncScanResultDeviceInfo>) owner.temperatureDevices)
                    {
                        if (current.getAntDeviceNumber() == deviceNum)
                            found = true;
                    }

                    if (!found)
                    {
                        owner.temperatureDevices.add(deviceInfo);
                        // A new device is reported with event "device" and an empty detail; a
                        // known number is neither added nor reported again.
                        owner.reportState("ant_temperature", deviceNum, "device", "");
                    }
                break;

                case 1:
                    for (final AsyncScanController$AsyncScanResultDeviceInfo current : (ArrayList<AsyncScanController$AsyncScanResultDeviceInfo>) owner.heartRateDevices)
                    {
                        if (current.getAntDeviceNumber() == deviceNum)
                            found = true;
                    }

                    if (!found)
                    {
                        owner.heartRateDevices.add(deviceInfo);
                        owner.reportState("ant_hrate", deviceNum, "device", "");
                    }
                break;

                case 3:
                    // This list is iterated without the ArrayList cast the others get, so its
                    // declared type must already yield device infos.
                    for (final AsyncScanController$AsyncScanResultDeviceInfo current : owner.cadenceDevices)
                    {
                        if (current.getAntDeviceNumber() == deviceNum)
                            found = true;
                    }

                    if (!found)
                    {
                        owner.cadenceDevices.add(deviceInfo);
                        owner.reportState("ant_cadence", deviceNum, "device", "");
                    }
                break;

                default:
                    for (final AsyncScanController$AsyncScanResultDeviceInfo current : (ArrayList<AsyncScanController$AsyncScanResultDeviceInfo>) owner.powerDevices)
                    {
                        if (current.getAntDeviceNumber() == deviceNum)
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

    // The state of a connected device has changed; a dead device is released and reported
    // disconnected, as closing it does.
    @Override
    public void onDeviceStateChange(final DeviceState sensorState)
    {
        final AntSensorManager owner = this.owner;
        // Kinds 4, 5 and 6 and the default repeat the same steps on the temperature, heart rate,
        // power and cadence fields.
        switch (kind)
        {
            case 4:
                {
                // With no sensor of this type connected, the change is dropped and nothing is
                // reported.
                if (owner.temperatureSensor == null)
                    break;
                // The number is read before the sensor can be cleared, so the disconnect report
                // still carries it.
                int deviceNum = owner.temperatureSensor.getDeviceNumber();
                Objects.toString(sensorState);
                // Only DEAD releases the sensor; any other state just gets the state report below.
                if (sensorState == DeviceState.DEAD)
                {
                    // The sensor is closed before the field is nulled, so a later DEAD event hits
                    // the early break and does not close it again.
                    if (owner.temperatureSensor != null)
                        owner.temperatureSensor.close();

                    owner.temperatureSensor = null;
                    owner.reportState("ant_temperature", deviceNum, "disconnected", "");
                }
                // A dead device thus gets two reports in order: "disconnected" with an empty
                // detail, then "state" with the state's text.
                owner.reportState("ant_temperature", deviceNum, "state", sensorState.toString());
                break;
                }

            case 5:
                {
                if (owner.heartRateSensor == null)
                    break;
                int deviceNum = owner.heartRateSensor.getDeviceNumber();
                Objects.toString(sensorState);
                if (sensorState == DeviceState.DEAD)
                {
                    if (owner.heartRateSensor != null)
                        owner.heartRateSensor.close();

                    owner.heartRateSensor = null;
                    owner.reportState("ant_hrate", deviceNum, "disconnected", "");
                }
                owner.reportState("ant_hrate", deviceNum, "state", sensorState.toString());
                break;
                }

            case 6:
                {
                if (owner.powerSensor == null)
                    break;
                final int deviceNum = owner.powerSensor.getDeviceNumber();
                Objects.toString(sensorState);
                if (sensorState == DeviceState.DEAD)
                {
                    if (owner.powerSensor != null)
                        owner.powerSensor.close();

                    owner.powerSensor = null;
                    owner.reportState("ant_power", deviceNum, "disconnected", "");
                }
                owner.reportState("ant_power", deviceNum, "state", sensorState.toString());
                break;
                }

            // Any kind other than 4, 5 or 6 acts on the cadence sensor.
            default:
                {
                if (owner.cadenceSensor == null)
                    break;
                final int deviceNum = owner.cadenceSensor.getDeviceNumber();
                Objects.toString(sensorState);
                if (sensorState == DeviceState.DEAD)
                {
                    if (owner.cadenceSensor != null)
                        owner.cadenceSensor.close();

                    owner.cadenceSensor = null;
                    owner.reportState("ant_cadence", deviceNum, "disconnected", "");
                }
                owner.reportState("ant_cadence", deviceNum, "state", sensorState.toString());
                break;
                }
        }
    }
}
