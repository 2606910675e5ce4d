/*
 * Advances recording state on each timer tick through updateTimer, which returns at once while the
 * timer is disabled. Until a location exists, it only accumulates break time. While not recording,
 * it shows the position, counts pause time, and offers or triggers a start once the position moves
 * more than 100 m. While recording, each tick does one of two things. If the move since the last
 * point is within the accuracy or minimum-distance radius, it adds the elapsed time to breakTime.
 * Otherwise it closes a long break or writes a new packed sample, then refreshes charts, averages,
 * maxima and altitude statistics. trackDistance, lastTimerTime and breakTime carry state between
 * ticks and are also set by beginTrack and stopTracking.
 */
package com.cyratia.stracks;

import android.widget.CheckBox;
import android.widget.TextView;

import chart.ChartPoint;
import chart.ChartSeries;
import app.dialog.DialogBuilder;
import app.handlers.CheckChangeHandler;
import app.handlers.DialogActionListener;
import app.handlers.TimeoutCountdown;
import app.map.CancelHandler;
import app.track2.PackedPoint;

import com.cyratia.share.activity.DeleteConfirmListener;
import com.cyratia.share.activity.DismissDialogListener;
import com.cyratia.share.chart.ChartView;

import java.text.SimpleDateFormat;

public abstract class sTracksTimer extends sTracksLayout {

	@Override
	public final void updateTimer(long time) {
		if (!timerEnabled) return;
		
		currentTime = time;
		// A clock reading earlier than the begin time moves the begin back, so durations measured
		// from trackBeginTime, such as the break time below, cannot go negative.
		if (trackRunning && currentTime < trackBeginTime) {
			trackBeginTime = currentTime;
			String sdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime);
			writeLog("timer_action: set track_begin_time = " + sdate);
		}
		
		// Timeouts apply only to live outdoor use, measured from lastInteractionTime.
		// displayTimeout is compared in milliseconds as it is, while interactionTimeout is in
		// minutes, so 5 fires after 300000 ms.
		if (!simulationMode && indoorMode == 0) {
			long et = currentTime - lastInteractionTime;
			if (trackActive && displayTimeout > 0 && et > displayTimeout)
				turnScreenOff("Display Timeout");
			if ((trackActive || !trackName.equals("")) && interactionTimeout > 0 && et > interactionTimeout * 60 * 1000) {		
				// Resetting the interaction time keeps the dialog from reopening on the following
				// ticks while it is still shown.
				lastInteractionTime = currentTime;
				writeLog("Interaction Timeout Dialog");
				DialogBuilder db = new DialogBuilder(this, "Interaction Timeout");
				final int dp = dpToPx(10.0f);
				TextView tv = db.createTextView(); 
				tv.setTextSize(19);
				tv.setPadding(dp, dp, dp, dp / 2);	//left top right bottom
				tv.setText("Finish sTracks in 15 sec.");
				db.setContentView(tv);
				final TimeoutCountdown cdt = new TimeoutCountdown(this, tv);
				db.setSecondButton("Cancel", new DeleteConfirmListener(this, cdt, 9));
				db.cancelListener = new CancelHandler(this, cdt, 2);
				db.showDialog(false);	
				cdt.start();
			}			
		}	
		// Without a fix nothing else is updated. Before the first fix of a running track, the
		// whole time since the begin counts as break time.
		if (currentLocation == null) {
			if (trackRunning && lastLocation == null)
				breakTime = currentTime - trackBeginTime;
			updateDisplay();
			return;	
		}		
		if (lastLocation == null) {												// this is the first point after acquiring
			restLocation = currentLocation; lastTimerTime = currentTime; speed = 0.0; gpsDistance = 0.0;	// set previous time = now, else time difference will become huge!
			// The post-increment shows the hint once: homeHintCount 0 passes and becomes 1, and
			// later ticks fail the test. It also needs a barometer and no home position yet.
			if (homeLocRemind && homeLocation == null && barometerSensor != null && homeHintCount++ <= 0) {	
				DialogBuilder db = new DialogBuilder(this, "Home Position");
				db.message = language.equals("Deutsch") ? "Es wird empfohlen, eine\nHome-Position f\u00fcr die\nBarometer-Kalibrierung\nfestzulegen." : "It is recommended to define a home position to be used for barometer calibration.";
				CheckBox cb = db.createCheckBox();
				cb.setText("  " + dontShowAgainText);
				cb.setChecked(!homeLocRemind);
				cb.setOnCheckedChangeListener(new CheckChangeHandler(4, this));
				db.setContentView(cb);
				db.setContentPadding(5, 5, 5, 10);
				db.setSecondButton(yesText, new DialogActionListener(this, 9));
				db.setFirstButton(noText, new DismissDialogListener(6));
				db.showDialog(false);
			}
		}
		lastLocation = currentLocation;		
		if (!trackRunning) {	// monitoring only, no track yet
			if (trackOverlay != null) trackOverlay.updateLocation(lastLocation, true);
			// While stopped with points already recorded, the time since the previous tick is
			// added to pauseTime.
			if (trackPointCount > 0) pauseTime += currentTime - lastTimerTime;
			lastTimerTime = currentTime;
			updateDisplay();		

			// restLocation is where the first fix arrived or recording stopped. Clearing it after
			// a move over 100 m makes dist 0 on later ticks, so the prompt or auto-start fires
			// once.
			double dist = restLocation == null ? 0 : restLocation.distanceTo(lastLocation);
			if (dist > 100) {
				restLocation = null;
				if (trackAutoStart) {		
					String msg = autoStartText + "\n(" + "dist = " + (int) (dist + 0.5) + " m)\n"; 
					showMessage(movementTitle, msg, -6000);	// message
					startTracking();		
				} else {
					playSoundSlot(2);					// prompt user to manually start monitoring.
					DialogBuilder db = new DialogBuilder(this, movementTitle);
					db.message = trackActive ? resumeTrackText + " ?" : newTrackText + " ?";
					db.setSecondButton(yesText, new DialogActionListener(this, 7));		
					db.setFirstButton(noText, null);
					db.showDialog(false);
				}
			}		
			return;
		}
		
