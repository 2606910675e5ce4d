/*
 * Opens the filter dialog for one of three label fields when clicked, passing the field that
 * receives the choice.
 */
package app.tracks;

import android.view.View;
import android.widget.EditText;

import com.cyratia.activity.TrackListActivity;

public final class LabelClickListener implements View.OnClickListener {
    
    public final int mode;

    public final TrackListActivity activity;
    public final EditText labelField;
    
    public LabelClickListener(TrackListActivity activity, EditText labelField, int labelMode) {
        
        this.activity = activity;
        this.labelField = labelField;
        mode = labelMode;
    }
    
    @Override
    public final void onClick(View v) {
        
    	// Mode 0 opens Label 1 with index 1 and mode 1 opens Label 2 with index 2, while any other
    	// mode opens Label 3 with index 3.
    	switch (mode) {
    	
    		case 0:

    			activity.showFilterDialog("Label 1", labelField, 1);
    			break;

    		case 1:

    			activity.showFilterDialog("Label 2", labelField, 2);
    			break;

    		default:

    			activity.showFilterDialog("Label 3", labelField, 3);
    			break;
    	}
    }
}
