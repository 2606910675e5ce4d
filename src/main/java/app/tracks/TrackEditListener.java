/*
 * Applies the edits from a track's info dialog when its button is clicked. It reads distance,
 * ascent, three labels, a name and a detail text, then rewrites the trk header through a
 * TrackRewriter into a temporary t.trk in the same folder and swaps that in for the original. Each
 * non-empty label moves to the front of the activity's matching '@'-separated history, and all
 * three histories are saved to preferences. With a prefix given, the file is then renamed after
 * the track name and selected. Finally the list is refreshed and the dialog dismissed.
 */
package app.tracks;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.cyratia.activity.TrackListActivity;

import app.dialog.DialogBuilder;
import app.handlers.LabelRemoveListener;
import app.handlers.TrackRewriter;
import app.handlers.TextUtil;
import app.track2.TrackFile;

import java.io.File;
import java.util.Locale;

public final class TrackEditListener implements DialogInterface.OnClickListener {
    
    /**
     * Text placed at the start of the info string passed to the rewriter.
     */
    public final String fileName;
    /**
     * Only tested for null: a non-null value makes onClick rename the file after the track name.
     */
    public final String prefix;

    public final File file;
    public final DialogBuilder dialog;

    public final TrackListActivity activity;
    public final EditText distanceField;
    public final EditText ascentField;
    public final EditText label1Field;
    public final EditText label2Field;
    public final EditText label3Field;
    public final EditText nameField;
    public final EditText detailField;
    
    public TrackEditListener(TrackListActivity activity, EditText distanceField, EditText ascentField,
                      EditText label1Field, EditText label2Field, EditText label3Field,
                      EditText nameField, EditText detailField, File file, String fileName, String prefix, DialogBuilder dialog) {
        
        this.activity = activity;
        this.distanceField   = distanceField;
        this.ascentField     = ascentField;
        this.label1Field   = label1Field; 
        this.label2Field   = label2Field; 
        this.label3Field   = label3Field; 
        this.nameField     = nameField;
        this.detailField   = detailField;
        this.file     = file;
        this.fileName = fileName;
        this.prefix = prefix;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
    	// parse editors
    	
    	String s1 = distanceField.getText().toString().trim();
    	// The distance is entered in kilometres and stored in metres, so 12.5 becomes 12500.
    	// Empty or non-numeric text counts as 0.
    	double distance = 0;
    	try {
    		distance = 1000*(Float.parseFloat(s1));
    	} catch (NumberFormatException e) {
    	}
    	
    	s1 = ascentField.getText().toString().trim();
    	double ascent = 0;
    	try {
    		// Ascent is taken as entered, with no unit conversion, and bad text leaves 0.
    		ascent = Float.parseFloat(s1);
    	} catch (NumberFormatException e) {
    	}
    	
		s1 = label1Field.getText().toString().trim();
		// A field holding the literal text null is treated as empty.
		if (s1.equals("null")) s1 = "";
		String label1 = s1;

		s1 = label2Field.getText().toString().trim();
		if (s1.equals("null")) s1 = "";
		String label2 = s1;

		s1 = label3Field.getText().toString().trim();
		if (s1.equals("null")) s1 = "";
		String label3 = s1;

		// concatenate filter tags separated by '@'
		
		String labels = label1;
		
		// Empty labels are skipped, so 'a', '', 'c' give 'a@c'; an empty first label still leads
		// the string, so '', 'b', '' gives '@b'.
		if (!label2.equals("")) {
			
			labels += "@"+label2;
		}

		if (!label3.equals("")) {
			
			labels += "@"+label3;
		}

		s1 = nameField.getText().toString().trim();
		String name = s1;

		s1 = detailField.getText().toString().trim();
		String detail = s1;

		// A non-empty name is prefixed to the detail with a colon, so 'Loop' and 'rain' give
		// 'Loop:rain'; an empty name leaves the detail as it is.
		if (!name.equals("")) {
			
			detail = name+":"+detail;
		}
		
		TrackFile rewriter = new TrackRewriter(this, file, 1);
		
		// add info fields: distance etc
		
		String info = TextUtil.newBuilder(fileName+String.format(Locale.US, "ascent=%.1f;", ascent)).append(String.format(Locale.US, "dist=%.1f;", distance)).toString();

		// replace header info (labels, name, descr)
		
		File trk2 = new File(file.getParent(), "t.trk");
		
		// The new header goes to trk2 first, and the original is deleted and replaced by trk2 only
		// after rewriteFile returns.
		rewriter.rewriteFile(trk2, labels, detail, info);

		// Deleting first frees the name so trk2 can be renamed onto it.
		file.delete();
		
		trk2.renameTo(file);
		
    	// refresh filter labels in preferences
    	
		if (!label1.equals("")) {
			
			// A label already at the front is left alone; otherwise it is removed from the list
			// and put at the front.
			if (activity.trackLabels1.indexOf(label1) != 0) {
				
				// indexOf compares text positions, not whole entries, so a label 'ro' already
				// counts as first in 'road@hill' and is left alone.
				activity.trackLabels1 = LabelRemoveListener.removeLabel(activity.trackLabels1, label1);
				
				// If the history is empty after removal, the label alone becomes the history;
				// otherwise it is joined in front with '@'.
				if (activity.trackLabels1.equals("")) {
					
					activity.trackLabels1 = label1;
				}
				else {

					activity.trackLabels1 = TextUtil.newBuilderWith(label1, "@").append(activity.trackLabels1).toString();
				}
			}
		}

		if (!label2.equals("")) {
			
			// Same move-to-front rule for the second label history.
			if (activity.trackLabels2.indexOf(label2) != 0) {
				
				activity.trackLabels2 = LabelRemoveListener.removeLabel(activity.trackLabels2, label2);
				
				if (activity.trackLabels2.equals("")) {
					
					activity.trackLabels2 = label2;
				}
				else {

					activity.trackLabels2 = TextUtil.newBuilderWith(label2, "@").append(activity.trackLabels2).toString();
				}
			}
		}

		if (!label3.equals("")) {
			
			// Same move-to-front rule for the third label history.
			if (activity.trackLabels3.indexOf(label3) != 0) {
				
				activity.trackLabels3 = LabelRemoveListener.removeLabel(activity.trackLabels3, label3);
				
				if (activity.trackLabels3.equals("")) {
					
					activity.trackLabels3 = label3;
				}
				else {

					activity.trackLabels3 = TextUtil.newBuilderWith(label3, "@").append(activity.trackLabels3).toString();
				}
			}
		}
		
		// All three histories are written even when unchanged, and commit stores them
		// synchronously before the list is refreshed.
		SharedPreferences.Editor editor = activity.prefs.edit();
		
		editor.putString("track_labels1", activity.trackLabels1);
		editor.putString("track_labels2", activity.trackLabels2);
		editor.putString("track_labels3", activity.trackLabels3);
		
		// important: commit changes
		
		editor.commit();
    	
        // rename the file after the track name if a prefix was provided
		
		if (prefix != null) {
			
			// transform track name to file name
			
			File trk3 = new File(activity.trackDir, name+".trk");
	
			// The target is trackDir plus the name field and '.trk', so the name 'Loop' gives
			// Loop.trk whatever folder the file was in before.
			file.renameTo(trk3);
	
			// The selection follows the file to its new name.
			activity.selectedTrackFile = trk3;
		}

        // refresh list
    	
        activity.refreshList(0, false);
        
        // Dismisses the builder kept in the field, not the dialog argument.
        this.dialog.dismiss();
    }
}
