/*
 * Applies a confirmed dialog's values in one of two ways chosen by the mode. Mode 0 saves the
 * user's body profile into the configuration, keeping each old value where a field does not parse,
 * then saves it and closes the dialog builder. Any other mode sweeps the track list for files to
 * discard by size, distance or age, then moves them to the trash directory, or deletes them when
 * the list already shows the trash. The inputs are loosely typed and cast per mode, so a caller
 * must pass the widgets that mode expects.
 */
package app.handlers;

import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.widgets.IntegerPicker;

import app.dialog.DialogBuilder;
import app.track2.TrackFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DialogConfirmListener2 implements DialogInterface.OnClickListener {

    public final int mode;

    public final Activity activity;

    public final Object firstInput;
    public final View secondInput;
    public final View thirdInput;
    public final TextView fourthInput;
    public final TextView fifthInput;
    public final TextView sixthInput;

    /**
     * Holds the dialog builder in mode 0 but the age checkbox in other modes; onClick's own dialog
     * parameter shadows it, hence the this prefix where the field is meant.
     */
    public final Object dialog;

    public DialogConfirmListener2(Activity activity,
        Object firstInput, View secondInput, View thirdInput,
        TextView fourthInput, TextView fifthInput, TextView sixthInput, Object dialog, int mode) {

        this.mode = mode;
        this.activity = activity;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
        this.fourthInput = fourthInput;
        this.fifthInput = fifthInput;
        this.sixthInput = sixthInput;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {

        switch (mode) {

            case 0: {
                sTracksConfig cfg = (sTracksConfig) activity;

                // A failed parse leaves date null, so the stored birth date is kept.
                Date date = null;
                try {
                    String dateText = ((EditText) secondInput).getText().toString();
                    date = ((SimpleDateFormat) firstInput).parse(dateText);
                }
                catch (Exception x) {
                    cfg.showNotice("Birth Date: Format Error.", false);
                }

                if (date != null) cfg.userBirthDate = date.getTime();

                cfg.userBodyWeight = cfg.parseFloatOrDefault(((EditText) thirdInput).getText(), cfg.userBodyWeight);
                cfg.userBodyHeight = cfg.parseFloatOrDefault(((EditText) fourthInput).getText(), cfg.userBodyHeight);
                // Each parse falls back to the current value; the int cast truncates, so 185.9
                // becomes 185.
                cfg.userHrateMax = (int) cfg.parseFloatOrDefault(((EditText) fifthInput).getText(), cfg.userHrateMax);
                cfg.restHeartRate = (int) cfg.parseFloatOrDefault(((EditText) sixthInput).getText(), cfg.restHeartRate);

                cfg.saveConfig(true);
                DialogBuilder builder = (DialogBuilder) this.dialog;
                builder.hideKeyboard();
                builder.dismiss();
                break;
            }

            default: {

                // The picker values are converted: kilobytes to bytes, kilometres to metres
                // and days to milliseconds (86,400,000 ms per day).
                int sizeLimit = ((IntegerPicker) firstInput).getValue() * 1024;
                int distanceLimit = ((IntegerPicker) secondInput).getValue() * 1000;
                // The long literal keeps the product from overflowing int: 30 days is
                // 2,592,000,000 ms, above the int maximum of 2,147,483,647.
                long ageLimit = ((IntegerPicker) thirdInput).getValue() * 86400000L;

                ArrayList<File> trashList = new ArrayList<File>();

                TrackListActivity dialogActivity = (TrackListActivity) activity;

                // A file whose name equals currentTrack is never collected.
                for (int i = 0; i < dialogActivity.fileList.size(); ++i) {
                    File file = (File) dialogActivity.fileList.get(i);
                    if (!file.getName().equals(dialogActivity.currentTrack)) {
                        // The fourth checkbox collects every other file without checking any
                        // limit.
                        if (((CheckBox) fourthInput).isChecked()) {
                            trashList.add(file);
                        } else {
                            // The size rule uses only the file length, so a file is read only when
                            // the size rule is off or the file is not below the limit.
                            if (((CheckBox) fifthInput).isChecked() && file.length() < sizeLimit)
                                trashList.add(file);
                            else {
                                // Reading the whole file supplies the distance and first location
                                // used by the next two rules.
                                TrackFile reader = new TrackRewriter(this, file, 2);
                                reader.readAll();

                                if (((CheckBox) sixthInput).isChecked() && reader.lastDistance < distanceLimit)
                                    trashList.add(file);
                                else if (((CheckBox) this.dialog).isChecked()) {
                                    // The age rule applies only when the distance rule did not
                                    // match; age is measured from the first recorded fix to now,
                                    // so with a 30-day limit a track begun 40 days ago is
                                    // collected.
                                    Location first = reader.firstLocation;
                                    Date start = new Date(first.getTime());
                                    Date today = new GregorianCalendar().getTime();
                                    long age = today.getTime() - start.getTime();
                                    if (age > ageLimit) trashList.add(file);
                                }
                            }
                        }
                    }
                }

                if (trashList.size() > 0) {
                    // Directories are compared by reference; when the list already shows the trash
                    // directory, a null target is passed with the permanent-delete text.
                    if (dialogActivity.currentDir != dialogActivity.trashDir) {
                        dialogActivity.moveFiles(
                            trashList, dialogActivity.trashDir, dialogActivity.moveToTrashText);
                    } else {
                        dialogActivity.moveFiles(trashList, null, dialogActivity.deletePermanentlyText);
                    }
                }

                // This is the dialog passed to onClick, not the field.
                dialog.dismiss();
                break;
            }
        }
    }
}
