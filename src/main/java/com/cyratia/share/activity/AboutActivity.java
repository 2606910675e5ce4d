/*
 * Shows a text file, named by the "file_name" extra, in a scrolling monospace view above a row of
 * three buttons, with the "title" extra as the screen title. When the title is exactly "Release
 * Notes" the screen is a plain viewer: Update and Close are hidden and Uninstall becomes an OK
 * that only closes. Otherwise Update and Uninstall finish with RESULT_OK and an "action" extra of
 * "update" or "uninstall", while Close finishes without a result.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class AboutActivity extends Activity {

	public File file;
	public TextView logView;
	public ScrollView logScroll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Bundle extras   = getIntent().getExtras();
		String filePath = extras.getString("file_name");
		String title    = extras.getString("title");
		// title must be non-null here; this one string match decides the role of every button
		// below.
		boolean releaseNotes = title.equals("Release Notes");
		
		if (filePath != null)
			file = new File(filePath);
		
		// create the views
		LinearLayout allView = new LinearLayout(this);
		allView.setOrientation(LinearLayout.VERTICAL);
		allView.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams params;
			
		logView = new TextView(this);
		logView.setBackgroundColor(Color.BLACK);
		logView.setSingleLine(false);
		logView.setTextSize(16);
		logView.setTextColor(Color.WHITE);
		logView.setTypeface(Typeface.MONOSPACE);
		
		logScroll = new ScrollView(this);
		logScroll.addView(logView);
		// Zero height with weight 1 lets the scroll view take all the height the button row
		// leaves.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		params.weight = 1;
		allView.addView(logScroll, params);
		
		LinearLayout buttonLine = new LinearLayout(this);
		Button update 		    = new Button(this);
		Button uninstall 	    = new Button(this);
		Button close		    = new Button(this);
		
		// Zero width with equal weights splits the row into equal thirds; the same params object
		// is reused for all three buttons.
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.leftMargin  = 1;
		params.rightMargin = 1;
		
		update.setPadding(0, 10, 0, 10);
		update.setBackgroundColor(0xfff0f0f0);
		update.setTextColor(Color.BLACK);
		update.setText("Update");
		update.setTextSize(18);
		buttonLine.addView(update, params);
		
		uninstall.setPadding(0, 10, 0, 10);
		uninstall.setBackgroundColor(0xfff0f0f0);
		uninstall.setTextColor(Color.BLACK);
		uninstall.setText("Uninstall");
		uninstall.setTextSize(18);
		buttonLine.addView(uninstall, params);
			
		close.setPadding(0, 10, 0, 10);
		close.setBackgroundColor(0xfff0f0f0);
		close.setTextColor(Color.BLACK);
		close.setText("Close");
		close.setTextSize(18);
		buttonLine.addView(close, params);
		
		allView.addView(buttonLine);
		
		setContentView(allView);
		
		if (releaseNotes) {
			// INVISIBLE rather than GONE, so the OK button keeps its middle place in the row.
			update.setVisibility(View.INVISIBLE);
			
		} else {
			update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("action", "update");
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			
		}
		
		if (releaseNotes)
			uninstall.setText("OK");
		
		// set button actions
		uninstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In release-notes mode no result is set, so the caller gets the default
				// RESULT_CANCELED.
				if (!releaseNotes) {
					Intent intent = new Intent();
					intent.putExtra("action", "uninstall");
					setResult(RESULT_OK, intent);
				}
				
				finish();
			}
		});
		
		if (releaseNotes) {
			close.setVisibility(View.INVISIBLE);
			
		} else {
			// Close never calls setResult, so it also reports RESULT_CANCELED.
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});	
		}
		
		// fill with data
		setTitle(title);
		
		// A missing path or absent file shows a placeholder, and nothing is read.
		if (file == null || !file.exists()) {
			logView.setText("non-existing file");
			return;
		}
		
		// read the LOG file into the view
		int view_lines = 512;
		// Lines go into a 512-slot buffer indexed modulo its size.
		String[] lines = new String[view_lines];
		int count = 0;
		
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			
			// Reading stops once 512 lines are stored, so a 700-line file yields count 512 and
			// only its first 512 lines.
			while ((line = reader.readLine()) != null &&  count < lines.length) {
				lines[count++ % view_lines] = line;
			}
			
			reader.close();
			
		} catch (Exception ex) {
			// show the lines read so far
		}
		
		// Because count never exceeds 512, first is always 0, and the stored lines are appended in
		// file order, each followed by a newline.
		int first = count - view_lines;
		if (first < 0)
			first = 0;
		
		for (int i = first; i < count; ++i) {
			logView.append(lines[i % view_lines]);
			logView.append("\n");
		}
		
	}
	
}
