package app.track2;

import p0.i1;
import p0.n0;
import p0.u_2;
import p0.w0;

public final class FitWriter
{
  public w0 encoder;
  public SegmentStats previousLap;
  public SegmentStats currentLap;
  public int sessionCount;
  public int lapCount;
  public int messageCount;
  public long startTime;
  
  // degrees to semicircles (2^31 per 180 degrees)
  public static int toSemicircles(double degrees)
  {
    // For example, 90 degrees gives 1073741824 and 180 degrees overflows the int cast.
    return (int) (degrees*2147483648.0/180.0);
  }
  
  public final void writeLap()
  {
    SegmentStats lap = currentLap;
    i1 msg;
    
    msg = new i1(n0.b(19));
    msg.q(254, 0);
    msg.q(2, new u_2(lap.startTime).a());
    msg.q(253, new u_2(lap.lastTime).a());
    
    msg.q(3, toSemicircles(lap.startLon));
    msg.q(4, toSemicircles(lap.startLat));
    
    msg.q(5, toSemicircles(lap.endLon));
    msg.q(6, toSemicircles(lap.endLat));
    
    msg.q(8, (float)lap.movingTime);
    msg.q(7, (float)lap.elapsedTime);
    
    msg.q(9, lap.distance);
    
    msg.q(13, lap.speed);
    msg.q(14, lap.maxSpeed);
    
    msg.q(15, (short)lap.avgHeartRate);
    msg.q(16, (short)lap.maxHeartRate);
    
    msg.q(17, (short)lap.avgPower);
    msg.q(18, (short)lap.maxPower);
    
    msg.q(19, (int)lap.avgCadence);
    msg.q(20, (int)lap.maxCadence);
    
    msg.q(21, lap.event);
    
    msg.q(22, 0);
    
    msg.q(11, 0);
    
    msg.q(0, (short)9);
    
    msg.d(2);
    msg.q(24, (short)7);
    msg.q(25, (short)2);
    
    encoder.c(msg);
    
    // Writing a lap resets the statistics and increments the lap count, so each lap is written
    // once.
    currentLap = new SegmentStats(this);
    lapCount++;
  }
}
