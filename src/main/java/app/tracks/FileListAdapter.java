/*
 * Serves two kinds of list rows from one adapter, chosen by which constructor built it. Track rows
 * show a label whose color comes from the folder and the track status, with a text size fitted to
 * the screen. Waypoint rows show a thumbnail beside the file name. getView dispatches on mode. The
 * track path reads its labels, status codes, folder references and colors from the
 * TrackListActivity, so trackLabels and trackStatus must match the item list position by position.
 */
package app.tracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.compat.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.cyratia.stracks.R;

public final class FileListAdapter extends ArrayAdapter {
	
	/**
	 * 0 for track rows and 1 for waypoint rows; only the constructors set it, and getView reads
	 * it.
	 */
	public final int mode;
    public final Activity activity;
    /**
     * The same list handed to the superclass, kept so rows can cast each entry to File.
     */
    public final List items;

    public FileListAdapter(TrackListActivity activity, Context context, ArrayList strings) {  // track list
        
        super(context, R.layout.track_list_row, android.R.id.text1, strings);
        
        mode = 0;
        this.activity = activity;
        this.items = strings;
    }
    
    /**
     * Waypoint rows are built in code by getViewWaypoints, so the platform's simple list layout
     * here only serves the superclass.
     */
    public FileListAdapter(WayPointListActivity activity, Context context, ArrayList strings) {  // photo list
        
        super(context, android.R.layout.simple_list_item_1, strings);
        
        mode = 1;
        this.activity = activity;
        this.items = strings;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	
    	// Any mode other than 0 falls through to the waypoint rows.
    	switch (mode) {
    	
    		case 0:

        		return getViewTracks(position, convertView, parent);

    		default:
    		    
        		return getViewWaypoints(position, convertView, parent);
    	}
    }
    
    private View getViewTracks(int position, View convertView, ViewGroup parent) {
    	
        View row = convertView;
        
        // Reuses a recycled row when the list passes one, and otherwise inflates a new one without
        // attaching it, since the adapter returns it to the list.
        if (row == null) {
            
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            row = inflater.inflate(R.layout.track_list_row, parent, false);
        }
    
        // For a position past the end of the items, the row comes back unchanged with whatever
        // text it already held.
        if (position < items.size()) {
        	
            TextView textView = (TextView)row.findViewById(R.id.track_row_text);

	        textView.setSingleLine(true);
            
            File file = (File)items.get(position);
            
            TrackListActivity activity = (TrackListActivity)this.activity;
            
            // trackLabels and trackStatus must line up index for index with items.
            String s = activity.trackLabels.get(position);
            
            // White is kept for folders other than the four compared below, and for status codes
            // outside 0 to 5.
            int color = 0xffffffff;

            // select the color depending on the folder and the track status

            if (activity.currentDir == activity.trashDir) {
            	
            	color = activity.colorOk;
            }
            else if (activity.currentDir == activity.trackDir && file.getName().equals(activity.currentTrack)) {
            		
            	color = activity.colorFaint;
            }
            else if (activity.currentDir == activity.trackDir || activity.currentDir == activity.serverDir || activity.currentDir == activity.stravaDir) {
            	
            	// The status code for this position picks the color: codes 0 and 1 also depend on
            	// the folder, while codes 2 to 5 are the same in all three folders.
            	int h = activity.trackStatus[position];

            	if (h == 0) {
            		
            		if (activity.currentDir == activity.trackDir)        color = activity.colorRowA;
            		else if (activity.currentDir == activity.serverDir)  color = activity.colorRowB;
            		else                                                 color = activity.colorRowC;
            	}
            	else if (h == 1) {

            		if (activity.currentDir == activity.trackDir)        color = activity.colorError;
            		else if (activity.currentDir == activity.serverDir)  color = activity.colorDim;
            		else                                                 color = activity.colorDim2;
            	}
            	else if (h == 2) {

            		color = activity.colorWarn;   
            	}
            	else if (h == 3) {

            		color = activity.colorAlert;
            	}
            	else if (h == 4) {

            		color = activity.colorMark;
            	}
            	else if (h == 5) {

                	// Status 5 uses a fixed opaque gray rather than a color from the activity.
                	color = 0xff828282;
            	}
            }
            
            // select font size depending on the screen size

            float h = activity.screenWidth;
            float h2 = activity.screenHeight;
            // The shorter screen side is the base, so rows scale alike in portrait and landscape;
            // 1080 by 1920 gives a base of 1080 and a start size of 67.5 px.
            if (h > h2) h = h2;
            
            float size = h / 16;

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            
            // Looks for a unit marker, trying km, then mi, then kb, and the first one found wins.
            int k = s.indexOf(" km");
            if (k == -1) k = s.indexOf(" mi");
            if (k == -1) k = s.indexOf(" kb");
            
            // Without a unit marker, the text keeps the size h / 16.
            if (k != -1) {
            
                // scale the text so that the part up to the unit fills 95% of the width
                
                float w0 = h * 0.95f;
                // Measures the label up to and including the three-character unit at the start
                // size, so for "12.4 km Ride" it measures "12.4 km".
                float w = textView.getPaint().measureText(s.substring(0, k+3));
            	// Scales the size by the ratio of target width to measured width: a measured 540
            	// px at 67.5 px with a target of 1026 px gives 1.9 × 67.5 = 128.25 px.
            	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, w0 / w * size);
            }
            
	        textView.setTextColor(color);
            textView.setText(s);
        }
        
