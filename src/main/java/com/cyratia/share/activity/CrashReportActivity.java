/*
 * Shows a crash report passed in intent extras and prepares an email share of it. A header
 * combines app name, formatted version, package, SDK level and device model. The on-screen report
 * colors exception lines red and lines naming com.cyratia yellow. A plain-text copy goes into an
 * ACTION_SEND_MULTIPLE intent, together with any crash and log files that exist, attached as
 * FileProvider URIs. shareIntent, attachments and dialog are kept in fields. The buttons and the
 * dialog pass this activity and a numeric code to their listener classes.
 */
package com.cyratia.share.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.dialog.DialogBuilder;
import app.dialog.SimpleDialogFragment;

import com.cyratia.share.compat.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CrashReportActivity extends Activity {

	public TextView titleView;
	public ScrollView reportScroll;
	public TextView  reportView;
	public Intent    shareIntent;
	public ArrayList<Uri> attachments;

	public LinearLayout rootLayout;
	public LinearLayout buttonLayout;
	public DialogBuilder dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the dialog is built at the end of onCreate.
		SimpleDialogFragment.defaultTheme = 2;
		Log.v("sTracksLog", "CrashReportDialog: onCreate");
		
		// create the layout manually
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setPadding(10, 10, 10, 10);
		rootLayout.setBackgroundColor(Color.BLACK);
		
		titleView  = new TextView(this);
		titleView.setTextSize(19);
		titleView.setTextColor(Color.WHITE);
		titleView.setBackgroundColor(0xff777777);
		titleView.setPadding(10, 10, 10, 10);
		rootLayout.addView(titleView);
		
		reportScroll = new ScrollView(this);
		reportView   = new TextView(this);
		reportView.setTextSize(16);
		reportView.setTextColor(Color.WHITE);
		reportView.setTypeface(Typeface.MONOSPACE);
		reportScroll.addView(reportView);
		// Layout params exist only after addView assigns the parent's defaults, so the casts below
		// must follow it. Weight 1 lets the scroll view fill the space between the title and the
		// buttons.
		rootLayout.addView(reportScroll);
		((LinearLayout.LayoutParams) reportScroll.getLayoutParams()).weight = 1;
		((LinearLayout.LayoutParams) reportScroll.getLayoutParams()).topMargin = 10;
		((LinearLayout.LayoutParams) reportScroll.getLayoutParams()).bottomMargin = 15;
		
		buttonLayout = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setTextSize(18);
		// Listener code 0 is Cancel and 1 is Submit, the reverse of the dialog listener codes
		// below. Each button gets weight 1 after being added, so the two share the row.
		cancel.setOnClickListener(new CrashReportClickListener(this, 0));
		buttonLayout.addView(cancel);
		((LinearLayout.LayoutParams) cancel.getLayoutParams()).weight = 1;
		
		Button submit = new Button(this);
		submit.setText("Submit");
		submit.setTextSize(18);
		submit.setOnClickListener(new CrashReportClickListener(this, 1));
		buttonLayout.addView(submit);
		((LinearLayout.LayoutParams) submit.getLayoutParams()).weight = 1;

		rootLayout.addView(buttonLayout);
		setContentView(rootLayout);
		applyStatusBarInset(rootLayout);

		String packageName = getPackageName();
		int version_code = androidx.core.widget.AppHelper.versionCode(this);
		String version_name ;
		// For example, 1234 becomes "1.234" and 95 becomes "0.95". Locale.US keeps the dot as the
		// decimal separator.
		if (version_code >= 1000) {
			float float_version = version_code * .001f;
			version_name = String.format(Locale.US, "%.3f", float_version);
			
		} else {
			float float_version = version_code * .01f;
			version_name = String.format(Locale.US, "%.2f", float_version);
		}
		
		Intent intent = getIntent();
		String application_name = intent.getStringExtra("CrashAppName");
		String report = intent.getStringExtra("CrashText");
		String crash_path = intent.getStringExtra("CrashPath");
		String log1_path  = intent.getStringExtra("Log1Path");
		String log2_path  = intent.getStringExtra("Log2Path");
		
		Log.v("sTracksLog", "crash_path: " + crash_path);
		Log.v("sTracksLog", "log1_path: " + log1_path);
		Log.v("sTracksLog", "log2_path: " + log2_path);
		
		String title_info = application_name + "-" + version_name + "\n" + 
		packageName + "\n" + 
		"Android: SDK " + Build.VERSION.SDK_INT + "\n" + 
		"Device:  " + Build.MODEL;
		
		titleView.setText(title_info);
		String text_report = title_info + "\n\n";
		
		// report must be non-null here. Each trimmed line goes into the plain text followed by a
		// blank line, then gets a font tag for the HTML view. The Exception check takes priority
		// over the package check.
		String[] lines = report.split("\n");

    	report = "";
    	for (int i = 0; i < lines.length; ++i) {
    		String line = lines[i].trim();
    		
    		text_report += line + "\n\n";
    		
			if (line.indexOf("Exception") != -1) 
		    	line = "<font color='red'>" + line + "</font>";
			
			else if (line.indexOf("com.cyratia") != -1)
		    	line = "<font color='yellow'>" + line + "</font>";
			
    		report += line + "<br><br>";
    	}

    	reportView.setText(app.handlers.CompatUtil.fromHtml(report));

    	Uri crash_uri = null;
		// Each path becomes an attachment only if it is given and the file exists, in the order
		// crash, log1, log2.
		if (crash_path != null && (new File(crash_path)).exists()) {
			File crash_file = new File(crash_path);
			// The authority is the package name, so a FileProvider with that authority must cover
			// this file's directory, or getUriForFile throws.
			crash_uri  = FileProvider.getUriForFile(this, getPackageName(), crash_file);
		}
	
		Uri log1_uri = null;
		if (log1_path != null && (new File(log1_path)).exists()) {
			File log1_file = new File(log1_path);
			log1_uri  = FileProvider.getUriForFile(this, getPackageName(), log1_file);
		}
	    	
		Uri log2_uri = null;
		if (log2_path != null && (new File(log2_path)).exists()) {
			File log2_file = new File(log2_path);
			log2_uri  = FileProvider.getUriForFile(this, getPackageName(), log2_file);
		}
	    	
    	attachments = new ArrayList<Uri>();
    	
    	if (crash_uri != null)
    		attachments.add(crash_uri);
    	
    	if (log1_uri != null)
    		attachments.add(log1_uri);
    	
    	if (log2_uri != null)
    		attachments.add(log2_uri);
    		
    	String subject = "Crash Report  " + application_name + " " + version_name;
    	
        // The attachment list, possibly empty, travels as EXTRA_STREAM beside the text and
        // subject.
        shareIntent =  new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text_report);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        String[] recipients = {"reports@appmaker.example"};
        shareIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        
        // needed to grant temporary permission for other app to access our attachment
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		
        getPackageManager().queryIntentActivities(shareIntent, 0).size();
        
        // show dialog
        dialog = new DialogBuilder(this, "sTracks: Internal Error");
        dialog.message = "Please submit a crash report to reports@appmaker.example.";
        // Dialog listener code 0 is Submit and 1 is Cancel.
        dialog.setPositiveButton("Submit", new CrashReportDialogListener(this, 0));
        dialog.setNegativeButton("Cancel", new CrashReportDialogListener(this, 1));
        dialog.show(false);
        
	}

}
