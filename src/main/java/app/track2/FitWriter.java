/*
 * Encodes lap summaries as FIT lap messages. writeLap reads the running SegmentStats in currentLap
 * and copies its times, start and end positions, durations, distance, speed, heart rate, cadence
 * and power into numbered LapMesg fields. It writes the message through encoder, then starts a
 * fresh SegmentStats and counts the lap. encoder and currentLap must be set before the first call.
 */
package app.track2;

import com.garmin.fit.DateTime;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.LapMesg;

public final class FitWriter
{
  public FileEncoder encoder;
  public SegmentStats previousLap;
  public SegmentStats currentLap;
  public int sessionCount;
  public int lapCount;
  public int messageCount;
  public long startTime;
  
  // degrees to semicircles (2^31 per 180 degrees)
  public static int toSemicircles(double degrees)
  {
    // The cast truncates toward zero: 90.0 gives exactly 1073741824, and -45.0 gives -536870912.
    return (int) (degrees*2147483648.0/180.0);
  }
  
  public final void writeLap()
  {
    SegmentStats lap = currentLap;
    LapMesg msg;
    
    msg = new LapMesg();
    msg.setFieldValue(254, 0);
    msg.setFieldValue(2, new DateTime(lap.startTime).getTimestamp());
    msg.setFieldValue(253, new DateTime(lap.lastTime).getTimestamp());
    
    msg.setFieldValue(3, toSemicircles(lap.startLat));
    msg.setFieldValue(4, toSemicircles(lap.startLon));
    
    msg.setFieldValue(5, toSemicircles(lap.endLat));
    msg.setFieldValue(6, toSemicircles(lap.endLon));
    
    msg.setFieldValue(8, (float)lap.movingTime);
    msg.setFieldValue(7, (float)lap.elapsedTime);
    
    msg.setFieldValue(9, lap.distance);
    
    msg.setFieldValue(13, lap.speed);
    msg.setFieldValue(14, lap.maxSpeed);
    
    // The float averages are narrowed to the integer types these fields take and lose their
    // fraction; for example, 142.7 becomes 142.
    msg.setFieldValue(15, (short)lap.avgHeartRate);
    msg.setFieldValue(16, (short)lap.maxHeartRate);
    
    msg.setFieldValue(17, (short)lap.avgCadence);
    msg.setFieldValue(18, (short)lap.maxCadence);
    
    msg.setFieldValue(19, (int)lap.avgPower);
    msg.setFieldValue(20, (int)lap.maxPower);
    
    msg.setFieldValue(21, lap.event);
    
    msg.setFieldValue(22, 0);
    
    msg.setFieldValue(11, 0);
    
    msg.setFieldValue(0, (short)9);
    
    msg.setEventType(EventType.STOP);
    msg.setFieldValue(24, (short)7);
    msg.setFieldValue(25, (short)2);
    
    encoder.write(msg);
    
    currentLap = new SegmentStats(this);
    lapCount++;
  }
}
