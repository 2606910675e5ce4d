/*
 * Reads a line-based track file and feeds its contents to subclass callbacks in two passes. The
 * first line is the name and the second a GPS status; later lines are either space-separated
 * samples or '#' markers. The first pass counts sample lines and records calibration markers, then
 * reports the header. The second pass reopens the file, turns #lap, #start and #stop markers into
 * onLap, onStart and onStop, and passes each other non-empty line to parseSample, which calls
 * onSample; onEnd comes last.
 */
package app.track2;

import android.location.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/*
 * GPS Reader
 */
public abstract class TrackFileReader
{
  /**
   * Counts the samples delivered to onSample and drives calibration interpolation; read() does not
   * reset it.
   */
  public int recordIndex = 0;
  public int sampleCount = 0;
 
  public  int gpsState = 0;  
  public int calibrationCount = 0;
  /**
   * Each calibration pairs the sample count at which its marker appeared with the offset it
   * carries; at most 256 are kept.
   */
  public final int[] calibrationIndices = new int[256];
  public final float[] calibrationValues = new float[256];
  public String name = "";
  public String gpsLine = "";

  public final File file;
  
  public TrackFileReader(File in) {
    file = in;
  }

  /*
   * override these functions
   */
  public void onHeader(String name, int expectedEntryCount, int gpsState) { }
  public abstract void onSample(int index,
      Location pt,
      double hdop, double vdop,
      double heightM,
      float heading,
      float speed, float bearing,
      int satellites,
      int heartRateBPM,
      float temperatureC,
      float powerW);
  public void onStart(long time) { }
  public void onStop(long time) { }
  public void onLap() { }
  public void onEnd() { }
  
  /**
   * Returns the first line alone; an I/O error is logged and the cleared name is returned, and an
   * empty file yields null.
   */
  public final String readName()
  {
    BufferedReader lineReader;
    String line;

    name = "";

    try
    {
      // open file for reading
      lineReader = new BufferedReader(new FileReader(file));
      line = lineReader.readLine();
      name = line;
      lineReader.close();
    }
    catch(IOException exception) {
      log("exception: " + exception.toString());
    }
    
    return name;
  }
  
  public final void read()
  {
    BufferedReader lineReader;
    String line;
    String values[];
    
    log("");
    log("GpsReader");
    log(file.getPath());

    calibrationCount = 0;

    // get number of lines in the 'points file'
    try {
      // open file for reading
      lineReader = new BufferedReader(new FileReader(file));
      line = lineReader.readLine();
      name = line;
      line = lineReader.readLine();
      gpsLine = line;
      sampleCount = 0;

      // read lines until we reach the last line
      line = lineReader.readLine();
      // Reading stops once 256 calibrations are stored, so sample lines after that marker are not
      // counted. Empty lines do not start with '#', so they count as samples here, though the
      // second pass skips them.
      while (line != null && calibrationCount < 256)
      {
        if (line.startsWith("#calibration")) {
          values = line.split(" ");
          calibrationIndices[calibrationCount] = sampleCount;
          // A line such as "#calibration 3.5" stores 3.5 against the current sample count.
          calibrationValues[calibrationCount] = Float.parseFloat(values[1]);
          calibrationCount++;
        }
        else if (!line.startsWith("#")) {
          sampleCount++;
        }

        line = lineReader.readLine();
      }

      lineReader.close();
    }
    catch(IOException exception) {
      log("exception: " + exception.toString());
    }

    log("name = " + name);
    log("gps_line = " + gpsLine);
    
    log("");
    log("CALIBRATIONS: " + calibrationCount);
    for (int j = 0; j < calibrationCount; j++)
    {
      log(String.format("point: %5d  value: %5.1f", calibrationIndices[j], calibrationValues[j]));
    }

    log("");
    
    // Only the exact text gps:disabled turns GPS off; any other second line, including a missing
    // one, gives 1.
    if ("gps:disabled".equals(gpsLine)) {
      gpsState = 0;
    } else {
      gpsState = 1;
    }
    
    onHeader(name, sampleCount, gpsState);
    
    // read points from file
    try {
      // open file for reading
      FileReader fileReader = new FileReader(file);
      BufferedReader stream = new BufferedReader(fileReader);
      
      // skip name and gps_status
      line = stream.readLine();
      line = stream.readLine();
      
      // read all points
      line = stream.readLine();
      while (line != null)
      {
        if (line.length() > 0)
        {
          // #calibration lines were handled in the first pass, so here they match none of the
          // checks and are ignored.
          if (line.charAt(0) == '#')
          {
            if (line.startsWith("#lap")) {
              onLap();
            }
            if (line.startsWith("#stop")) {
              // The keyword is removed and the rest is parsed as a long, so "#stop 5000" calls
              // onStop(5000).
              onStop(Long.parseLong(line.replace("#stop", "").trim()));
            }
            if (line.startsWith("#start")) {
              onStart(Long.parseLong(line.replace("#start", "").trim()));
            }
          }
          else
          {
            parseSample(line);
          }
        }

        line = stream.readLine();
      }
      fileReader.close();
    }
    catch(IOException exception) {
      log(exception.toString());
    }

    onEnd();
  }

