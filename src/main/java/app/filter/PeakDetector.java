package app.filter;

/**
 * Tracks ascent and descent on three independent tracks with hysteresis: a change of direction is
 * accepted only once it exceeds the track threshold, while smaller moves against the trend are
 * dropped.
 */
public class PeakDetector
{
  public static final float scales[] = {2.0f*7.50f, 2.0f*6.25f, 1.5f};

  public final double ascent[]     = new double[3];
  public final double descent[]    = new double[3];
  public final double slopes[]     = new double[3];
  public final double lastValue[]  = new double[3];
  public final double lastTime[]   = new double[3];
  public final boolean rising[] = new boolean[3];
  public double scale = 1.0;
  public double threshold = 5.0;

  public PeakDetector()
  {
    reset();
  }
  
	public final void reset()
	{
	  for (int track = 0; track < 3; track++)
	  {
	    lastValue[track] = -9999.0;
	    lastTime[track] = 0.0;
	    ascent[track] = 0.0;
	    descent[track] = 0.0;
	    slopes[track] = 0.0;
	  }
	}

	public final void update(int track, double value, double time, double minPeriod)
	{
	  // For example, with scale 1.0, track 0 needs a reversal of 15.0 and track 2 a reversal of
	  // 1.5.
	  double trackThreshold = scale * scales[track]; // threshold adjusted for track
	  double diff = 0.0; // difference to last sample
	  double slope = 0.0; // slope between last two samples

		// ignore invalid values
		if (value == -9999.0) {
			return;
		}

		// initialize if this is the first measured data point
		if (lastValue[track] == -9999.0)
		{
			lastValue[track] = value;
			lastTime[track] = time;
			rising[track] = false;
			return;
		}
		
		// skip samples closer in time than the larger of threshold and minPeriod
		double time_threshold = (threshold > minPeriod) ? threshold : minPeriod;
		// lastTime only moves when a sample is accepted, so rejected samples never shorten the gap
		// that the next sample is measured against.
		if ((time - lastTime[track]) < time_threshold) {
			return;
		}		

		diff = value - lastValue[track];
		slope = diff / (time-lastTime[track]);
		// ignore values changing by more than 0.5 units per second
		if (Math.abs(slope) > 0.5) {
			return;
		}

		// Running average that halves the weight of older slopes; it is updated before the
		// direction test, so samples ignored below still affect it.
		slopes[track] = (slopes[track] + slope) / 2.0;

		// track continues to rise
		if (rising[track])
		{
			if (diff > 0.0)
			{
				ascent[track] += diff;
				lastValue[track] = value;
				lastTime[track] = time;
			}     
			else if (diff <= -trackThreshold)
			{
				rising[track] = false;
				descent[track] -= diff;
				lastValue[track] = value;
				lastTime[track] = time;
			}
		}
		// track continues to fall
		else
		{
			if (diff < 0.0)
			{
				descent[track] -= diff;
				lastValue[track] = value;
				lastTime[track] = time;
			}
			else if (diff >= trackThreshold)
			{
				rising[track] = true;
				ascent[track] += diff;
				lastValue[track] = value;
				lastTime[track] = time;
			}
		}
	}
}
