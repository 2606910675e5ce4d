package app.tracks;

import android.location.Location;

import app.dialog.ProgressDialog;
import app.dialog.DelayedLayoutRunnable;
import app.fit.FitDateTime;
import app.fit.FitEvent;
import app.fit.FitHeader;
import app.fit.FitMessage;
import app.fit.FitRecord;
import app.fit.FitSession;
import app.handlers.TextUtil;
import app.track2.FitWriter;
import app.track2.SegmentStats;
import app.track2.TrackFile;

import com.cyratia.activity.TrackListActivity;

import java.io.File;

/**
 * Writes a track as FIT messages through the shared FitWriter while TrackFile parses it; the next
 * and previous segment stats are updated in step.
 */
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
        activity.logDebug(message);
    }


    @Override
    public final void onDataRecord(int last, long recordedPause)
    {
        // The recorded pause arrives in milliseconds; FIT timestamps here are whole seconds, so
        // 2500 ms becomes 2 s.
        long pauseSec = recordedPause / 1000;

        SegmentStats stats = session.next;
        long pauseTime = stats.lastTimeSec;

        FitEvent timerStop = new FitEvent();

        timerStop.setField(253, new FitDateTime(pauseTime).toValue());
        timerStop.setField(0, TextUtil.indexToCode46(1));
        timerStop.setLocalType(5);

        timerStop.setField(4, (short) 0);


        FitEvent timerStart = new FitEvent();
        // The timer restarts one pause length after the last point, e.g. last point at 1000 s with
        // a 2 s pause gives 1002 s.
        long unpauseTime = session.next.lastTimeSec + pauseSec;

        timerStart.setField(253, new FitDateTime(unpauseTime).toValue());
        timerStart.setField(0, TextUtil.indexToCode46(1));
        timerStart.setLocalType(1);

        timerStart.setField(4, (short) 0);

        // Both stats accumulate the same pause so lap and session totals agree.
        session.next.pauseTime += pauseSec;
        session.previous.pauseTime += pauseSec;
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

        // The open lap is closed before the session summary so its lap count includes it.
        session.writeLap();
        SegmentStats previous = session.previous;
        session.time += previous.pointDuration;
        FitSession summary = new FitSession(FitHeader.fileTypeForNumber(18));
        summary.setField(254, 0);
        summary.setField(2, new FitDateTime(previous.firstTimeSec).toValue());
        summary.setField(253, new FitDateTime(previous.lastTimeSec).toValue());
        FitWriter previousSession = previous.session;
        summary.setField(3, FitWriter.toSemicircles(previous.firstLng));
        summary.setField(4, FitWriter.toSemicircles(previous.firstLat));

        summary.setField(8, (float) previous.pointDuration);
        summary.setField(7, (float) previous.totalDuration);
        summary.setField(9, previous.totalDistance);
        summary.setField(14, previous.avgSpeed);
        summary.setField(15, previous.maxSpeed);
        summary.setField(16, (short) (int) previous.avgHeartRate);
        summary.setField(17, (short) (int) previous.maxHeartRate);
        summary.setField(18, (short) (int) previous.avgPower);
        summary.setField(19, (short) (int) previous.maxPower);
        summary.setField(20, (int) previous.avgCadence);
        summary.setField(21, (int) previous.maxCadence);
        summary.setField(22, previous.avgGradient);
        summary.setField(23, 0);
        summary.setField(11, 0);
        summary.setField(26, previousSession.lapCount);
        summary.setField(25, previousSession.sessionCount);
        summary.setField(10, 5000L);
        summary.setField(5, (short) 2);
        summary.setField(6, (short) 0);
        summary.setField(0, (short) 9);
        summary.setLocalType(2);

        // msgCount is bumped by hand after each summary write, so it must stay next to the write.
        session.fileOut.write(summary);
        session.msgCount++;
    }


    @Override
    public final boolean onPoint(Location location, double distance, double speed, double gradient, int heartRate, int power, int cadence, int temp)
    {
        TrackListActivity activity = this.activity;
        // The point counter lives on the activity, so it keeps counting across files unless reset
        // there.
        int pointCount = ++activity.pointCounter;

        // Progress is posted every 100 points only, to keep UI traffic low; with no dialog nothing
        // is posted.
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
        SegmentStats previous = session.previous;

        // The first point takes the segment start time, and later points never go before it, so
        // timestamps never precede the segment start.
        if (previous.pointCount == 0)
            fitTime = previous.firstTimeSec;
        else if (fitTime < previous.firstTimeSec)
            fitTime = previous.firstTimeSec;

        // Both stats get every point so lap and session summaries see the same data.
        session.next.addDataPoint(fitTime, lng, lat, dist, spd, grade, heartRate, power, cadence);
        session.previous.addDataPoint(fitTime, lng, lat, dist, spd, grade, heartRate, power, cadence);

        FitMessage lastRecord = new FitRecord();

        lastRecord.setField(253, new FitDateTime(fitTime).toValue());

        {
        lastRecord.setField(1, FitWriter.toSemicircles(lng));
        lastRecord.setField(0, FitWriter.toSemicircles(lat));
        lastRecord.setField(2, alt);
        lastRecord.setField(5, dist);
        lastRecord.setField(6, spd);
        lastRecord.setField(3, (short) heartRate);
        lastRecord.setField(7, power);
        lastRecord.setField(4, (short) cadence);
        lastRecord.setField(13, (byte) temp);
        }

        session.fileOut.write(lastRecord);

        return true;
    }
}
