/*
 * Accumulates the statistics of one lap from successive samples. The first sample fixes the start
 * time and position, and each sample moves the end point and updates the durations, maxima and
 * running averages that FitWriter.writeLap reads.
 */
package app.track2;

public final class SegmentStats
{
  public final FitWriter writer;

  public long startTime;
  public long lastTime;
  public long elapsedTime;
  public long movingTime;
  public long pausedTime;
  
  public double startLat, startLon;
  public double endLat, endLon;
  
  public int event;
  public float distance;
  
  public float speed, maxSpeed;
  public float avgHeartRate, maxHeartRate;
  public float avgPower, maxPower;
  public float avgCadence, maxCadence;
  
  public int sampleCount;
 
  public SegmentStats(FitWriter out)
  {
    writer = out;
  }
  
  public final void addSample(
      long time, double lon, double lat,
      float distance,
      float speed,
      int event,
      int heartRate,
      int power,
      int cadence)
  {
    if (sampleCount == 0) {
      startTime = time;
      startLat = lat;
      startLon = lon;
    }
    
    endLat = lat;
    endLon = lon;
    lastTime = time;
    
    // pausedTime is not changed in this class, so movingTime equals elapsedTime unless a caller
    // sets it.
    elapsedTime = time - startTime;
    movingTime = elapsedTime - pausedTime;
    
    // The given distance replaces the previous value rather than being added to it.
    this.distance = distance;
    this.event = event;
    
    if (speed > maxSpeed) maxSpeed = speed;
    
    if (heartRate > maxHeartRate) maxHeartRate = heartRate;
    if (cadence > maxCadence) maxCadence = cadence;
    if (power > maxPower) maxPower = power;
    
    // On the first sample elapsedTime is 0, so speed keeps its previous value.
    if (elapsedTime > 0) this.speed = distance / elapsedTime;
    
    // Running mean: with avgHeartRate at 100 after 2 samples and a new value of 130, the result is
    // (200 + 130) / 3 = 110.
    avgHeartRate = avgHeartRate*sampleCount + heartRate;
    avgCadence = avgCadence*sampleCount + cadence;
    avgPower = avgPower*sampleCount + power;
    
    sampleCount++;
    
    avgHeartRate /= sampleCount;
    avgCadence /= sampleCount;
    avgPower /= sampleCount;
  }
}
