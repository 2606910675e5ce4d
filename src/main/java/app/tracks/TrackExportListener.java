/*
 * Writes one track to a FIT file as the track reader calls back. Each point becomes a record
 * message, each recorded pause becomes a stop and start event pair, each new lap is written by the
 * FitWriter, and the end adds a session summary. Every sample goes into both currentLap and
 * previousLap, and the summary is built from previousLap, so both must be non-null before reading
 * starts.
 */
package app.tracks;

import android.location.Location;

import app.dialog.ProgressDialog;
import app.dialog.DelayedLayoutRunnable;
import app.handlers.TextUtil;
import app.track2.FitWriter;
import app.track2.SegmentStats;
import app.track2.TrackFile;

import com.cyratia.activity.TrackListActivity;
import com.garmin.fit.DateTime;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.Mesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import java.io.File;

public final class TrackExportListener extends TrackFile
{
    public final TrackListActivity activity;
    public final FitWriter session;
    public final ProgressDialog progress;


    public TrackExportListener(TrackListActivity activity, File trackFile, FitWriter exportSession, ProgressDialog progress)
    {
        super(trackFile);

        this.activity = activity;

        this.session = exportSession;
        this.progress = progress;
    }


    @Override
    public final void onError(String message)
    {
        // Reader errors are only logged here; nothing is written to the FIT output for them.
        activity.logDebug(message);
    }


    @Override
    public final void onDataRecord(int last, long recordedPause)
    {
        // The pause arrives in milliseconds and is truncated to whole seconds, e.g. 90500 ms gives
        // 90 s.
        long pauseSec = recordedPause / 1000;

        SegmentStats stats = session.currentLap;
        long pauseTime = stats.lastTime;

        // The stop event is stamped with the last sample time and the start event with that time
        // plus the pause. For example, a last time of 1000 and a 90 s pause give 1000 and 1090, so
        // the gap between the events spans the pause.
        EventMesg timerStop = new EventMesg();

        timerStop.setFieldValue(253, new DateTime(pauseTime).getTimestamp());
        timerStop.setFieldValue(0, TextUtil.indexToCode46(1));
        timerStop.setEventType(EventType.STOP_ALL);

        timerStop.setFieldValue(4, (short) 0);
        session.encoder.write(timerStop);


        EventMesg timerStart = new EventMesg();
        long unpauseTime = session.currentLap.lastTime + pauseSec;

        timerStart.setFieldValue(253, new DateTime(unpauseTime).getTimestamp());
        timerStart.setFieldValue(0, TextUtil.indexToCode46(1));
        timerStart.setEventType(EventType.START);

        timerStart.setFieldValue(4, (short) 0);
        session.encoder.write(timerStart);

        // Both stats objects gain the pause, matching how onPoint feeds every sample to both.
        session.currentLap.pausedTime += pauseSec;
        session.previousLap.pausedTime += pauseSec;
    }


    @Override
    public final void onLapStart()
    {
        session.writeLap();
    }


