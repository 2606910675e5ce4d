/*
 * Receives broadcasts, copies their extras into the shared sTracksInit state held in tracks, and
 * calls back into that state to redraw, log or save. A receiver of kind 0 reacts only to a "START"
 * message, by starting tracking. Any other kind handles two actions. A trackpoint update
 * overwrites live course and sensor fields, keeps running minimum and maximum values, builds a
 * Location for addTrackPoint, and then advances the timer. A device message updates state, name,
 * address and battery for Bluetooth and ANT sensors, saves connected devices and refreshes the
 * sensor view when that view shows the matching sensor. Both actions are dropped while
 * trackLoading is set.
 */
package app.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksBasic;
import com.cyratia.stracks.sTracksInit;

/**
 * Both fields are final and all changing values live in tracks, so the receiver holds nothing of
 * its own between broadcasts.
 */
public final class TrackReceiver extends BroadcastReceiver {
    /**
     * Picks the branch in onReceive: 0 handles start commands, and every other value handles
     * trackpoint and device broadcasts.
     */
    public final int kind;
    public final sTracksInit tracks;

    /**
     * The activity is kept as its sTracksInit supertype, and every field and callback below is
     * reached through it.
     */
    public TrackReceiver(sTracksActivity activity, int kind) {
        this.kind = kind;
        this.tracks = activity;
    }

