package app.track2;

import android.location.Location;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class TrackFile  {
    public final File file;

    /**
     * dataCount counts B records and also each pause that readAll detects between identical
     * points.
     */
    public int pointCount, trackCount, lapCount, dataCount;
    /**
     * Sums and maxima for heart rate, power, cadence and temperature are reset neither by T lines
     * nor by readAll, so they cover every point this object has read.
     */
    public float heartRateSum;
    public int maxHeartRate;
    public float cadenceSum;
    public int maxCadence;

    public double maxSpeed, lastDistance, lastAscent;
    public Location lastLocation, currentLocation, firstLocation;
    public String name;
    /**
     * Total gap in milliseconds between consecutive identical points more than 10 s apart in the
     * current track.
     */
    public long pausedMillis;

    public float powerSum;
    public int maxPower;
    public int maxTemp, minTemp;

    public BufferedReader reader;
    public int offset;                  // current offset in file

    /**
     * Each file starts with the default scales; its X line, if any, changes them for that file.
     */
    public int altitudeScale = 10;
    public int speedScale = 10;
    public int coordScale = 1000000;

    /**
     * Holds up to 11 parsed columns: time, longitude, latitude, altitude, speed, distance, acal,
     * heart rate, power, cadence and temperature. D and B lines add to what is stored here instead
     * of replacing it.
     */
    public final int[] values = new int[11];

    /**
     * readAll stops after the point for which onPoint returned false.
     */
    public boolean reading = true;

    /**
     * Set by readLine on a read failure and by rewriteFile on write failures; saveTrack checks it
     * before it replaces the file.
     */
    private boolean ioFailed;

    public void onError(String message) {
    }

    public void onTrackStart(String trackName) {
    }

    public void onLapStart() {
    }

    public void onDataRecord(int recordNum, long time) {
    }

    public boolean onPoint(Location location, double distance, double kmh, double acal, int hr, int power, int cadence, int temp) {
        return true; // continue
    }

    public void onFinish() {
    }

    /**
     * Counts only P and D lines. It opens the reader itself, which also closes any read already in
     * progress.
     */
    public final int countPoints() {
        openReader();
        int totalCount = 0;
        while (true) {
            String line = readLine();
            if (line == null) break;
            // Empty lines are skipped, as in readAll.
            if (line.length() == 0) continue;
            char lineType = line.charAt(0);
                if (lineType == 'P' || lineType == 'D') {
                    totalCount++;
                }
        }
        closeReader();
        return totalCount;
    }

    /**
     * Create new track file object
     *
     * @param headerFile filename
     */
    public TrackFile(File headerFile) {
        file = headerFile;
        offset = 0;
        pointCount = trackCount = lapCount = dataCount = 0;
        heartRateSum = 0;
        maxHeartRate = 0;
        cadenceSum = 0;
        maxCadence = 0;
        maxSpeed = 0;
        lastLocation = currentLocation = null;
        reader = null;
    }

    public final void openReader() {
        File f = this.file;
        // Opening again closes the current reader first, so only one read is active at a time; if
        // opening fails, reader stays null and readLine returns null.
        if (reader != null)
            closeReader();
        try {
            reader = new BufferedReader(new FileReader(f));
        } catch (IOException e) {
            onError(e.toString());
        }
    }

    public final void closeReader() {
        if (reader == null) return;
        try {
            reader.close();
        } catch (IOException e) {
            onError(e.toString());
        }
        reader = null;
    }

    public final String readLine() {
        String line = null;
        if (reader != null) {
            try {
                line = reader.readLine();
            } catch (IOException e) {
                // A read failure returns null just like end of file, so every loop stops, and only
                // the flag records the failure.
                ioFailed = true;
            }
        }
        // offset grows by the line length plus one for the terminator that readLine strips.
        if (line != null) offset += line.length() + 1;
        return line;
    }

    public final void parseValues(String line) {
        char[] a = line.toCharArray();
        // The type letter sits at index 0 and is consumed by the first sign check, so the columns
        // begin right after it.
        char type = a[0];
        int pos = 0, idx = 0, sgn = 0, val;
        // Reading stops at the end of the line or after 11 columns; for a P line, any columns the
        // line lacks keep their previous values.
        while (pos < a.length && idx < values.length) {
            // A column may start with a sign character: '-' makes it negative, while a consumed
            // space or '+' leaves it positive. Columns can therefore be split by spaces or by
            // signs alone, so D5+3-2 adds 5, 3 and -2 to the first three columns.
            sgn = (a[pos++] == '-') ? -1 : 1;
            val = 0;
            while (pos < a.length) {
                char c = a[pos];
                if (a[pos] == ' ') {
                    // a minus after the separator becomes the next sign
                    if (a[pos + 1] == '-') pos++;
                    break;
                }
                if (a[pos] == '-' || a[pos] == '+') {
                    break;
                }
                val = val * 10 + (c - '0');
                pos++;
            }
            if (type == 'P') {
                values[idx++] = sgn * val;
            } else {
                // The left-hand index is evaluated before the idx++ on the right, so the sum goes
                // back into the same slot; 100 followed by a D column of 5 gives 105.
                values[idx] = values[idx++] + sgn * val;
            }
        }
    }

    public final void readAll() {
        openReader();
        reading = true;

        long utcTime;
        while (reading) {
            String line = readLine();

            if (line == null) break;
            if (line.length() == 0) continue;

            char lineType = line.charAt(0);
            switch (lineType) {
                case 'B':
                    parseValues(line);
                    // Times in the file are seconds; multiplying by a long literal gives
                    // milliseconds without int overflow.
                    utcTime = values[0] * 1000l;
                    long localTime = utcTime;
                    // onDataRecord gets the record index before dataCount is incremented.
                    onDataRecord(dataCount, localTime);
                    dataCount++;
                    break;

                case 'D':
                case 'P':
                    parseValues(line);
                    utcTime = values[0] * 1000l;

                    // With the default scales, 13405000 becomes 13.405 degrees and a speed column
                    // of 123 becomes 12.3; acal uses the altitude scale and distance uses the
                    // speed scale.
                    double lng = values[1] / (double) coordScale;
                    double lat = values[2] / (double) coordScale;
                    double alt = values[3] / (double) altitudeScale;
                    double acal = values[6] / (double) altitudeScale;
                    double speed = values[4] / (double) speedScale;
                    double distance = values[5] / (double) speedScale;

                    int hr = values[7];
                    int power = values[8];
                    int cadence = values[9];
                    int temp = values[10];

                    // A point with the same longitude, latitude and altitude as the previous one
                    // and more than 10 s later counts as a pause: a 25 s gap adds 25000 ms to
                    // pausedMillis, while an 8 s gap adds nothing.
                    if (lastLocation != null) {
                        if (lng == lastLocation.getLongitude()
                                && lat == lastLocation.getLatitude()
                                && alt == lastLocation.getAltitude()) {
                            long dt = utcTime - lastLocation.getTime();
                            if (dt > 10000) {
                                dataCount++;
                                pausedMillis += dt;
                            }
                        }
                    }

                    // Only the latest distance and acal are kept, and saveSummary reports them as
                    // the track totals.
                    lastDistance = distance;
                    lastAscent = acal;

                    lastLocation = new Location("trk");
                    lastLocation.setTime(utcTime);
                    lastLocation.setLatitude(lat);
                    lastLocation.setLongitude(lng);
                    lastLocation.setAltitude(alt);
                    // Every point read from the file gets an accuracy of 5.
                    lastLocation.setAccuracy(5);
                    lastLocation.setSpeed((float) speed);
                    if (firstLocation == null)
                        firstLocation = lastLocation;

                    if (speed > maxSpeed) maxSpeed = speed;

                    if (hr > maxHeartRate) maxHeartRate = hr;
                    heartRateSum += hr;

                    if (power > maxPower) maxPower = power;
                    powerSum += power;

                    if (cadence > maxCadence) maxCadence = cadence;
                    cadenceSum += cadence;

                    if (temp > maxTemp) maxTemp = temp;
                    // The first point sets minTemp; later points only lower it.
                    if (temp < minTemp || pointCount == 0) minTemp = temp;

                    currentLocation = lastLocation;
                    // pointCount is incremented after the callback, so inside onPoint it equals
                    // the number of earlier points.
                    reading = onPoint(currentLocation, distance, speed, acal, hr, power, cadence, temp);

                    pointCount++;
                    break;

                case 'T':
                    // The name is the trimmed text between the type letter and the first '#'; a T
                    // line without '#' uses the rest of the line.
                    int separatorIdx = line.indexOf("#");
                    if (separatorIdx == -1) separatorIdx = line.length();
                    name = line.substring(1, separatorIdx).trim();
                    // Zeroing values makes the first D line after a track start count from zero.
                    // Distance, ascent, pauses, speed and locations restart here, but the point
                    // count and sensor statistics do not.
                    for (int i = 0; i < values.length; i++) values[i] = 0;
                    lastDistance = lastAscent = pausedMillis = 0;
                    maxSpeed = 0;
                    currentLocation = firstLocation = null;
                    lastLocation=null;
                    onTrackStart(name);
                    reading = true;
                    trackCount++;
                    break;

                case 'L':
                    lapCount++;
                    onLapStart();
                    break;

                case 'X':
                    // X carries up to three space-separated numbers, the coordinate, speed and
                    // altitude scales, and each applies to the lines that follow it.
                    String[] params = line.substring(1).trim().split(" ");
                    if(params.length > 0)
                        coordScale = Integer.parseInt(params[0]);
                    if(params.length > 1)
                        speedScale = Integer.parseInt(params[1]);
                    if(params.length > 2)
                        altitudeScale = Integer.parseInt(params[2]);
                    break;

                // Header lines and unknown kinds are skipped.
                case '!':
                case 'I':
                default:
            }
        }
        // onFinish runs both at end of file and after onPoint has stopped the read.
        onFinish();
        closeReader();
    }

    /**
     * Returns the trimmed text of the first @ line, or null when there is none.
     */
    public final String readName() {
        openReader();
        String result = null;
        while (true) {
            String line = readLine();
            if (line == null) break;
            if (line.length() == 0) continue;
            if (line.charAt(0) != '@') continue;
            result = line.substring(1).trim();
            break;
        }
        closeReader();
        return result;
    }

    /**
     * The same search as readName, for the first ! line.
     */
    public final String readDescription() {
        openReader();
        String result = null;
        while (true) {
            String line = readLine();
            if (line == null) break;
            if (line.length() == 0) continue;
            if (line.charAt(0) != '!') continue;
            result = line.substring(1).trim();
            break;
        }
        closeReader();
        return result;
    }

    public final String readMisc() {
        openReader();
        String result = null;
        while (true) {
            String line = readLine();
            if (line == null) break;
            if (line.length() == 0) continue;
            if (line.charAt(0) != 'I') continue;
            result = line.substring(1).trim();
            break;
        }
        closeReader();
        return result;
    }

    public final void rewriteFile(File targetFile, String name, String description, String misc) {
        ioFailed = false;
        openReader();

        BufferedWriter writer=null;
        try {
            writer = new BufferedWriter(new FileWriter(targetFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the target cannot be created, nothing is written and ioFailed stays set, so
        // saveTrack keeps the original.
        if (writer == null) {
            ioFailed = true;
            return;
        }

        // the first line is copied before the new header lines
        String line = readLine();
        if (line == null) {
            return;
        }
        try {
            writer.write(line);
            writer.newLine();
            if(name!=null) {
                writer.write("@" + name);
                writer.newLine();
            }
            if(description!=null) {
                writer.write("!" + description);
                writer.newLine();
            }
            if(misc!=null) {
                writer.write("I" + misc);
                writer.newLine();
            }
        } catch (IOException e) {
            // the rest of the file is still copied
            ioFailed = true;
        }
        while (true) {
            line = readLine();
            if (line == null) break;
            // The first line is copied before this filter, so a header line in that position is
            // always kept.
            if(misc!=null && line.length() > 0 && line.charAt(0) == 'I')
                continue;
            if(name!=null && line.length() > 0 && line.charAt(0) == '@')
                continue;
            if(description!=null && line.length() > 0 && line.charAt(0) == '!')
                continue;
            try {
                writer.write(line);
                writer.newLine();
            } catch (IOException e) {
                // a line that fails to write is skipped
                ioFailed = true;
            }
        }
        try {
            writer.close();
        } catch (IOException ignored) {
        }
        closeReader();
    }

    public final void saveSummary() {
        int startTime, endTime, timeSeconds, breaks;
        int avgHeartRate, avgPower, avgCadence;
        readAll();

        // firstLocation is set only by a point, so past this check pointCount is at least 1 and
        // the averages below never divide by zero.
        if (firstLocation == null) return;
        startTime = (int) (firstLocation.getTime() / 1000);
        endTime=(int)(currentLocation.getTime()/1000);
        // timeSeconds is the elapsed time minus pauses, while breaks is the paused seconds alone.
        timeSeconds=computePausedSeconds();
        breaks=(int)(pausedMillis/1000);

        // Averages round half up: a heart-rate sum of 301 over 2 points gives 150.5 + 0.5, stored
        // as 151.
        avgHeartRate=(int)((heartRateSum/pointCount)+0.5);
        avgPower=(int)((powerSum/pointCount)+0.5);
        avgCadence=(int)((cadenceSum/pointCount)+0.5);

        saveTrack(null,null,startTime,endTime,timeSeconds,breaks,pointCount,lapCount,lastDistance,lastAscent,maxSpeed,
                avgHeartRate,maxHeartRate,avgPower,maxPower,avgCadence,maxCadence,minTemp,maxTemp,
                null);
    }

    // write track file
    public final String saveTrack(String name, String description, int start, int end, int time, int breaks,
                          int points, int laps, double distance, double ascent, double maxSpeed,
                          int avgHeartRate, int maxHeartRate, int avgPower, int maxPower,int avgCadence,
                          int maxCadence,int minTemp, int maxTemp, String misc) {
        File folder = file.getParentFile();
        // The copy is written beside the original as t.trk, so the rename stays within one folder.
        File headerBkp = new File(folder, "t.trk");
        // Locale.US keeps a dot as the decimal separator, so a distance of 1234.56 is written as
        // dist=1234.6;.
        String header = String.format(Locale.US,
                 "start=" + start + ";" +
                "end=" + end + ";" +
                "laps=" + laps + ";" +
                "points=" + points + ";" +
                "time=" + time + ";" +
                "breaks=" + breaks + ";" +
                "dist=%.1f;" +
                "ascent=%.1f;" +
                "maxspeed=%.1f;" +
                "avghrate="+avgHeartRate+";"+
                "maxhrate="+maxHeartRate+";"+
                "avgpower="+avgPower+";"+
                "maxpower="+maxPower+";"+
                "avgcadence="+avgCadence+";"+
                "maxcadence="+maxCadence+";"+
                "mintemp="+minTemp+";"+
                "maxtemp="+maxTemp+";",
                distance, ascent, maxSpeed
        );
        // misc is appended as its own key after maxtemp.
        if(misc!=null)
            header+="misc="+misc+";";

        rewriteFile(headerBkp, name, description, header);
        // The original is deleted and the copy renamed over it only when every read and write
        // succeeded.
        if (!ioFailed) {
            file.delete();
            headerBkp.renameTo(file);
        }
        return header;
    }

    public final int computePausedSeconds() {
        int totalSeconds;
        // Elapsed time runs from the track's first point to its last: 600 s with 120000 ms paused
        // returns 480.
        if (firstLocation != null && lastLocation != null)
            totalSeconds = (int) ((lastLocation.getTime() - firstLocation.getTime()) / 1000);
        else
            totalSeconds = 0;
        return totalSeconds - (int) (pausedMillis / 1000);
    }
}