		if (trackRunning) {
			// dd is the distance since the last accepted tick. trackDistance only catches up with
			// gpsDistance at the end of this method, and the short-move return skips that.
			long dt = currentTime - lastTimerTime; 
			lastTimerTime = currentTime;
			double dd = gpsDistance - trackDistance;
			double[] v = altitudeValues;
			// The first running tick writes a sample at trackBeginTime and seeds the sums and
			// startAltitude, so later averages include this reading.
			if (trackPointCount == 0) {
				trackPointCount++;
				PackedPoint pt = new PackedPoint();	// init columns for the first point
				if (currentLocation == null)
					pt.setValues(0, trackBeginTime, 0.0, 0.0, 0.0, -1.0, speed, trackDistance, getClimb(), heartRate, (int) (power + 0.5f), (int) (cadence + 0.5f), (int) (temperature + 0.5f));
				else
					pt.setValues(0, trackBeginTime, currentLocation.getLongitude(), currentLocation.getLatitude(), getAltitude(), currentLocation.getAccuracy(), speed, trackDistance, getClimb(), heartRate, (int) (power + 0.5f), (int) (cadence + 0.5f), (int) (temperature + 0.5f));
				trackWriter.writeSample(pt);
				if (trackOverlay != null) trackOverlay.recordPoint(lastLocation);				
	      for (int i = 0; i <= 2; i++)
	  		if (v[i] != -9999.0)
					altitudeChart.addPoint(i, 0, v[i], 0);
	      speedChart.addPoint(0, 0, 0, 0);
				speedChart.addPoint(1, 0, 0, 0);
				heartRateSum = heartRate;	
				cadenceSum = cadence;
				powerSum = power;
				startAltitude = getAltitude();
			}
			// The move must exceed the larger of accuracy and pointMinDist. With pointMinDist 10
			// and accuracy 25, a 20 m move only adds dt to breakTime.
			double radius = currentLocation.getAccuracy();
			if (dd < (radius < pointMinDist ? pointMinDist : radius)) {
				breakTime += dt;
				updateDisplay();
				return;
			} 
			// A break of at least breakLimit closes the part with a type 1 sample and moves the
			// time into pauseTime. Breaks of 120 s or more also get a note, an alert marker and a
			// zero speed point.
			if (breakTime >= breakLimit) {	// end current part, reuse last point
				PackedPoint pt = new PackedPoint();
				pt.setValues(1, currentTime, lastLocation.getLongitude(), lastLocation.getLatitude(), getAltitude(), lastLocation.getAccuracy(), speed, trackDistance, getClimb(), heartRate, (int) (power + 0.5f), (int) (cadence + 0.5f), (int) (temperature + 0.5f));
				trackWriter.writeSample(pt);
				if (breakTime >= 120 * 1000) {	// write only longer wait times
					addTrackNote(pauseText + format(": %d sec", breakTime / 1000), false);
					if (trackOverlay != null) {
						trackOverlay.addPoint(trackOverlay.alerts, lastLocation, true, false);
						trackOverlay.redrawNeeded = true;
					}
					speedChart.addPoint(1, trackDistance / 1000, 0, 0);
				}					
				pauseTime += breakTime; 
				breakTime = 0;	
			} else {
				// Shorter breaks count as moving time, and a new type 0 sample is written.
				trackTime += breakTime;	breakTime = 0;
				// A jump over 1000 m since the last point is logged, and shown as a message
				// outside simulation.
				if (dd > 1000) {
					String t1 = format("Trackpoint %d", trackPointCount);	
					String t2 = distanceText + format("  %.1f km", dd / 1000);
					writeLog(t1); writeLog(t2); 
					if (!simulationMode) showMessage(t1, t2, -5000);
				}
				trackPointCount++;
				PackedPoint pt = new PackedPoint();
				if (lastLocation == null)
					pt.setValues(0, currentTime, 0.0, 0.0, 0.0, -1.0, speed, trackDistance, getClimb(), heartRate, (int) (power + 0.5f), (int) (cadence + 0.5f), (int) (temperature + 0.5f));
				else
					pt.setValues(0, currentTime, lastLocation.getLongitude(), lastLocation.getLatitude(), getAltitude(), lastLocation.getAccuracy(), speed, trackDistance, getClimb(), heartRate, (int) (power + 0.5f), (int) (cadence + 0.5f), (int) (temperature + 0.5f));
				trackWriter.writeSample(pt);
				if (trackOverlay != null) trackOverlay.recordPoint(lastLocation);		
				double ta = trackDistance / 1000;		// distance in km
				// For each altitude series with a value (-9999.0 marks none), the scaled end point
				// becomes the series hoverPoint. With auto-scaling on, it also widens the data
				// range. The point itself is added after the statistics below.
				for (int i = 0; i <= 2; i++) {
					if (v[i] != -9999.0) {
						// replace the current end point of the series and extend the scale range
						ChartView chart = altitudeChart;
						double x = chart.xScale * ta;
						double y = v[i] * chart.yScale;
						if (chart.autoScaleX) {
							if (x > chart.xDataMax) chart.xDataMax = (float) x;
							if (x < chart.xDataMin) chart.xDataMin = (float) x;
						}
						if (chart.autoScaleY) {
							if (y > chart.yDataMax) chart.yDataMax = (float) y;
							if (y < chart.yDataMin) chart.yDataMin = (float) y;
						}
						ChartSeries cs = chart.series.get(i);
						ChartPoint cp = new ChartPoint();
						cp.x = x;
						cp.y = y;
						cp.index = 0;
						cs.hoverPoint = cp;
					}
				}									
				// Speeds are in m/s and plotted in km/h, so 5 m/s shows as 18. Series 1 follows
				// the current speed for the first 200 m, then the average.
				speedChart.addPoint(0, ta, speed * 3.6f, 0);
				if (trackDistance < 200)
					speedChart.addPoint(1, ta, speed * 3.6f, 0);
				else
					speedChart.addPoint(1, ta, speedAvg * 3.6f, 0);
				if (heartRate > 0) {
					heartRateSum += heartRate;
					// The divisor is trackPointCount, which counts every written sample, including
					// the first one seeded above.
					heartRateAvg = heartRateSum / trackPointCount;
					heartRateChart.addPoint(0, ta, heartRate, 0);
					heartRateChart.addPoint(1, ta, heartRateAvg, 0);
				}
				if (cadence > 0) {
					cadenceSum += cadence;
					cadenceAvg = cadenceSum / trackPointCount;
					cadenceChart.addPoint(0, ta, cadence, 0);
					cadenceChart.addPoint(1, ta, cadenceAvg, 0);		
				}
				if (power > 0f) {
					powerSum += (double) power;
					powerAvg = powerSum / trackPointCount;
				}					
			}
			trackTime += dt;															
			trackDistance = gpsDistance;	// total distance	
			// gpsDistance is in metres and trackTime in ms, so 3000 m over 600000 ms gives 5 m/s.
			// Within the first second, the current speed is used instead.
			speedAvg = trackTime <= 1000 ? speed : gpsDistance * 1000 / trackTime;	// average
			if (speed > speedMax) speedMax = speed;
			if (cadence > cadenceMax) cadenceMax = cadence;
			if (heartRate > heartRateMax) heartRateMax = heartRate;
			// heartRateMin of 0 means unset, so the first positive reading becomes the minimum.
			if (heartRate > 0 && (heartRate < heartRateMin || heartRateMin == 0)) heartRateMin = heartRate;		
			altitudeStats.update(0, v[0], gpsDistance, radius);
			altitudeStats.update(1, v[1], trackDistance, radius);
			if (barometerSensor != null)
				altitudeStats.update(2, v[2], trackDistance, radius);
			if (trackDistance > 30) {
				if (getGradient() > gradientMax) gradientMax = getGradient();
				if (getGradient() < gradientMin) gradientMin = getGradient();
			}
			double ta = trackDistance / 1000;		// distance in km
			for (int i = 0; i <= 2; i++) {
				if (v[i] != -9999.0)
					altitudeChart.addPoint(i, ta, v[i], 0);
			}
			updateDisplay();		
		}		
	}

}
