/*
 * Replays a track file into DataService as TrackFileReader events. A version 0 header switches off
 * live GPS and turns on indoor mode. Each stop/start pair adds the pause to breakTime. Samples are
 * filtered by a minimum step before they feed the peak detector, the total distance and break
 * timing.
 */
package app.gps;

import android.location.Location;

import com.cyratia.service.DataService;

import app.track2.TrackFileReader;

import java.io.File;

public final class GpsLocationListener extends TrackFileReader {

    public final DataService service;


    public GpsLocationListener(DataService service, File trackFile) {
        super(trackFile);
        this.service = service;
    }


    @Override
    public final void onHeader(String name, int points, int version) {
        if (version == 0) {
            service.gpsEnabled = false;

            service.locationManager.removeUpdates(service.locationListener);
            service.setGpsAvailable("gps:disable", false);

            service.indoorMode = true;
        }
        service.stopTime = 0;
    }

    @Override
    public final void onStart(long time) {
        // A start that follows a stop adds the gap between them to breakTime. onHeader sets
        // stopTime to 0, so the first start adds nothing.
        if (service.stopTime != 0) {
            service.breakTime += time - service.stopTime;
        }
    }

    @Override
    public final void onLap() {}

    @Override
    public final void onStop(long time) {
        service.stopTime = time;
    }

    @Override
    public final void onEnd() {
        service.currentLocation = service.lastTrackLocation;
    }

    @Override
    public final void onSample(int sampleRate, Location location, double lon, double lat, double elevation, float time, float distance,  float estimated, int speed, int watts, float heartRate, float accuracy) {
        ++service.gpsCount;

        long duration = location.getTime();
        double horizontalAccuracy = location.getAccuracy();
        double altitude = location.getAltitude();

        // A negative accuracy skips the sample, although it has already been counted in gpsCount.
        if (horizontalAccuracy < 0) return;

        service.currentTime = duration;
        service.pressure = estimated;

        // The first valid sample only sets the reference location.
        if (service.lastTrackLocation == null) {
            service.lastTrackLocation = location;

        } else {
            long newDistance = duration - service.lastTrackLocation.getTime();

            double oldTime;
            double distanceToLastFix = time - service.lastPointDelta;

            // The threshold is the larger of accuracy and pointMinDist. Example: accuracy 3 and
            // pointMinDist 5 give 5, so a step of 4 is held back.
            oldTime = horizontalAccuracy < service.pointMinDist
                              ? service.pointMinDist
                              : horizontalAccuracy;

            if (distanceToLastFix < oldTime) {
                // A held sample keeps the reference location and records the elapsed milliseconds
                // in currentBreak.
                service.currentBreak = newDistance;

            } else {

                // totalDistance grows inside this first call, so channels 1 and 2 receive the
                // updated total.
                service.peakDetector.update(0, altitude, service.totalDistance += distanceToLastFix, horizontalAccuracy);
                service.peakDetector.update(1, lat, service.totalDistance, horizontalAccuracy);
                if (service.pressureSensor != null) {
                    service.peakDetector.update(2, elevation, service.totalDistance, horizontalAccuracy);
                }

                // If the last held interval reached breakLimit, this step's elapsed time is added
                // to breakTime.
                if (service.currentBreak >= service.breakLimit) {
                    service.breakTime += newDistance;
                }

                service.currentBreak = 0;
                service.lastTrackLocation = location;
                service.lastPointDelta = time;
            }
        }
    }

    @Override
    public final void log(String entry) {
        service.log(entry);
    }
}
