/*
 * Opens FileViewerActivity on a three-line text file and runs its Filter action through the header
 * menu and a text dialog. It checks the line count, the lines shown and the count label. Matching
 * ignores case: "GPS" keeps "GPS fix" and "gps off" and drops "sensor lost". Cancelling the filter
 * dialog shows all lines again.
 */
package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import app.dialog.SimpleDialogFragment;

import com.cyratia.stracks.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileViewerActivityTest {

    @Test
    public void filterShowsMatchingLinesAndCancelShowsAllAgain() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logfile.txt");
        // Two of the three lines contain gps, in different case.
        Files.writeString(log.toPath(), "GPS fix\nsensor lost\ngps off\n");
        // file_name carries the full path. menu_image gives the header's menu button its icon.
        Intent intent = new Intent().putExtra("file_name", log.getPath()).putExtra("menu_image", R.drawable.ic_menu);
        FileViewerActivity viewer = Robolectric.buildActivity(FileViewerActivity.class, intent).setup().get();
        assertEquals(3, viewer.lineCount);

        // the header's menu button opens the menu; its second entry is "Filter"
        viewer.menuButton.performClick();
        ((ListPopupWindow) viewer.menu.popup).performItemClick(1);
        // Idles so the filter dialog fragment is committed before it is taken as the last
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = viewer.getFragmentManager().getFragments();
        SimpleDialogFragment dialog = (SimpleDialogFragment) fragments.get(fragments.size() - 1);
        ((EditText) dialog.contentView.getChildAt(0)).setText("GPS");
        // secondButton applies the filter.
        dialog.secondButton.performClick();
        assertEquals(2, viewer.lineCount);
        // Matches keep file order, so index 1 is the second match.
        assertEquals("gps off", viewer.lines[1]);
        assertEquals("2", viewer.countView.getText().toString());

        dialog.firstButtonListener.onClick(new Dialog(viewer), 0);   // Cancel of the filter dialog
        assertEquals(3, viewer.lineCount);
    }
}
