/*
 * Streams a GPX file through a SAX parser and turns each trkpt element into an android Location,
 * which it passes with the latest heart rate and power to onTrackPoint; subclasses override that,
 * onTrackEnd and log. Start tags create the point and reset the per-track counters, character data
 * collects in text, and end tags fill in altitude, speed, time and sensor values before the point
 * is passed on and its leg added to the distance. read drives the parse. Afterwards, if no desc
 * element was seen, it builds a key=value summary in description from the last track's counters.
 */
package app.track2;

import android.location.Location;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

public abstract class GpxReader extends DefaultHandler {
    public final File file;
    /**
     * Points, segments and distance count from the latest trk start tag, which zeroes them.
     */
    public int pointCount;
    public int segmentCount;
    public int trackCount;
    public double distance;
    /**
     * heartRate and power are not cleared between points, so a point without its own hrate or
     * power element reports the last value parsed.
     */
    public int heartRate;
    public int power;
    public Location currentLocation;
    public Location previousLocation;
    public Location firstLocation;
    public String description;
    /**
     * Set by a subclass; it is checked after each point has been passed on.
     */
    public boolean stopRequested = false;
    public Locator locator;
    /**
     * Character data gathered since the previous end tag; every end tag clears it.
     */
    public String text;

    public GpxReader(File file) {
        this.file = file;
        text = "";
        description = "";
        // Neither format sets a locale, so they use the default one; both read and write UTC,
        // matching the literal Z.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormatMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormatMillis.setTimeZone(TimeZone.getTimeZone("UTC"));

        currentLocation = null;
        previousLocation = null;
        pointCount = 0;
    }

    public abstract void log(String msg);

    public void onTrackPoint(Location point, int hr, int power) {
    }

    public void onTrackEnd() {
    }