    @Override
    public final void onFinish()
    {
        activity.logDebug("export_fit: 0 points.");

        // The last lap goes through writeLap before the summary is built, as onLapStart does for
        // earlier laps.
        session.writeLap();
        SegmentStats previous = session.previousLap;
        session.startTime += previous.movingTime;
        SessionMesg summary = new SessionMesg();
        summary.setFieldValue(254, 0);
        summary.setFieldValue(2, new DateTime(previous.startTime).getTimestamp());
        summary.setFieldValue(253, new DateTime(previous.lastTime).getTimestamp());
        FitWriter previousSession = previous.writer;
        summary.setFieldValue(3, FitWriter.toSemicircles(previous.startLat));
        summary.setFieldValue(4, FitWriter.toSemicircles(previous.startLon));

        // Times are written as floats, and the heart rate, cadence and power values are truncated
        // to whole numbers, e.g. an average heart rate of 142.7 is written as 142.
        summary.setFieldValue(8, (float) previous.movingTime);
        summary.setFieldValue(7, (float) previous.elapsedTime);
        summary.setFieldValue(9, previous.distance);
        summary.setFieldValue(14, previous.speed);
        summary.setFieldValue(15, previous.maxSpeed);
        summary.setFieldValue(16, (short) (int) previous.avgHeartRate);
        summary.setFieldValue(17, (short) (int) previous.maxHeartRate);
        summary.setFieldValue(18, (short) (int) previous.avgCadence);
        summary.setFieldValue(19, (short) (int) previous.maxCadence);
        summary.setFieldValue(20, (int) previous.avgPower);
        summary.setFieldValue(21, (int) previous.maxPower);
        summary.setFieldValue(22, previous.event);
        summary.setFieldValue(23, 0);
        summary.setFieldValue(11, 0);
        // The lap and session counts are read from the FitWriter held by previousLap.
        summary.setFieldValue(26, previousSession.lapCount);
        summary.setFieldValue(25, previousSession.sessionCount);
        summary.setFieldValue(10, 5000L);
        summary.setFieldValue(5, (short) 2);
        summary.setFieldValue(6, (short) 0);
        summary.setFieldValue(0, (short) 9);
        summary.setEventType(EventType.STOP);

        session.encoder.write(summary);
        session.messageCount++;
    }


    @Override
    public final boolean onPoint(Location location, double distance, double speed, double gradient, int heartRate, int power, int cadence, int temp)
    {
        TrackListActivity activity = this.activity;
        // The activity's sessionIndex is incremented once per point. When a progress dialog
        // exists, every 100th count, such as 100, 200 and 300, posts a kind-20
        // DelayedLayoutRunnable to the activity handler.
        int pointCount = ++activity.sessionIndex;

        if (progress != null)
            if (pointCount % 100 == 0)
            {
                DelayedLayoutRunnable runnable = new DelayedLayoutRunnable(20, this);
                activity.handler.post(runnable);
            }

        long t = location.getTime();

        double lng = location.getLongitude();
        double lat = location.getLatitude();
        float alt = (float) location.getAltitude();
        float dist = (float) distance;
        float spd = (float) speed;
        int grade = (int) gradient;

        long unixTime = t;
        // seconds since the FIT epoch (1989-12-31 00:00 UTC)
        long fitTime = (unixTime - 631065600000L) / 1000;
        SegmentStats previous = session.previousLap;

        // Times are clamped to previousLap.startTime: the first sample takes the start time
        // exactly, and a later sample that computes earlier is raised to it, e.g. a start of 500
        // and a computed 480 give 500.
        if (previous.sampleCount == 0)
            fitTime = previous.startTime;
        else if (fitTime < previous.startTime)
            fitTime = previous.startTime;

        session.currentLap.addSample(fitTime, lng, lat, dist, spd, grade, heartRate, power, cadence);
        session.previousLap.addSample(fitTime, lng, lat, dist, spd, grade, heartRate, power, cadence);

        Mesg lastRecord = new RecordMesg();

        lastRecord.setFieldValue(253, new DateTime(fitTime).getTimestamp());

        {
        // Coordinates are converted to semicircles. Heart rate and cadence are narrowed to short
        // and temperature to byte, so a temperature outside -128 to 127 wraps.
        lastRecord.setFieldValue(1, FitWriter.toSemicircles(lng));
        lastRecord.setFieldValue(0, FitWriter.toSemicircles(lat));
        lastRecord.setFieldValue(2, alt);
        lastRecord.setFieldValue(5, dist);
        lastRecord.setFieldValue(6, spd);
        lastRecord.setFieldValue(3, (short) heartRate);
        lastRecord.setFieldValue(7, power);
        lastRecord.setFieldValue(4, (short) cadence);
        lastRecord.setFieldValue(13, (byte) temp);
        }

        session.encoder.write(lastRecord);

        return true;
    }
}
