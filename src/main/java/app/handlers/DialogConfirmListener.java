/*
 * Reads the fields of a confirmation form and applies them, with the mode choosing which form.
 * Mode 0 stores numeric tracking limits in the config. Mode 1 updates two @-separated label
 * histories and sets the track's flags, labels and info. Other modes build a timestamped waypoint
 * from name and coordinates and save it to a file. Every mode reads the widgets only when the
 * button is pressed.
 */
package app.handlers;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import app.dialog.DialogBuilder;
import app.track.Waypoint;
import app.tracks.ShowMessageTask;

import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksDialog;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
	public final Activity activity;
	public final EditText firstInput;
	public final EditText secondInput;
	public final EditText thirdInput;
	public final EditText fourthInput;
	public final Object firstCheck;
	public final Object secondCheck;
	public final int mode;

	/**
	 * The two check slots are typed Object because each mode keeps something different there:
	 * EditTexts in mode 0, CheckBoxes in mode 1, and a File and a DialogBuilder otherwise.
	 */
	public DialogConfirmListener(Activity activity,EditText firstInput,EditText secondInput,EditText thirdInput,EditText fourthInput,Object firstCheck,Object secondCheck,int mode){
		this.mode = mode;
		this.activity = activity;
		this.firstInput = firstInput;
		this.secondInput = secondInput;
		this.thirdInput = thirdInput;
		this.fourthInput = fourthInput;
		this.firstCheck = firstCheck;
		this.secondCheck = secondCheck;
	}

	/**
	 * Always builds mode 1. Here the check boxes come before the text fields, unlike the general
	 * constructor.
	 */
	public DialogConfirmListener(sTracksDialog activity,CheckBox firstCheck,CheckBox secondCheck,EditText firstInput,EditText secondInput,EditText thirdInput,EditText fourthInput){
		this.mode = 1;
		this.activity = activity;
		this.firstCheck = firstCheck;
		this.secondCheck = secondCheck;
		this.firstInput = firstInput;
		this.secondInput = secondInput;
		this.thirdInput = thirdInput;
		this.fourthInput = fourthInput;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		final Object secondExtra = this.secondCheck;
		final Object firstExtra = this.firstCheck;
		final Activity activity = this.activity;
		final EditText fourthText = this.fourthInput;
		final EditText thirdText = this.thirdInput;
		final EditText secondText = this.secondInput;
		final EditText firstText = this.firstInput;
		switch (mode) {
		case 0:
			String firstValue = firstText.getText().toString();
			String secondValue = secondText.getText().toString();
			String thirdValue = thirdText.getText().toString();
			String fourthValue = fourthText.getText().toString();
			String fifthValue = ((EditText)firstExtra).getText().toString();
			String sixthValue = ((EditText)secondExtra).getText().toString();
			sTracksConfig config = (sTracksConfig)activity;
			// The second argument is the fallback given to parseIntOrDefault. The interval's
			// fallback is 180, and the others come from the config's default limits.
			config.intervalValue = config.parseIntOrDefault(firstValue, 180);
			config.userHrateLimit = config.parseIntOrDefault(secondValue, config.defaultUpperLimit);
			config.lowerLimit = config.parseIntOrDefault(thirdValue, config.defaultLowerLimit);
			config.ascentLimits[0] = config.parseIntOrDefault(fourthValue, config.defaultAscentLimits[0]);
			config.ascentLimits[1] = config.parseIntOrDefault(fifthValue, config.defaultAscentLimits[1]);
			config.ascentLimits[2] = config.parseIntOrDefault(sixthValue, config.defaultAscentLimits[2]);
			config.saveConfig(true);
			dialogInterface.dismiss();
			break;
		case 1:
			// Bit 1 records the first check box and bit 2 the second, so both checked gives flags
			// 3.
			int flags = 0;
			if (((CheckBox)firstExtra).isChecked()) {
				flags |= 1;
			}
			if (((CheckBox)secondExtra).isChecked()) {
				flags |= 2;
			}
			String label1 = firstText.getText().toString().trim();
			// Moves label1 to the front of the history. With trackLabels1 "b@a" and label1 "a",
			// indexOf gives 2, so "@a" is removed, leaving "b", and the result is "a@b". A label
			// found at index 0 leaves the history as it is.
			if (!label1.equals("") && ((sTracksDialog)activity).trackLabels1.indexOf(label1) != 0) {
				((sTracksDialog)activity).trackLabels1 = ((sTracksDialog)activity).trackLabels1.replace((CharSequence)("@"+label1), (CharSequence)"");
				if (((sTracksDialog)activity).trackLabels1.equals("")) {
					((sTracksDialog)activity).trackLabels1 = label1;
				} else {
					((sTracksDialog)activity).trackLabels1 = TextUtil.newBuilderWith(label1, "@").append(((sTracksDialog)activity).trackLabels1).toString();
				}
			}
			if (label1.equals("null")) {
				label1 = "";
			}
			String label2 = secondText.getText().toString().trim();
			// Makes the same front-of-list update to the second history, trackLabels2.
			if (!label2.equals("") && ((sTracksDialog)activity).trackLabels2.indexOf(label2) != 0) {
				((sTracksDialog)activity).trackLabels2 = ((sTracksDialog)activity).trackLabels2.replace((CharSequence)("@"+label2), (CharSequence)"");
				if (((sTracksDialog)activity).trackLabels2.equals("")) {
					((sTracksDialog)activity).trackLabels2 = label2;
				} else {
					((sTracksDialog)activity).trackLabels2 = TextUtil.newBuilderWith(label2, "@").append(((sTracksDialog)activity).trackLabels2).toString();
				}
			}
			if (label2.equals("null")) {
				label2 = "";
			}
			// Joins the non-empty labels with @. "a" and "b" give "a@b", only "b" gives "b", and
			// neither gives an empty string.
			String labels = label1;
			if (!label2.equals("")) {
				if (label1.equals("")) {
					labels = label2;
				} else {
					labels = label1 + "@" + label2;
				}
			}
			// The last two fields are trimmed and joined with a colon, so "12" and "30" become
			// "12:30". They are joined even when either field is empty.
			String leftPart = thirdText.getText().toString().trim();
			String rightPart = fourthText.getText().toString().trim();
			((sTracksDialog)activity).setTrackInfo(flags, labels, leftPart + ":" + rightPart);
			((sTracksDialog)activity).saveConfig(true);
			dialogInterface.dismiss();
			break;
		default:
			String name = firstText.getText().toString();
			// Coordinates are parsed as float, so precision is float, not double; empty or
			// non-numeric text leaves the altitude at zero.
			double latDouble = 0.0;
			double LngDouble = 0.0;
			double AltDouble = 0.0;
			try {
				latDouble = Float.parseFloat(secondText.getText().toString());
				LngDouble = Float.parseFloat(thirdText.getText().toString());
				AltDouble = Float.parseFloat(fourthText.getText().toString());
			} catch (NumberFormatException e) {
				// the altitude is parsed last, so it is still zero here and is refused below
			}
			// An altitude of zero or below stops the save and only posts a message asking for an
			// altitude. This includes an altitude left at zero by a parse failure.
			if (AltDouble <= 0.0) {
				((WayPointListActivity)activity).uiHandler.post((Runnable)new ShowMessageTask((WayPointListActivity)activity, "Bitte eine H\u00f6he angeben.", 0));
			} else {
				// The waypoint gets the current moment, formatted by TextUtil.formatDate as
				// yyyy-MM-dd and HH:mm:ss.
				Date currentTime =  new GregorianCalendar().getTime();
				String date = TextUtil.formatDate("yyyy-MM-dd" , currentTime);
				String time = TextUtil.formatDate("HH:mm:ss" , currentTime);
				Waypoint currentWaypoint = new Waypoint(name, date, time, latDouble, LngDouble, AltDouble);
				// The "write:" message is posted before save runs. The form dialog held in the
				// second slot is closed only after save returns.
				String writeMessage = "write: " + ((File)firstExtra).getName();
				((WayPointListActivity)activity).uiHandler.post((Runnable)new ShowMessageTask((WayPointListActivity)activity, writeMessage, 0));
				currentWaypoint.save((File)firstExtra);
				((DialogBuilder)secondExtra).dismiss();
			}
		}
	}
}