  /**
   * Splits a sample line at single spaces into time, lon, lat, height, accuracy, hdop, vdop,
   * calibrated height, heading, speed, bearing, satellites, heart rate, temperature and power.
   * Each of the first twelve fields must be followed by a space; otherwise the line is dropped
   * without a callback and without advancing recordIndex.
   */
  public final void parseSample(String line)
  {
    long time = 0;
    double lon = 0.0;
    double lat = 0.0;
    double height = 0.0;
    float accuracy = 0.0f;
    double hdop = 0.0;
    double vdop = 0.0;
    double calHeight = 0.0;
    float heading = 0.0f;
    float speed = 0.0f;
    float bearing = 0.0f;
    int satellites = 0;
    int hr = 0;
    float temp = 0.0f;
    float power = 0.0f;

    int i, start, end, previousIndex;
    float calibrationRatio;

    try
    {
      start = 0;
      end = line.indexOf(" ", start);
      if (end == -1) return;
      time = Long.parseLong(line.substring(start, end));
      start = end + 1;

      end = line.indexOf(" ", start);
      if (end == -1) return;
      lon = Double.parseDouble(line.substring(start, end));
      start = end + 1;

      end = line.indexOf(" ", start);
      if (end == -1) return;
      lat = Double.parseDouble(line.substring(start, end));
      start = end + 1;

      end = line.indexOf(" ", start);
      if (end == -1) return;
      height = Double.parseDouble(line.substring(start, end));
      start = end + 1;

      end = line.indexOf(" ", start);
      if (end == -1) return;
      accuracy = Float.parseFloat(line.substring(start, end));
      start = end + 1;

      end = line.indexOf(" ", start);
      if (end == -1) return;
      hdop = Double.parseDouble(line.substring(start, end));
      start = end + 1;

      end = line.indexOf(" ", start);
      if (end == -1) return;
      vdop = Double.parseDouble(line.substring(start, end));
      start = end + 1;

      end = line.indexOf(" ", start);
      if (end == -1) return;
      calHeight = Double.parseDouble(line.substring(start, end));
      start = end + 1;

      // use GPS height as fallback
      if (calHeight == -9999.0) {
        calHeight = height;
      }

      // add the calibration offset interpolated up to the next calibration point
      if (calibrationCount > 0)
      {
        // Finds the first calibration lying after this sample. Because the markers are stored in
        // order, previousIndex ≤ recordIndex < calibrationIndices[i], which keeps the span at
        // least 1.
        for (i = 0; i < calibrationCount; i++)
        {
          if (recordIndex < calibrationIndices[i]) break;
        }

        if (i < calibrationCount)
        {
          previousIndex = (i > 0) ? calibrationIndices[i-1] : 0;
          // The offset grows linearly toward the next calibration: a calibration of 5.0 at sample
          // 100 adds 40 × 5.0 / 100 = 2.0 to sample 40. Samples past the last calibration get no
          // offset.
          calibrationRatio = calibrationValues[i] / (calibrationIndices[i] - previousIndex);
          calHeight += (recordIndex - previousIndex) * calibrationRatio;
        }
      }

      end = line.indexOf(" ", start);
      if (end == -1) return;
      heading = Float.parseFloat(line.substring(start, end));
      start = end + 1;

      end = line.indexOf(" ", start);
      if (end == -1) return;
      speed = Float.parseFloat(line.substring(start, end));
      start = end + 1;

      end = line.indexOf(" ", start);
      if (end == -1) return;
      bearing = Float.parseFloat(line.substring(start, end));
      start = end + 1;

      end = line.indexOf(" ", start);
      if (end == -1) return;
      satellites = Integer.parseInt(line.substring(start, end));
      start = end + 1;

      // From heart rate on, a field may end the line. If a later field is absent, start passes the
      // line end and substring throws, so the catch keeps the defaults, sets power to -100 and the
      // sample is still delivered.
      end = line.indexOf(" ", start);
      if (end == -1) end = line.length();
      hr = Integer.parseInt(line.substring(start, end));
      start = end + 1;

      // temperature is optional
      end = line.indexOf(" ", start);
      if (end == -1) end = line.length();
      temp = Float.parseFloat(line.substring(start, end));
      start = end + 1;

      // power is optional
      end = line.indexOf(" ", start);
      if (end == -1) end = line.length();
      power = Float.parseFloat(line.substring(start, end));
    }
    catch (Exception error)
    {
      log(error.toString());
      power = -100.0f;
    }

    // ignore invalid accuracy and heart rates values
    if (hr > 2000) hr = 0;
    // A negative accuracy drops the sample before onSample, so recordIndex does not advance.
    if (accuracy < 0.0f) return;

    Location pt = new Location("gps");
    pt.setTime(time);
    pt.setLongitude(lon);
    pt.setLatitude(lat);
    // The Location carries the raw GPS height; the calibrated value is passed separately as
    // heightM.
    pt.setAltitude(height);
    pt.setAccuracy(accuracy);
    pt.setSpeed(speed);

    onSample(recordIndex,
      pt,
      hdop,
      vdop,
      calHeight,
      heading,
      speed,
      bearing,
      satellites,
      hr,
      temp,
      power);
    recordIndex++;
  }
  
  /**
   * A no-op unless overridden, so all diagnostics above are silent by default.
   */
  public void log(String line) { }
}