        return row;
    }

    /**
     * Builds a new row or reuses a recycled one: a horizontal layout holding a 75 by 75 image and
     * a text view that fills the remaining width.
     */
    private View getViewWaypoints(int position, View convertView, ViewGroup parent) {
    	
        WayPointListActivity activity = (WayPointListActivity)this.activity;
        
    	LinearLayout retval;
        ImageView imageView;
        TextView textView;
        
        // A recycled row is taken to be one built below, with the image at child 0 and the text at
        // child 1.
        if (convertView != null) {
        	
            retval = (LinearLayout)convertView;
        	
        	imageView = (ImageView)retval.getChildAt(0);
        	textView = (TextView)retval.getChildAt(1);
        }
        else {

            // create layout for each row
        	
        	retval = new LinearLayout(activity.mainActivity);
        	
        	retval.setPadding(0, 5, 0, 5);

        	// create an imageView object
        	
        	imageView = new ImageView(activity.mainActivity);
        	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	imageView.setPadding(5, 5, 5, 5);

        	// create a TextView to put next to the imageView
        	
        	textView = new TextView(activity.mainActivity);
        	textView.setSingleLine(true);
        	textView.setTextSize(19);
        	textView.setTextColor(Color.WHITE);
        	textView.setPadding(20, 5, 5, 5);
        	
        	// add both objects to the linear layout
        	
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(75, 75);
        	
        	retval.addView(imageView, lp);
        	// Zero width with weight 1 lets the text take all the space left after the image.
        	retval.addView(textView, new LinearLayout.LayoutParams(0,
        			LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        
        File h = (File)items.get(position);
        
        // The shown name drops every ".wpt" occurrence, so "walk.wpt" appears as "walk".
        String s = h.getName();

        s = s.replace(".wpt", "");

        // set the text in textView

        textView.setText(s);
        
        // Directories get the folder icon, and regular files are sorted by their ending.
        if (h.isFile()) {
        	
            if (h.getName().endsWith(".wpt")) {

            	// the photo of a wpt file has the same name with ending .jpg
            	
            	File f2 = new File(activity.photosDir, h.getName().replace(".wpt", ".jpg"));

            	// The photo is looked up in photosDir, not in the folder that holds the wpt file.
            	if (f2.isFile()) {
            		
                    // Decodes the photo file at full size each time the row is bound.
                    Bitmap bitmap = BitmapFactory.decodeFile(f2.getPath());

                    imageView.setImageBitmap(bitmap);
            	}
            	else {  // show default image
            		
            		imageView.setImageResource(R.drawable.ic_wp);
            	}
            }
            else if (h.getName().endsWith(".jpg")) {
            	
            	// paint the text in gray

                textView.setTextColor(Color.rgb(140, 140, 140));
            	
                Bitmap bitmap = BitmapFactory.decodeFile(h.getPath());

                imageView.setImageBitmap(bitmap);
            }
            else {  // isFile but not ending with .wpt or .jpg
            	
            	// paint the text in gray

                textView.setTextColor(Color.rgb(140, 140, 140));
            	
            	imageView.setImageResource(R.drawable.ic_file);
            }
        }
        else {  // folder
        	
        	imageView.setImageResource(R.drawable.ic_folder);
        }
        
        return retval;
    }
}
