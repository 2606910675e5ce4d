/*
 * Packs a location and its sensor values into fixed-point integers and back. setValues rounds each
 * measure to a scaled int, toLocation rebuilds a Location from the time, coordinates, altitude,
 * accuracy and speed, and toEncodedString writes the fields as a space-separated line starting
 * with P.
 */
package app.track2;

import android.location.Location;

import java.util.Locale;

public final class PackedPoint {
    public int version;
    public int timeSeconds;
    /**
     * Coordinates are held in millionths of a degree, altitude and accuracy in tenths, and speed
     * in hundredths; distance goes in extraCenti and acal in extraDeci.
     */
    public int longitudeE6;
    public int latitudeE6;
    public int altitudeDeci;
    public int accuracyDeci;
    public int speedCenti;
    public int extraDeci;
    public int extraCenti;
    public int heartRate;
    public int power;
    public int cadence;
    public int temperature;

    public PackedPoint() {
    }

    public PackedPoint(Location location, double distance, double acal, int heartRate, int power, int cadence, int temperature) {
        setValues(
                0,
                location.getTime(),
                location.getLongitude(),
                location.getLatitude(),
                location.getAltitude(),
                location.getAccuracy(),
                location.getSpeed(),
                distance,
                acal,
                heartRate,
                power,
                cadence,
                temperature
        );
    }

    public final void setValues(int version, long time, double longitude, double latitude, double altitude, double accuracy, double speed, double distance, double acal, int heartRate, int power, int cadence, int temperature) {
        this.version = version;
        // time / 1000 is long division, so milliseconds are dropped before the rounding term is
        // added; 1999 ms gives 1.
        timeSeconds = (int) Math.floor(time / 1000 + 0.5);
        // floor(x + 0.5) rounds half up: an altitude of 2.25 m gives 22.5 + 0.5 and stores 23,
        // while -1.25 m gives -12.5 + 0.5 and stores -12.
        longitudeE6 = (int) Math.floor(longitude * 1.0e6 + 0.5);
        latitudeE6 = (int) Math.floor(latitude * 1.0e6 + 0.5);
        altitudeDeci = (int) Math.floor(altitude * 10 + 0.5);
        accuracyDeci = (int) Math.floor(accuracy * 10 + 0.5);
        extraDeci = (int) Math.floor(acal * 10 + 0.5);
        speedCenti = (int) Math.floor(speed * 100 + 0.5);
        extraCenti = (int) Math.floor(distance * 100 + 0.5);
        // Negative sensor readings are stored as 0.
        this.heartRate = heartRate < 0 ? 0 : heartRate;
        this.power = power < 0 ? 0 : power;
        this.cadence = cadence < 0 ? 0 : cadence;
        this.temperature = temperature < 0 ? 0 : temperature;
    }

    public final Location toLocation() {
        Location location = new Location("gps");

        // Seconds are widened to long before multiplying so large times do not overflow int;
        // sub-second precision was already lost in packing.
        location.setTime((long) timeSeconds * 1000);

        double longitude = longitudeE6 / 1.0e6;
        location.setLongitude(longitude);

        double latitude = latitudeE6 / 1.0e6;
        location.setLatitude(latitude);

        double altitude = altitudeDeci / 10.;
        location.setAltitude(altitude);

        // Accuracy and speed are divided by float constants, so they come back with float
        // precision.
        double accuracy = accuracyDeci / 10.f;
        location.setAccuracy((float) accuracy);

        double speed = speedCenti / 100.f;
        location.setSpeed((float) speed);

        return location;
    }

    /**
     * Speed comes before distance, then acal and the four sensor values, which is the column order
     * TrackFile.readAll reads for P lines; version and accuracy are not written.
     */
    public final String toEncodedString() {
        Locale locale = Locale.US;
        String res = "P" +
                timeSeconds + " " +
                longitudeE6 + " " +
                latitudeE6 + " " +
                altitudeDeci + " " +
                speedCenti + " " +
                extraCenti + " " +
                extraDeci + " " +
                heartRate + " " +
                power + " " +
                cadence + " " +
                temperature;
        return res;
    }
}
