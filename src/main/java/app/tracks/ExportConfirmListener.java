/*
 * Runs when the export dialog is confirmed. It reads the chosen target and format radio buttons,
 * sets up the shared progress dialog for that format, and starts a ShareExportTask that receives
 * this listener. The task can then read the paths, files, activity and dialog stored here. All
 * fields are fixed at construction and only read afterward.
 */
package app.tracks;

import android.content.DialogInterface;
import android.widget.RadioGroup;

import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;
import app.handlers.ShareExportTask;

import com.cyratia.activity.TrackListActivity;

import java.io.File;

public final class ExportConfirmListener implements DialogInterface.OnClickListener
{
	public final DialogBuilder task;
	public final ProgressDialog progressDialog;
	public final TrackListActivity activity;
	public final RadioGroup targetGroup;
	public final RadioGroup formatGroup;
	public final String fitPath;
	public final String gpxPath;
	public final File trackFile;
	public final File fitFile;
	public final File gpxFile;

	public ExportConfirmListener (TrackListActivity activity_, RadioGroup targetGroup_, RadioGroup formatGroup_, ProgressDialog dialog, String fitPath_, String gpxPath_, File trackFile_, File fitFile_, File gpxFile_, DialogBuilder task_)
	{
		targetGroup = targetGroup_;
		formatGroup = formatGroup_;
		activity = activity_;
	    progressDialog = dialog;
	    fitPath = fitPath_;
	    gpxPath = gpxPath_;
	    trackFile = trackFile_;
	    fitFile = fitFile_;
	    gpxFile = gpxFile_;
	    task = task_;
	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which)
	{
		// The checked ids are the radio button ids themselves, or -1 when nothing is checked, and
		// they are passed to the task unchanged.
		final int target = targetGroup.getCheckedRadioButtonId();
		final int format = formatGroup.getCheckedRadioButtonId();
	    progressDialog.style = activity.iconRes;
	    // 9001 is the id of the FIT radio button
	    if (format == 9001) {
	        progressDialog.title = "FIT Export";
	        progressDialog.setTitle(fitPath);
	    } else {
	        progressDialog.title = "GPX Export";
	        progressDialog.setTitle(gpxPath);
	    }
        // The dialog is fully configured before createContent: it is made non-cancelable and given
        // its current / total counter format. Only after that is the task started.
        progressDialog.setCancelable(false);
        progressDialog.setProgressFormat("%d / %d");
        progressDialog.progressDrawable = activity.normalIcon;
        progressDialog.createContent();
        new ShareExportTask(this, format, target, 1).start();
	}
}