    public final void read() {
        log("gpx_read: " + file.toString());
        // Cleared on each call so that a stop left over from an earlier read does not end this one
        // at once.
        stopRequested = false;
        try {
            InputStream is = new FileInputStream(file);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handler matches elements by their local name, which only a namespace-aware
            // parser reports.
            spf.setNamespaceAware(true);
            try {
                // GPX needs no external entities, so they are not resolved
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser sp = spf.newSAXParser();
            sp.parse(is, this);
        } catch (Exception e) {
            log("gpx_read: " + e.toString());
        }

        // When points were read but no trk end tag was reached, for example after a stop during
        // the first track, onTrackEnd is still called once.
        if (pointCount > 0 && trackCount == 0) {
            trackCount++;
            onTrackEnd(); // terminate track
        }

        log("gpx_read: description = " + description);
        if (description.equals("")) {
            long startTime = 0, endTime = 0;
            // With no points, start and end stay at zero, so both dates format as the epoch and
            // time is 0.
            if (pointCount > 0) {
                startTime = firstLocation.getTime();
                endTime = previousLocation.getTime();
            }
            long timeMs = endTime - startTime;

            description = "";
            String startEnd = dateFormat.format(new Date(startTime));
            String endEnd = dateFormat.format(new Date(endTime));

            Locale loc = Locale.US;
            description += "version=3;\n";
            description += "start=" + startEnd + ";\n";
            description += "end=" + endEnd + ";\n";
            // time is in whole seconds after integer division, so 90500 ms gives time=90; dist
            // casts the metre total down, so 1234.9 gives 1234.
            description += "time=" + timeMs / 1000 + ";\n";
            description += "dist=" + (int) distance + ";\n";
            // Breaks, ascent and both speeds are written as fixed zeros; only the times, distance,
            // point count and segment count come from the parse.
            description += "breaks=" + 0 + ";\n";
            description += "ascent=" + 0 + ";\n";
            description += String.format(loc, "avgspeed=%.1f;\n", 0.0);
            description += String.format(loc, "maxspeed=%.1f;\n", 0.0);
            description += "points=" + pointCount + ";\n";
            description += "laps=" + segmentCount + ";\n";
            log("gpx_read: compute description = " + description);
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        text += new String(ch, start, length);
    }

    @Override
    public final void endElement(String uri, String localName, String name) throws GpxTerminationException {
        if (localName.equals("trkpt")) {
            pointCount++;
            // The first finished point of the track becomes firstLocation, and the start time of
            // the generated description is taken from it.
            if (firstLocation == null)
                firstLocation = currentLocation;
            if (previousLocation != null) {
                // distanceTo returns metres, so distance is the sum of straight legs between
                // consecutive points.
                double dist = currentLocation.distanceTo(previousLocation);
                distance += dist;
            }
            locator.getLineNumber();
            onTrackPoint(currentLocation, heartRate, power);
            previousLocation = currentLocation;
            // Throwing out of the handler is what ends the SAX parse early; the point that
            // triggered the stop has already been passed on.
            if (stopRequested)
                throw new GpxTerminationException();
        } else if (localName.equals("ele")) {
            // A value that fails to parse sets altitude 0, while a point with no ele element keeps
            // the -9999 set at its start tag.
            double alt = 0;
            try {
                alt = Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
            }
            if (currentLocation != null)
                currentLocation.setAltitude(alt);
        } else if (localName.equals("speed")) {
            float s = 0;
            try {
                s = Float.parseFloat(text.trim());
            } catch (NumberFormatException e) {
            }
            // Speed also falls back to 0 when it cannot be parsed.
            if (currentLocation != null)
                currentLocation.setSpeed(s);
        } else if (localName.equals("hrate")) {
            heartRate = 0;
            try {
                heartRate = Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
            }
        } else if (localName.equals("power")) {
            power = 0;
            try {
                power = Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
            }
        } else if (localName.equals("time")) {
            // currentLocation is null only before the first trkpt of a track, so a time element
            // there is skipped.
            if (currentLocation != null) {
                Date endDate;
                ParsePosition pp = new ParsePosition(0);
                String endTime = text.toString().trim();
                // The plain-seconds pattern is tried first. A value with fractional seconds fails
                // it at the dot where Z is expected, and on failure the ParsePosition keeps index
                // 0, so the millisecond pattern starts again from the beginning.
                endDate = dateFormat.parse(endTime, pp);
                if (endDate == null)
                    endDate = dateFormatMillis.parse(endTime, pp);
                if (endDate == null)
                    log("endTime parsing error:" + endTime);
                else {
                    long time = endDate.getTime();
                    currentLocation.setTime(time);
                }
            }
        } else if (localName.equals("name")) {
            // the track name is ignored
        } else if (localName.equals("desc")) {
            // A non-empty desc stops read from generating its own summary; the text is kept
            // untrimmed.
            description = text;
        } else if (localName.equals("trk")) {
            trackCount++;
            onTrackEnd();
        }

        // Clearing here means each value-bearing end tag sees only the characters since the
        // previous end tag, including whitespace that trim removes.
        text = "";
    }

    @Override
    public final void setDocumentLocator(final Locator locator) {
        this.locator = locator; // Save the locator, so that it can be used later for line tracking when traversing nodes.
    }

    @Override
    public final void startElement(String uri, String localName, String name,
                                   Attributes attributes) {
        // A new trk zeroes the per-track state, so the counters and locations left after the parse
        // describe only the last track.
        if (localName.equals("trk")) {
            distance = 0;
            segmentCount = 0;
            pointCount = 0;
            firstLocation = null;
            previousLocation = null;
            currentLocation = null;
        } else if (localName.equals("trkpt")) {
            String slat = attributes.getValue("lat");
            String slon = attributes.getValue("lon");
            // A trkpt missing lat or lon makes parseDouble throw, which ends the whole parse
            // through read's catch.
            double lat = Double.parseDouble(slat);
            double lon = Double.parseDouble(slon);
            currentLocation = new Location("gpx");
            currentLocation.setLongitude(lon);
            currentLocation.setLatitude(lat);

            // if not present
            currentLocation.setAltitude(-9999);
        } else if (localName.equals("trkseg")) {
            // Each trkseg start adds one; the count is written as laps in the generated
            // description.
            segmentCount++;
        }
    }

    /**
     * Assigned in the constructor; these formats are used both to parse point times and to write
     * the summary dates.
     */
    public final SimpleDateFormat dateFormat;
    public final SimpleDateFormat dateFormatMillis;
}