    /**
     * Numeric extras are all read with a default, so a missing key gives 0, -1, -100 or -9999
     * instead of an exception.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                intent.getAction();
                // Only the exact text "START" in the "message" extra starts tracking; any other
                // message is ignored before the method returns.
                if (intent.getStringExtra("message").equals("START")) {
                    tracks.startTracking();
                }
                return;
            default:
                String action = intent.getAction();
                // While a track is loading, the whole broadcast is dropped, trackpoints and device
                // messages alike, so none of the live fields below change during a load.
                if(!tracks.trackLoading) {
                    if(action.equals("STRACKS_UPDATE_TRACKPOINT")) {
                        // These values form the Location built further down; accuracy defaults to
                        // -1 when absent, the rest to zero.
                        long time = intent.getLongExtra("time", 0L);
                        double lon = intent.getDoubleExtra("lon", 0.0);
                        double lat = intent.getDoubleExtra("lat", 0.0);
                        double alt = intent.getDoubleExtra("alt", 0.0);
                        double dst = intent.getDoubleExtra("dst", 0.0);
                        float spd = intent.getFloatExtra("spd", 0.0f);
                        float acc = intent.getFloatExtra("acc", -1.0f);

                        // Course position and progress are replaced on each point, not
                        // accumulated.
                        tracks.courseLon = intent.getDoubleExtra("crs_lon", 0.0);
                        tracks.courseLat = intent.getDoubleExtra("crs_lat", 0.0);
                        tracks.courseDistance = intent.getDoubleExtra("crs_dst", 0.0);
                        double crs_asc = intent.getDoubleExtra("crs_asc", 0.0);
                        // The remaining values come from totals already held in tracks; for
                        // example a course length of 50000 and a reported distance of 12000 leave
                        // 38000, and an ascent of 800 with 300 climbed leaves 500.
                        tracks.courseDistanceLeft = tracks.courseLength - tracks.courseDistance;
                        tracks.courseAscentLeft = tracks.courseAscent - crs_asc;
                        // The value -9999 is left in place when the broadcast carries no closest
                        // distance.
                        tracks.courseClosestDistance = intent.getDoubleExtra("crs_closest_dst", -9999.0);

                        // A course point is built only when a current location is known and both
                        // course coordinates are nonzero; otherwise it is cleared to null.
                        if (tracks.currentLocation != null && tracks.courseLon != 0.0 && tracks.courseLat != 0.0) {
                            tracks.coursePoint = new Location("GPS");
                            tracks.coursePoint.setLatitude(tracks.courseLat);
                            tracks.coursePoint.setLongitude(tracks.courseLon);
                        } else {
                            tracks.coursePoint = null;
                        }
                        // The overlay's destination follows the course point, so clearing the
                        // point also clears the destination; this is skipped when no overlay
                        // exists.
                        if(tracks.trackOverlay != null) {
                            tracks.trackOverlay.destination = tracks.coursePoint;
                        }

                        // Pressures are replaced directly with no range check, and become 0 when
                        // absent.
                        tracks.pressure = intent.getFloatExtra("prs", 0.0f);
                        tracks.pressureSeaLevel = intent.getFloatExtra("prsnn", 0.0f);
                        int cali = intent.getIntExtra("cali", 0);
                        // calibration only ever rises: an equal or lower count is ignored, so
                        // repeated broadcasts of the same count do not move the start marker
                        // again.
                        if (cali > tracks.calibration) {
                            tracks.calibration = cali;
                            if (tracks.currentLocation != null) {
                                // move the start marker to the current location after a new calibration
                                tracks.trackOverlay.addPoint(tracks.trackOverlay.overlayPoints, tracks.currentLocation, false, false);
                                // Marks the overlay so that the moved start marker is drawn on the
                                // next redraw.
                                tracks.trackOverlay.redrawNeeded = true;
                            }
                        }

                        // These altitude and distance values are not stored on tracks; they go
                        // straight into addTrackPoint, and -9999 marks any the broadcast lacked.
                        double gps_alt = intent.getDoubleExtra("gps_alt", -9999.0);
                        double srtm3_alt = intent.getDoubleExtra("srtm3_alt", -9999.0);
                        double srtm3_dist = intent.getDoubleExtra("srtm3_dist", -9999.0);
                        double home_dist = intent.getDoubleExtra("home_dist", -9999.0);
                        double baro_alt = intent.getDoubleExtra("baro_alt", -9999.0);
                        float speed = intent.getFloatExtra("speed", 0.0f);
                        float bearing = intent.getFloatExtra("heading", 0.0f);

                        //Temperature
                        float temp = intent.getFloatExtra("temp", -100.0f);
                        // -100 marks an absent temperature, so only readings strictly above it
                        // change the current, maximum and minimum values.
                        if (temp > -100.0f) {
                            tracks.temperature = temp;
                            if (tracks.temperature > tracks.maxTemperature) {
                                tracks.maxTemperature = tracks.temperature;
                            }
                            // A minTemperature of -100 counts as unset, so the first valid reading
                            // becomes the minimum; readings of 18, 15 and 21 leave a minimum of 15
                            // and a maximum of 21.
                            if (tracks.temperature < tracks.minTemperature || tracks.minTemperature == -100.0f) {
                                tracks.minTemperature = tracks.temperature;
                            }
                        }

                        //Heart Rate
                        int hrt = intent.getIntExtra("hrt", 0);
                        // Any value of 0 or more is taken, including the default 0 when the extra
                        // is missing.
                        if (hrt >= 0) {
                            tracks.heartRate = hrt;
                            if (tracks.heartRate > tracks.maxHeartRate) {
                                tracks.maxHeartRate = tracks.heartRate;
                            }
                            // A minHeartRate of 0 counts as unset, so the next accepted value
                            // replaces it.
                            if (tracks.heartRate < tracks.minHeartRate || tracks.minHeartRate == 0) {
                                tracks.minHeartRate = tracks.heartRate;
                            }
                        }
                        // hrvt and artefacts are overwritten on each point, with no minimum or
                        // maximum kept.
                        tracks.hrvt = intent.getIntExtra("hrvt", 0);
                        tracks.artefacts = intent.getIntExtra("artefacts", 0);
                        float hrr = intent.getFloatExtra("hrr", 0.0f);
                        // Negative hrr values are skipped and zero is accepted; as with heart
                        // rate, a minHrr of 0 is treated as unset.
                        if (hrr >= 0.0f) {
                            tracks.hrr = hrr;
                            if (tracks.hrr > tracks.maxHrr) {
                                tracks.maxHrr = tracks.hrr;
                            }
                            if (tracks.hrr < tracks.minHrr || tracks.minHrr == 0.0f) {
                                tracks.minHrr = tracks.hrr;
                            }
                        }
                        // sdnn, and pnn50 below, are copied as they arrive, with no sign check and
                        // no running extremes.
                        tracks.sdnn = intent.getFloatExtra("sdnn", 0.0f);
                        float rmssd = intent.getFloatExtra("rmssd", 0.0f);
                        // A negative rmssd is skipped, which leaves the previous log and score in
                        // place.
                        if (rmssd >= 0.0f) {
                            tracks.rmssd = rmssd;
                            // The log is guarded so that an rmssd of 0 gives 0 instead of negative
                            // infinity; the score then scales it, so an rmssd of 40 gives a log of
                            // about 3.689 and a score of about 56.75.
                            tracks.lnRmssd = tracks.rmssd <= 0.0f ? 0.0f : (float) Math.log(tracks.rmssd);
                            tracks.rmssdScore = 15.384615f * tracks.lnRmssd;
                            if (tracks.rmssd > tracks.maxRmssd) {
                                tracks.maxRmssd = tracks.rmssd;
                            }
                            // As with the other sensors, a minimum of 0 counts as unset.
                            if (tracks.rmssd < tracks.minRmssd || tracks.minRmssd == 0.0f) {
                                tracks.minRmssd = tracks.rmssd;
                            }
                        }
                        tracks.pnn50 = intent.getFloatExtra("pnn50", 0.0f);

                        //Power
                        tracks.power = intent.getIntExtra("pwr", 0);
                        // Power keeps only a running maximum; no minimum is tracked.
                        if (tracks.power > tracks.maxPower) {
                            tracks.maxPower = tracks.power;
                        }

                        //Cadence
                        tracks.torque = intent.getFloatExtra("trq", 0.0f);
                        tracks.cadence = intent.getFloatExtra("cad", 0.0f);
                        if (tracks.cadence > tracks.maxCadence) {
                            tracks.maxCadence = tracks.cadence;
                        }

                        //Wheel
                        tracks.wheelSpeed = intent.getFloatExtra("wheel_spd", 0.0f);
                        // Wheel speed and distance are replaced on each point, with no
                        // aggregation.
                        tracks.wheelDistance = intent.getFloatExtra("wheel_dst", 0.0f);

                        //Lap
                        if (intent.getIntExtra("lap", -1) != -1) {
                            tracks.addLap(tracks.lapAutoMode);
                        }

                        // The point is built only after all the sensor fields above are stored,
                        // and it is passed along with the altitude and distance extras that
                        // Location does not hold.
                        Location loc = new Location("GPS");
                        loc.setTime(time);
                        loc.setLongitude(lon);
                        loc.setLatitude(lat);
                        loc.setAltitude(alt);
                        loc.setSpeed(spd);
                        loc.setAccuracy(acc);
                        tracks.addTrackPoint(loc, gps_alt, srtm3_alt, baro_alt, srtm3_dist, home_dist, dst, speed, bearing);
                        // The timer moves to this point's time only when no track is loading at
                        // this moment; otherwise the skip is logged.
                        if (tracks.trackLoading) {
                            tracks.log("TRACK LOADING: NO TIMER ACTION");
                        } else {
                            tracks.updateTimer(loc.getTime());
                        }
                    } else if(action.equals("STRACKS_UPDATE_DEVICE_MESSAGE")) {
                        // Each device message carries four strings: the sensor, its display name,
                        // the event, and an event value such as an address, status or battery
                        // text.
                        String device = intent.getStringExtra("device");
                        String name = intent.getStringExtra("name");
                        String msg = intent.getStringExtra("msg");
                        String val = intent.getStringExtra("val");

                        // Every device message is logged in full after a blank separator line,
                        // before it is dispatched.
                        tracks.log("");
                        tracks.log("UPDATE_DEVICE_MESSAGE");
                        tracks.log("device: " + device);
                        tracks.log("name:   " + name);
                        tracks.log("msg:    " + msg);
                        tracks.log("value:  " + val);

                        if(device.equals("network")) {
                            if(val.equals("wifi")) {
                                msg.equals("available");
                            } else if(val.equals("mobile")) {
                                msg.equals("available");
                            }
                        } else if(device.equals("gps")) {
                            // gpsAvailable is true only for the exact message "available"; any
                            // other message sets it to false.
                            tracks.gpsAvailable = msg.equals("available");

                        } else if(device.equals("bt_hrate")) {
                            // For Bluetooth sensors, state 0 follows both connect and disconnect,
                            // 2 means available and 1 unavailable; the ANT branches number their
                            // states differently.
                            if(msg.equals("connected")) {
                                tracks.btHrateState = 0;
                                // Name and address change, and the device list is refreshed, only
                                // when a different address connects; a reconnect of the same
                                // address skips this step but is still saved below.
                                if (!tracks.btHrateAddress.equals(val)) {
                                    tracks.btHrateAddress = val;
                                    tracks.btHrateName = name;
                                    tracks.btHrateLastName = name;
                                    tracks.refreshDevices(true);
                                }
                                // Saved under "hrt" on each connect, with the last known name,
                                // which for the same address is the earlier name and not the one
                                // in this message.
                                sTracksBasic.saveDevice(tracks.preferences, "hrt", val, tracks.btHrateLastName);
                                // the settings keep it too, so that their next write does not put back the former device
                                tracks.btHrateConnectName = tracks.btHrateLastName;
                                tracks.btHrateConnectAddress = val;
                            } else if(msg.equals("available")) {
                                tracks.btHrateState = 2;
                            } else if(msg.equals("unavailable")) {
                                tracks.btHrateState = 1;
                            } else if(msg.equals("disconnected")) {
                                // A disconnect clears the current name, address and battery but
                                // keeps btHrateLastName, which the sensor view still shows as its
                                // title.
                                tracks.btHrateState = 0;
                                tracks.btHrateName = "";
                                tracks.btHrateAddress = "";
                                tracks.btHrateBattery = "";
                            }
                            if(msg.equals("battery")) {
                                tracks.btHrateBattery = val;
                            }
                            if (msg.equals("message")) {
                                tracks.showMessage(val, false);
                            }
                            // The open sensor view is updated only when it filters for "hrt";
                            // otherwise only the fields on tracks change.
                            if(tracks.sensorHandler != null && tracks.sensorHandler.serviceFilter.equals("hrt")) {
                                tracks.sensorHandler.titleText = tracks.btHrateLastName;
                                tracks.sensorHandler.subtitleText = tracks.btHrateAddress;
                                tracks.sensorHandler.state = tracks.btHrateState;
                                tracks.sensorHandler.setBatteryText(tracks.btHrateBattery);
                                tracks.sensorHandler.refreshView();
                            }

                        } else if (device.equals("bt_power")) {
                            // Power messages can produce a note for the sensor view, where an
                            // empty string means none; the colour starts as opaque blue in ARGB
                            // form.
                            String powerText = "";
                            int powerColor = 0xFF0000AA;

                            // Unlike heart rate, a power connect always refreshes devices and
                            // overwrites name and address, even when the address is the same.
                            if(msg.equals("connected")) {
                                tracks.btPowerState = 0;
                                tracks.btPowerName = name;
                                tracks.btPowerLastName = name;
                                tracks.btPowerAddress = val;
                                tracks.refreshDevices(true);
                                sTracksBasic.saveDevice(tracks.preferences, "pwr", val, name);
                                tracks.btPowerConnectName = name;
                                tracks.btPowerConnectAddress = val;
                            }
                            if(msg.equals("unavailable")) {
                                tracks.btPowerState = 1;
                            }
                            if(msg.equals("available")) {
                                tracks.btPowerState = 2;
                            }
                            if(msg.equals("disconnected")) {
                                tracks.btPowerState = 0;
                                tracks.btPowerName = "";
                                tracks.btPowerAddress = "";
                                tracks.btPowerBattery = "";
                            }
                            if (msg.equals("battery")) {
                                tracks.btPowerBattery = val;
                            }
                            if (msg.equals("message")) {
                                // Messages starting with "Error" appear at once; other messages
                                // become the note for the sensor view.
                                if (val.startsWith("Error")) {
                                    tracks.showMessage(val, false);
                                } else {
                                    powerText = val;
                                }
                            }
                            if (msg.equals("zero offset")) {
                                // A value starting with "20" is a result: only "200C01" is shown
                                // as success, and any other such value as a failure in red. A
                                // value not starting with "20" reports the feature as unavailable,
                                // also in red.
                                if (val.startsWith("20")) {
                                    if (val.equals("200C01")) {
                                        powerText = "Zero Offset: " + val;
                                    } else {
                                        powerText = "Zero Offset failed: " + val;
                                        powerColor = 0xFFFF0000;
                                    }
                                } else {
                                    powerText = "Zero Offset not available.";
                                    powerColor = 0xFFFF0000;
                                }
                            }
                            // With a power view open, the note and colour are handed to it as
                            // pending; with another sensor's view open the note is dropped; with
                            // no view, a nonempty note is shown as a message.
                            if(tracks.sensorHandler != null) {
                                if(tracks.sensorHandler.serviceFilter.equals("pwr")) {
                                    tracks.sensorHandler.pendingMessage = powerText;
                                    tracks.sensorHandler.pendingColor = powerColor;
                                    tracks.sensorHandler.titleText = tracks.btPowerLastName;
                                    tracks.sensorHandler.subtitleText = tracks.btPowerAddress;
                                    tracks.sensorHandler.state = tracks.btPowerState;
                                    tracks.sensorHandler.setBatteryText(tracks.btPowerBattery);
                                    tracks.sensorHandler.refreshView();
                                }
                            } else if (!powerText.equals("")) {
                                tracks.showMessage(powerText, false);
                            }
                        } else if(device.equals("bt_cadence")) {
                            if(msg.equals("connected")) {
                                tracks.btCadenceState = 0;
                                tracks.btCadenceName = name;
                                tracks.btCadenceAddress = val;
                                tracks.refreshDevices(true);
                                // Saved under "cad", and the connect name and address are kept in
                                // step with it.
                                sTracksBasic.saveDevice(tracks.preferences, "cad", val, name);
                                tracks.btCadenceConnectName = name;
                                tracks.btCadenceConnectAddress = val;
                            }
                            if(msg.equals("available")) {
                                tracks.btCadenceState = 2;
                            }
                            if(msg.equals("unavailable")) {
                                tracks.btCadenceState = 1;
                            }
                            // A disconnect clears address and battery but keeps btCadenceName, so
                            // the view still titles the last device.
                            if(msg.equals("disconnected")) {
                                tracks.btCadenceState = 0;
                                tracks.btCadenceAddress = "";
                                tracks.btCadenceBattery = "";
                            }
                            if (msg.equals("battery")) {
                                tracks.btCadenceBattery = val;
                            }
                            if(msg.equals("message")) {
                                tracks.showMessage(val, false);
                            }
                            if(tracks.sensorHandler != null && tracks.sensorHandler.serviceFilter.equals("cad")) {
                                tracks.sensorHandler.titleText = tracks.btCadenceName;
                                tracks.sensorHandler.subtitleText = tracks.btCadenceAddress;
                                tracks.sensorHandler.state = tracks.btCadenceState;
                                tracks.sensorHandler.setBatteryText(tracks.btCadenceBattery);
                                tracks.sensorHandler.refreshView();
                            }
                        } else if(device.equals("bt_temperature")) {
                            if(msg.equals("connected")) {
                                tracks.btTempState = 0;
                                tracks.btTempName = name;
                                tracks.btTempAddress = val;
                                tracks.refreshDevices(true);
                                // Saved under "tmp"; otherwise temperature follows the same
                                // pattern as cadence.
                                sTracksBasic.saveDevice(tracks.preferences, "tmp", val, name);
                                tracks.btTempConnectName = name;
                                tracks.btTempConnectAddress = val;
                            }
                            if(msg.equals("available")) {
                                tracks.btTempState = 2;
                            }
                            if(msg.equals("unavailable")) {
                                tracks.btTempState = 1;
                            }
                            // As with cadence, a disconnect keeps the name and clears only the
                            // address and battery.
                            if(msg.equals("disconnected")) {
                                tracks.btTempState = 0;
                                tracks.btTempAddress = "";
                                tracks.btTempBattery = "";
                            }
                            if (msg.equals("battery")) {
                                tracks.btTempBattery = val;
                            }
                            if (msg.equals("message")) {
                                tracks.showMessage(val, false);
                            }
                            if(tracks.sensorHandler != null && tracks.sensorHandler.serviceFilter.equals("tmp")) {
                                tracks.sensorHandler.titleText = tracks.btTempName;
                                tracks.sensorHandler.subtitleText = tracks.btTempAddress;
                                tracks.sensorHandler.state = tracks.btTempState;
                                tracks.sensorHandler.setBatteryText(tracks.btTempBattery);
                                tracks.sensorHandler.refreshView();
                            }
                        } else if (device.equals("bt_fitness")) {
                            if(msg.equals("connected")) {
                                tracks.btFitnessState = 0;
                                tracks.btFitnessName = name;
                                tracks.btFitnessAddress = val;
                                tracks.refreshDevices(true);
                                // Saved under "fit"; otherwise fitness follows the same pattern as
                                // cadence.
                                sTracksBasic.saveDevice(tracks.preferences, "fit", val, name);
                                tracks.btFitnessConnectName = name;
                                tracks.btFitnessConnectAddress = val;
                            }
                            if(msg.equals("available")) {
                                tracks.btFitnessState = 2;
                            }
                            if(msg.equals("unavailable")) {
                                tracks.btFitnessState = 1;
                            }
                            // A disconnect keeps btFitnessName and clears only the address and
                            // battery.
                            if(msg.equals("disconnected")) {
                                tracks.btFitnessState = 0;
                                tracks.btFitnessAddress = "";
                                tracks.btFitnessBattery = "";
                            }
                            if (msg.equals("battery")) {
                                tracks.btFitnessBattery = val;
                            }
                            if (msg.equals("message")) {
                                tracks.showMessage(val, false);
                            }
                            if(tracks.sensorHandler != null && tracks.sensorHandler.serviceFilter.equals("fit")) {
                                tracks.sensorHandler.titleText = tracks.btFitnessName;
                                tracks.sensorHandler.subtitleText = tracks.btFitnessAddress;
                                tracks.sensorHandler.state = tracks.btFitnessState;
                                tracks.sensorHandler.setBatteryText(tracks.btFitnessBattery);
                                tracks.sensorHandler.refreshView();
                            }

                        } else if(device.equals("ant")) {
                            // antAvailable is true only for the exact message "available"; a later
                            // "stopped" message from any ANT sensor can set it back to false.
                            tracks.antAvailable = msg.equals("available");
                            tracks.log("ant_available = " + Boolean.toString(tracks.antAvailable));

                        } else if(device.equals("ant_hrate")) {
                            if(msg.equals("connected")) {
                                // For ANT sensors, state 2 means connected, 1 scanning and 0
                                // stopped or disconnected.
                                tracks.antHrateState = 2;
                                tracks.antHrateName = name;
                                tracks.antHrateConnectName = name;
                                // kept at once, as a disconnect clears it at once
                                tracks.writeConfig(false);
                                // On connect, val carries the status text, which later "state"
                                // messages replace.
                                tracks.antHrateStatus = val;
                                tracks.refreshDevices(true);
                                // The connected device is added only when scanning found none, so
                                // the list is not empty right after a connect.
                                if(tracks.antHrateDevices.isEmpty()) {
                                    tracks.antHrateDevices.add(name);
                                }
                            }
                            if(msg.equals("device")) {
                                tracks.antHrateDevices.add(name);
                                if (!tracks.antHrateConnectName.equals(name)) {
                                    // Post-increment: the message appears only while the shared
                                    // counter is still 0, that is, for the first new device of any
                                    // ANT type; each later one only raises the count. A device
                                    // whose name matches the connect name is not counted.
                                    if(tracks.newAntDeviceCount++ == 0) {
                                        tracks.showMessage("New ANT+ Devices", false);
                                    }
                                }
                            }
                            // A new scan drops the previous list and name, so the list fills again
                            // from "device" messages.
                            if(msg.equals("scanning")) {
                                tracks.antHrateName = "";
                                tracks.antHrateDevices.clear();
                                tracks.antHrateState = 1;
                            }
                            if(msg.equals("stopped")) {
                                tracks.antHrateName = "";
                                tracks.antHrateDevices.clear();
                                tracks.antHrateState = 0;
                                // These two stop reasons mark ANT unavailable for every ANT
                                // sensor, not only this one.
                                if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED")) {
                                    tracks.antAvailable = false;
                                    tracks.log("hr: ant_available = false");
                                }
                            }
                            // "stopped" has already reset name and state above; this check applies
                            // the same reset to "disconnected", which keeps the device list.
                            if(msg.equals("disconnected") || msg.equals("stopped")) {
                                tracks.antHrateName = "";
                                tracks.antHrateState = 0;
                            }
                            if(msg.equals("state")) {
                                tracks.antHrateStatus = val;
                            }
                            if(msg.equals("battery")) {
                                tracks.antHrateBattery = val;
                            }
                            // Called after every ANT heart-rate message, whichever event matched
                            // or if none did.
                            tracks.updateAntHrate();

                        } else if(device.equals("ant_power")) {
                            if(msg.equals("connected")) {
                                tracks.antPowerState = 2;
                                tracks.antPowerName = name;
                                tracks.antPowerConnectName = name;
                                // Power follows the same connect, scan and stop handling as heart
                                // rate.
                                tracks.writeConfig(false);
                                tracks.antPowerStatus = val;
                                tracks.refreshDevices(true);
                                if(tracks.antPowerDevices.isEmpty()) {
                                    tracks.antPowerDevices.add(name);
                                }
                            }
                            if(msg.equals("device")) {
                                tracks.antPowerDevices.add(name);
                                if (!tracks.antPowerConnectName.equals(name)) {
                                    if(tracks.newAntDeviceCount++ == 0) {
                                        tracks.showMessage("New ANT+ Devices", false);
                                    }
                                }
                            }
                            if(msg.equals("scanning")) {
                                tracks.antPowerDevices.clear();
                                tracks.antPowerName = "";
                                tracks.antPowerState = 1;
                            }
                            if(msg.equals("stopped")) {
                                tracks.antPowerName = "";
                                tracks.antPowerDevices.clear();
                                tracks.antPowerState = 0;
                                if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED")) {
                                    tracks.antAvailable = false;
                                    tracks.log("pwr: ant_available = false");
                                }
                            }
                            if(msg.equals("disconnected") || msg.equals("stopped")) {
                                tracks.antPowerName = "";
                                tracks.antPowerState = 0;
                            }
                            if(msg.equals("battery")) {
                                tracks.antPowerBattery = val;
                            }
                            // Calibration and auto-zero results are only shown as messages, never
                            // stored.
                            if(msg.equals("calibration")) {
                                tracks.showMessage("Manual Calibration: " + val, false);
                            }
                            if(msg.equals("auto_zero_on")) {
                                tracks.showMessage("Auto Zero On: " + val, false);
                            }
                            if(msg.equals("auto_zero_off")) {
                                tracks.showMessage("Auto Zero Off: " + val, false);
                            }
                            if(msg.equals("state")) {
                                tracks.antPowerStatus = val;
                            }
                            if(msg.equals("battery")) {
                                tracks.antPowerBattery = val;
                            }
                            // Called after every ANT power message, whichever event matched.
                            tracks.updateAntPower();

                        } else if (device.equals("ant_cadence")) {
                            if(msg.equals("connected")) {
                                tracks.antCadenceState = 2;
                                tracks.antCadenceName = name;
                                tracks.antCadenceConnectName = name;
                                tracks.writeConfig(false);
                                tracks.antCadenceStatus = val;
                                tracks.refreshDevices(true);
                                // As with the other ANT sensors, the list holds at least the
                                // connected device after a connect.
                                if(tracks.antCadenceDevices.isEmpty()) {
                                    tracks.antCadenceDevices.add(name);
                                }
                            }
                            if(msg.equals("device")) {
                                tracks.antCadenceDevices.add(name);
                                if (!tracks.antCadenceConnectName.equals(name)) {
                                    if(tracks.newAntDeviceCount++ == 0) {
                                        tracks.showMessage("New ANT+ Devices", false);
                                    }
                                }
                            }
                            if(msg.equals("scanning")) {
                                tracks.antCadenceName = "";
                                tracks.antCadenceDevices.clear();
                                tracks.antCadenceState = 1;
                            }
                            if(msg.equals("stopped")) {
                                tracks.antCadenceName = "";
                                tracks.antCadenceDevices.clear();
                                tracks.antCadenceState = 0;
                                if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED")) {
                                    tracks.antAvailable = false;
                                    tracks.log("cad: ant_available = false");
                                }
                            }
                            if(msg.equals("disconnected") || msg.equals("stopped")) {
                                tracks.antCadenceName = "";
                                tracks.antCadenceState = 0;
                            }
                            if(msg.equals("state")) {
                                tracks.antCadenceStatus = val;
                            }
                            if(msg.equals("battery")) {
                                tracks.antCadenceBattery = val;
                            }
                            // Called after every ANT cadence message, whichever event matched.
                            tracks.updateAntCadence();

                        } else if (device.equals("ant_temperature")) {
                            if(msg.equals("connected")) {
                                tracks.antTempState = 2;
                                tracks.antTempName = name;
                                tracks.antTempConnectName = name;
                                tracks.writeConfig(false);
                                tracks.antTempStatus = val;
                                tracks.refreshDevices(true);
                                if(tracks.antTempDevices.isEmpty()) {
                                    tracks.antTempDevices.add(name);
                                }
                            }
                            if(msg.equals("device")) {
                                tracks.antTempDevices.add(name);
                                if (!tracks.antTempConnectName.equals(name)) {
                                    if(tracks.newAntDeviceCount++ == 0) {
                                        tracks.showMessage("New ANT+ Devices", false);
                                    }
                                }
                            }
                            if(msg.equals("scanning")) {
                                tracks.antTempName = "";
                                tracks.antTempDevices.clear();
                                tracks.antTempState = 1;
                            }
                            if(msg.equals("stopped")) {
                                tracks.antTempName = "";
                                tracks.antTempDevices.clear();
                                tracks.antTempState = 0;
                                // Stop reasons that mark ANT unavailable are handled the same way
                                // as for the other ANT sensors.
                                if (val.equals("DEPENDENCY_NOT_INSTALLED") || val.equals("ADAPTER_NOT_DETECTED")) {
                                    tracks.antAvailable = false;
                                    tracks.log("temp: ant_available = false");
                                }
                            }
                            if(msg.equals("disconnected") || msg.equals("stopped")) {
                                tracks.antTempName = "";
                                tracks.antTempState = 0;
                            }
                            if(msg.equals("state")) {
                                tracks.antTempStatus = val;
                            }
                            if(msg.equals("battery")) {
                                tracks.antTempBattery = val;
                            }
                            // Called after every ANT temperature message, whichever event matched.
                            tracks.updateAntTemp();
                        }
                    }
                }
                return;
        }
    }
}
