/*
 * Turns decoded FIT record messages into track samples, written through a TrackWriter held in the
 * shared ExportState. Each record is read by field number, its timestamp is shifted to epoch
 * milliseconds and its position is converted from semicircles to degrees. Records lacking a
 * latitude or longitude are dropped without touching count. The first positioned record creates
 * state.session and writes its header; every positioned record then updates the progress, distance
 * and climb totals in state before writing a PackedPoint. The state fields carry over between
 * calls, so each record is measured against the one before it.
 */
package app.track2;

import android.location.Location;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import app.tracks.ExportState;
import app.tracks.ProgressUpdateRunnable;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgListener;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;

public final class FitRecordListener implements MesgListener, RecordMesgListener
{
  public final ExportState state;
  /**
   * Number of positioned records written so far; zero selects the header path, and the value also
   * scales the progress value.
   */
  public int count;
  
  public FitRecordListener(ExportState in)
  {
    state = in;
  }
  
  /**
   * Generic messages are ignored; only record messages produce output.
   */
  @Override
  public final void onMesg(Mesg event) { }
  
  @Override
  public final void onMesg(RecordMesg record)
  {
    int latitudeInt = 0;
    int longitudeInt = 0;
    double altitude = 0;
    long time = 0;
    
    // A record without a timestamp keeps 0, which the conversion below turns into 631065600000 ms
    // rather than skipping the record.
    time = record.getTimestamp() != null ?
      record.getTimestamp().getTimestamp() : 0;
    
    // FIT timestamps count from 1989-12-31, convert to epoch milliseconds
    time = (631065600 + time)*1000;
    
    // 0: lat, 1: long, 2: alt
    
    if (record.getFieldIntegerValue(0) != null)
    {
      latitudeInt = record.getFieldIntegerValue(0);
    }
    
    if (record.getFieldIntegerValue(1) != null)
    {
      longitudeInt = record.getFieldIntegerValue(1);
    }
    
    if (record.getFieldFloatValue(2) != null)
    {
      altitude = record.getFieldFloatValue(2);
    }
    
    float reading = 0.0f;
    float distance = 0.0f;
    float speed = 0.0f;
    
    if (record.getFieldByteValue(13) != null)
    {
      reading = record.getFieldByteValue(13);
    }
    
    if (record.getFieldFloatValue(5) != null)
    {
      distance = record.getFieldFloatValue(5);
    }
    
    float heartRate = 0.0f;
    float cadence = 0.0f;

    if (record.getFieldShortValue(3) != null)
    {
      heartRate = record.getFieldShortValue(3);
    }
    
    if (record.getFieldShortValue(4) != null)
    {
      cadence = record.getFieldShortValue(4);
    }
    
    if (record.getFieldFloatValue(6) != null)
    {
      speed = record.getFieldFloatValue(6);
    }
    
    float power = 0.0f;
    
    if (record.getFieldIntegerValue(7) != null)
    {
      power = record.getFieldIntegerValue(7);
    }
    
    if (record.getFieldShortValue(31) != null)
    {
      cadence = record.getFieldShortValue(31);
    }
    
    // Zero in either coordinate counts as no fix, so such a record writes nothing and leaves count
    // unchanged.
    if (longitudeInt != 0 && latitudeInt != 0)
    {
      Location location = new Location("fit");
      
      location.setTime(time);
      // Semicircles to degrees: 1073741824 gives 1073741824 × 180 / 2147483648 = 90.0.
      location.setLatitude(latitudeInt * 180.0 / 2147483648.0);
      location.setLongitude(longitudeInt * 180.0 / 2147483648.0);
      location.setAltitude(altitude);
      location.setSpeed(speed);
      
      if (count == 0)
      {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        format1.setTimeZone(TimeZone.getDefault());
        // The name is formatted in the default time zone, and only its first ten characters, the
        // yyyy-MM-dd part, reach the header.
        String recordingName = format1.format(time);

        // The session is created only here, so writeSample below depends on the first positioned
        // record having taken this branch.
        state.session = new TrackWriter(state.file);

        String model = Build.MODEL;
        String deviceName = state.activity.deviceName;
        
        // keep only the part before '@'
        final int mark = deviceName.indexOf("@");
        // For example "name@x" becomes "name"; a name without '@' is kept whole.
        if (mark != -1) deviceName = deviceName.substring(0, mark);

        state.session.writeHeader(
            recordingName.substring(0, 10),  // date only
            model,
            null,
            null,
            deviceName);
      }
      
      PackedPoint point;
      int hr = (int)heartRate;
      int pw = (int)power;
      
      {
        if (state.progressBar != null)
        {
          // Progress grows by 0.025 per record and is posted only when it passes the last posted
          // value by more than 1. With state.speed at 0, the first post comes at count 41 (1.025),
          // and later posts follow about every 41 records.
          float value = count * 0.025f;
          
          if (value > state.speed + 1)
          {
            state.activity.handler.post(new ProgressUpdateRunnable(state, value));
            state.speed = value;
          }
        }
        
        double h = location.getAltitude();
        
        if (state.lastLocation == null)
        {
          // The first point only sets the altitude reference; no distance or climb is added.
          state.altitude = h;
        }
        else
        {
          // state.latitude accumulates the distance in metres from the previous point.
          state.latitude += location.distanceTo(state.lastLocation);

          final double dh = h - state.altitude;

          // Only steps beyond 3 m move the reference, so small changes build up until they count.
          // From 100 m, readings of 102 and then 104.5 give a dh of 2 (ignored) and then 4.5,
          // which is added to state.longitude and moves the reference to 104.5.
          if (Math.abs(dh) > 3.0) // ignore altitude changes of 3 m or less
          {
            // Descents beyond 3 m also move the reference, but only rises are added.
            if (dh>0) state.longitude += dh;

            state.altitude = h;
          }
        }
        
        point = new PackedPoint(
            location,
            state.latitude,
            state.longitude,
            hr,
            pw,
            0,
            0);
        
        state.session.writeSample(point);
        
        // Stored as the base for the next record's distance.
        state.lastLocation = location;
        count++;
      }
    }
  }
}
