/*
 * Runs the life cycle of a recorded track on shared activity state. beginTrack resets counters,
 * charts and overlay and opens a TrackWriter. startTracking begins a track if none is active and
 * sets trackRunning, which updateTimer needs before it writes samples. stopTracking and
 * finishTrack end recording, and finishTrack also saves summary values through TrackFile, syncs
 * logs and offers an upload. addLap marks lap boundaries, loadCourseTrack reads a reference course
 * with TrackRewriter, and loadGpsTrack hands a file to StatusViewHolder with simulationMode set,
 * under which these methods skip most service commands.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import chart.ChartSeries;
import app.dialog.DialogBuilder;
import app.handlers.ClientLogWriter;
import app.handlers.RunnableTask;
import app.handlers.SyncTask;
import app.handlers.TextUtil;
import app.handlers.TrackRewriter;
import app.handlers.TrackSinkProgress;
import app.handlers.StatusViewHolder;
import app.track2.PackedPoint;
import app.track2.TrackFile;
import app.track2.TrackWriter;
import pellavan.TracksClient;

import com.cyratia.share.activity.BackgroundTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class sTracksTrack extends sTracksBasic {

	public static final int DEFAULT_TRACK_TYPE = 0;

	public final void loadCourseTrack(File fp, boolean overwrite_model) {
		writeLog("course_load_trk: file = " + fp.getPath());

		TrackRewriter tf = new TrackRewriter(this, fp, DEFAULT_TRACK_TYPE);
		// Series 3 is the one beginTrack keeps when courseFile is set, so only it is cleared here.
		altitudeChart.clearSeries(3);
		trackOverlay.routeA.clear();
		trackOverlay.routeB.clear();
		trackOverlay.resetBounds();
		mapView.setRotation(0f);

		if (overwrite_model && pageEnabled[3])	
			handler.post(new RunnableTask(this, 2));

		tf.readAll();

		// The course values are read from the rewriter's state, so they are only valid after
		// readAll.
		courseLength = tf.lastDistance;
		courseAscent = tf.lastAscent;
		coursePauseTime = tf.computePausedSeconds();
		if (overwrite_model && pageEnabled[3]) {
			handler.post(new RunnableTask(this, 3));
			new BackgroundTask(11, this).start();
		}			
	}

	public final void addLap(int method) {
		lapCount++;
		if (!simulationMode)
			sendServiceCommand("lap", null, null);
		String rec_type = "L";
		// The "L" record marks the lap boundary in the track file, between the samples before and
		// after it.
		trackWriter.writeLine(rec_type);		
		lapStartTime = trackTime; lapStartDistance = trackDistance; lapStartClimb = getClimb(); resetLapStats(); 
		// The running sums are copied as the lap's starting values, so lap figures can be taken as
		// differences from the totals.
		lapHeartRateSum = heartRateSum; lapCadenceSum = cadenceSum; lapPowerSum = powerSum;
		long lapMillis = lapAutoTime * 60 * 1000;	// x minutes
		int lapMeters = lapAutoDist * 1000;				// x km	
		// Methods 1 and 2 snap the lap start back to the last whole interval. lapAutoTime 5 gives
		// 300000 ms, so trackTime 730000 becomes 600000. lapAutoDist 2 turns 4500 m into 4000 m.
		// Any other method keeps the current values.
		if (method == 1) lapStartTime = (int) (trackTime / lapMillis) * lapMillis;	// round down to lap interval
		if (method == 2) lapStartDistance = (int) (trackDistance / lapMeters) * lapMeters;	// round down to lap distance
	}	

	public final void beginTrack(String name, boolean noTrackState) {
		writeLog("track_begin");

		// Clear Chart
		if (courseFile != null) {
			ChartSeries cs = altitudeChart.series.get(3);
			if (cs.points.size() > 0) {
				altitudeChart.autoScaleX = false;
				altitudeChart.autoScaleY = false;
			}
			altitudeChart.clearSeries(0);
			altitudeChart.clearSeries(1);
			altitudeChart.clearSeries(2);
		} else {
			altitudeChart.clearAll();
		}
		speedChart.clearAll();
		heartRateChart.clearAll();
		Date date = new GregorianCalendar().getTime();
		// This wall-clock start in ms is what updateTimer uses for the first sample and for break
		// time before the first fix.
		trackBeginTime = date.getTime();		// begin of global times
		if (name == null) {
			trackFullName = TextUtil.formatDate("yyyy-MM-dd", date) + "-" + TextUtil.formatDate("HH-mm-ss", date);		
		} else {	
			writeLog("");
			writeLog("loading: name = " + name); 
			trackFullName = name;
		}
		String sdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(trackBeginTime);
		writeLog("track_begin_time = " + sdate);

		trackName = trackFullName;
		// The generated name has 19 characters (date, hyphen, time with hyphens), so the
		// 16-character cut drops its final "-ss" seconds part.
		if (trackName.length() > 16) trackName = trackName.substring(0, 16);

		final boolean m_is_simtra = simulationMode;
		if (!m_is_simtra) sendServiceCommand("begin", trackFullName, null);
		writeLog("track_name = " + trackName);
		writeLog("point_mindist = " + pointMinDist);

		// Initialize global vars
		lastLocation = null;
		lapCount = 0;
		lapStartTime = 0; lapStartDistance = 0; lapStartClimb = 0; lapHeartRateSum = 0; lapCadenceSum = 0; lapPowerSum = 0;		
		altitudeStats.reset();
		gradientMax = 0; gradientMin = 0; heartRateMin = 0; heartRateMax = 0; cadenceMax = 0; trackDistance = 0; 
		trackTime = 0; currentTime = 0; lastTimerTime = 0; pauseTime = 0; breakTime = 0; 
		trackPointCount = 0; 
		speedMax = 0; speedAvg = 0; heartRateSum = 0; heartRateAvg = 0; cadenceSum = 0; cadenceAvg = 0; powerSum = 0; powerAvg = 0;
		trackActive = true;	
		trackOverlay.gpsLocation = null;
		trackOverlay.recordedLocation = null;
		trackOverlay.trackPoints.clear();
		trackOverlay.simplifiedPoints.clear();
		trackOverlay.alerts.clear();
		trackOverlay.overlayPoints.clear();
		trackOverlay.resetBounds();
		updateState();

		// Initialize sTracks track file
		File fp = null;
		// A file is created only for a generated name or with noTrackState; otherwise the writer
		// gets a null file.
		if (name == null || noTrackState) {
			fp = new File(trackFolder, TextUtil.appendTwo(new StringBuilder(), trackName, ".trk"));
		}
		trackWriter = new TrackWriter(fp);
		trackWriter.writeHeader(trackName, deviceName, null, null, null);

		calibrationCount = 0;							// #calibrations
		if (!simulationMode) {
			setServiceState(1);
			mapView.setZoomAndRefresh(17);
		}
	}

	public final void finishTrack(final int amount, String tn, String tc) {
		if (!trackActive) return;
		indoorMode = 0;
		sendServiceCommand("gps", "enable", null);
		// stopTracking may still write a closing sample, so it must run before the writer is
		// closed.
		stopTracking();
		trackWriter.close();
		handler.post(new RunnableTask(this, 1));
		restLocation = null;
		if (!simulationMode) sendServiceCommand("finish", null, null);
		Date date = new GregorianCalendar().getTime();
		trackEndTime = date.getTime();		// end of global times
		trackActive = false;		
		updateState();
		updateDisplay();		
		File fp = trackWriter.file;
		if (fp == null) return;
		writeLog("addInfoLine: " + fp.getPath());
		TrackFile tf = new TrackFile(fp);
		String txt = format("Calibrations: %d ", calibrationCount);
		double climb = getClimb();
		// Millisecond times are passed as whole seconds, divided by 1000. Averages and
		// temperatures are rounded with +0.5, so a heart-rate average of 142.6 becomes 143.
		tf.saveTrack(tn, tc, (int)(trackBeginTime / 1000), (int)(trackEndTime / 1000), (int)(trackTime / 1000), (int)(pauseTime / 1000), 
									trackWriter.count, lapCount, trackDistance, climb, 
									speedMax, (int)(heartRateAvg + 0.5), heartRateMax, (int)(cadenceAvg + 0.5), (int)(cadenceMax + 0.5), (int)(powerAvg + 0.5), 
									(int)energy, (int)(minTemperature + 0.5), (int)(maxTemperature + 0.5), txt);
		if (stateFile.exists()) stateFile.delete();
		if (!simulationMode) {
			String frs = TextUtil.appendTwo(new StringBuilder(), trackName, ".log");
			// Logs are synced only outside simulation and with a non-empty user name. The three
			// log files go to SyncTask along with trackName plus ".log".
			if (!userName.equals("")) {
				File[] fpl = {new File(logDir, "service_log.txt"), new File(logDir, "logfile.txt"), new File(logDir, "tracklist_log.txt")};
				TracksClient sc = new ClientLogWriter(this, this, clientVersion, 0);
				sc.host = serverHost; 
				sc.port = 9667;
				sc.setTimeout(serverTimeout);
				sc.user = userName; 
				sc.password = "no_check";
				new SyncTask(this, sc, fpl, frs, 1).start();
			}
		}
		// An upload is opened only for a positive amount, using the just-saved track file.
		if (amount > 0) openTrackUpload(amount, fp);		
		if (!simulationMode) setServiceState(0);
	}

	public final void startTracking() {
		// The task is posted on every call, even when recording is already running.
		handler.post(new RunnableTask(this, 0));
		if (trackRunning) return;

		// Starting with no active track creates one with a generated name and its own file.
		if (!trackActive) beginTrack(null, false);
		if (!simulationMode) {
			if (indoorMode == 0)
				sendServiceCommand("start", null, null);
			else
				sendServiceCommand("start", "indoor", format("%.2f", simulatedSpeed / 3.6f));	// simulated speed
		}
		trackRunning = true;

		updateState();
		updateDisplay();

		if (simulationMode) return;

		// A live outdoor start without a fix shows the waiting message instead of the start sound
		// and announcement.
		if (indoorMode == 0 && currentLocation == null) {
			showMessage(gpsWaitTitle, gpsWaitText, -3000);
		} else {
			playSoundSlot(5);
			announce(" Timer Start ");
		}
	}

	public final void stopTracking() {
		if (!trackRunning) return;
		writeLog("track_stop");
		final boolean m_is_simtra = simulationMode;
		if (!m_is_simtra) sendServiceCommand("stop", null, null);		
		writeLog("current_break: " + formatDuration(breakTime));
		// The closing point of a pending break is written only if a location exists and the break
		// reached breakLimit; shorter breaks stay in breakTime.
		if (lastLocation != null && breakTime >= breakLimit) {			// end current part, reuse last point
			PackedPoint pt = new PackedPoint();
			pt.setValues(1, currentTime, lastLocation.getLongitude(), lastLocation.getLatitude(), getAltitude(), lastLocation.getAccuracy(), speed, trackDistance, getClimb(), heartRate, (int) (power + 0.5f), (int) (cadence + 0.5f), (int) (temperature + 0.5f));
			trackWriter.writeSample(pt);
			pauseTime += breakTime; 											// increment break time
			breakTime = 0;	
		}

		// While stopped, updateTimer measures from these two values. A move over 100 m from this
		// spot prompts a restart, and pause time is counted from this moment.
		restLocation = lastLocation;
		lastTimerTime = currentTime;
		trackRunning = false;

		updateState();
		playSoundSlot(6);
		announce(" Timer Stop ");
		updateDisplay();
	}

	@Override
	public final void loadGpsTrack(final File gps_file, final File track_file, boolean resume) {
		writeLog("");
		writeLog("track_load_gps");
		writeLog("gps_file : " + gps_file.getPath());
		writeLog("resume = " + resume);

		DialogBuilder db = new DialogBuilder(this);
		final View v = db.inflateView(R.layout.progress);
		final TextView rn = (TextView)v.findViewById(R.id.progress_file);
		final ProgressBar pb = (ProgressBar)v.findViewById(R.id.progress_bar);
		final TextView dt = (TextView)v.findViewById(R.id.progress_time);

		// show progress dialog
		db.title = resume ? resumeTitle : loadTitle;
		db.showDialog(false);

		final TrackSinkProgress iface = new TrackSinkProgress(this, gps_file, pb, dt);
		// Both flags are set before the holder starts. While loading, beginTrack, startTracking
		// and stopTracking therefore skip service commands, and updateTimer skips its timeout
		// checks.
		simulationMode = true;
		trackLoading = true;
		rn.setText(iface.readName());
		dt.setText("00:00 h");	

		new StatusViewHolder(this, resume, track_file, iface, pb, dt, db).start();
	}	
}
