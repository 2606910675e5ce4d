/*
 * Turns the export dialog's confirm click into an upload: it reads the selected format and the
 * trimmed name and description, then hands them with the file to the activity's uploadFile.
 */
package app.tracks;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cyratia.activity.TrackListActivity;

import java.io.File;

public final class ExportDialogListener implements DialogInterface.OnClickListener
{
    public final TrackListActivity activity;
    public final RadioGroup formatGroup;
    public final EditText nameField;
    public final EditText descField;
    public final File file;
    public final boolean overwrite;

    public ExportDialogListener(TrackListActivity activity, RadioGroup formatGroup, EditText nameField, EditText descField, File file)
    {
        this.activity = activity;
        this.formatGroup = formatGroup;
        this.nameField = nameField;
        this.descField = descField;
        this.file = file;
        // Always false here, so every upload started from this listener asks for no overwrite.
        overwrite = false;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i)
    {
        // Only the radio button with id 1000 gives "fit"; any other id, including -1 when nothing
        // is checked, falls back to "gpx".
        final String format = (formatGroup.getCheckedRadioButtonId() == 1000) ? "fit" : "gpx";
        final String name = nameField.getText().toString().trim();
        final String desc = descField.getText().toString().trim();
        activity.uploadFile(file, name, desc, format, overwrite);
    }
}
