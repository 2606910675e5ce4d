/*
 * Waypoint record holding a title, kind, symbol and Location, read from and written to a one-line
 * text file. One constructor instead stores a KeyValueArray in location. pointAt, removePoint and
 * copyColumn work only on objects built that way, and they read the array as consecutive pairs.
 * The fields are typed Object, so each method casts them to the type it expects.
 */
package app.track;

import android.location.Location;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Array;
import java.util.Locale;
import java.util.Set;

import collection.KeyValueArray;

public final class Waypoint {
    public Object title;
    public Object kind;
    public Object symbol;
    public Object location;

    public Waypoint() {
        this.title = "";
        this.kind = "";
        this.symbol = "";
        this.location = new Location("waypoint");
    }

    public Waypoint(KeyValueArray points) {
        this.location = points;
    }

    public Waypoint(String title, String kind, String symbol, double longitude, double latitude, double altitude) {
        this.title = title;
        this.kind = kind;
        this.symbol = symbol;
        this.location = new Location("waypoint");
        ((Location) this.location).setLongitude(longitude);
        ((Location) this.location).setLatitude(latitude);
        ((Location) this.location).setAltitude(altitude);
    }

    /**
     * Returns true for the same object, or when b is a Set of equal size that a fully contains. A
     * NullPointerException or ClassCastException from containsAll yields false.
     */
    public static boolean setsEqual(Set a, Object b) {
        if (a == b) {
            return true;
        }
        if (!(b instanceof Set)) {
            return false;
        }
        Set other = (Set) b;
        try {
            return a.size() == other.size() && a.containsAll(other);
        } catch (NullPointerException | ClassCastException e) {
            return false;
        }
    }

    public Object pointAt(int index, int offset) {
        // Pairs are stored flat, so index 3 with offset 1 reads array[7].
        return ((KeyValueArray) this.location).array[(index << 1) + offset];
    }

    public void removePoint(int index) {
        ((KeyValueArray) this.location).removeAt(index);
    }

    /**
     * Reads only the first line, split on spaces into kind, symbol, title (with "~" for spaces),
     * longitude, latitude and altitude. Numbers go through Float.parseFloat, so they keep only
     * float precision. Any exception is swallowed: fields assigned before the failure stay
     * changed, and location is left as it was.
     */
    public void load(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String[] tokens = reader.readLine().split(" ");
            this.kind = tokens[0];
            this.symbol = tokens[1];
            this.title = tokens[2].replaceAll("~", " ");
            double longitude = Float.parseFloat(tokens[3]);
            double latitude = Float.parseFloat(tokens[4]);
            double altitude = Float.parseFloat(tokens[5]);
            this.location = new Location("waypoint");
            ((Location) this.location).setLongitude(longitude);
            ((Location) this.location).setLatitude(latitude);
            ((Location) this.location).setAltitude(altitude);
            reader.close();
        } catch (Exception e) {
        }
    }

    /**
     * Follows the Collection.toArray(T[]) convention. A destination that is too small is replaced
     * by a new array of the same component type, and a larger one gets null right after the last
     * copied element.
     */
    public Object[] copyColumn(Object[] destination, int column) {
        int count = ((KeyValueArray) this.location).size;
        if (destination.length < count) {
            destination = (Object[]) Array.newInstance(destination.getClass().getComponentType(), count);
        }
        for (int i = 0; i < count; i++) {
            destination[i] = pointAt(i, column);
        }
        if (destination.length > count) {
            destination[count] = null;
        }
        return destination;
    }

    public void save(File file) {
        // Spaces in the title become "~" so the line splits back into six tokens, which means a
        // "~" already in the title loads back as a space.
        String title = ((String) this.title).replaceAll(" ", "~");
        double longitude = ((Location) this.location).getLongitude();
        double latitude = ((Location) this.location).getLatitude();
        double altitude = ((Location) this.location).getAltitude();
        // Locale.US forces '.' decimals. Longitude and latitude keep 5 decimals and altitude keeps
        // 1, giving for example "poi flag My~Spot 10.12346 20.54321 100.0".
        String line = String.format(Locale.US, "%s %s %s %.5f %.5f %.1f", new Object[]{(String) this.kind, (String) this.symbol, title, longitude, latitude, altitude});
        try {
            // The file is overwritten rather than appended to, and write errors are silently
            // ignored.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
            writer.write(line);
            writer.newLine();
            writer.close();
        } catch (Exception e) {
        }
    }
}
