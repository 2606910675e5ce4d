/*
 * Checks FileExplorerActivity on a small tree under the app's files dir: a folder with one log, a
 * text file and a marker file. Through the long-press action list it zips and shares the folder,
 * renames the text file and exports it to a document the test supplies. The helpers share the
 * explorer field and reach the newest dialog through the activity's fragment manager.
 */
package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.dialog.SimpleDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {
    private FileExplorerActivity explorer;

    /**
     * Idles first so that a dialog just requested has been committed. The last fragment is then
     * taken as the dialog just opened. If there are no fragments the index is -1 and get throws.
     */
    private SimpleDialogFragment lastDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = explorer.getFragmentManager().getFragments();
        return (SimpleDialogFragment) fragments.get(fragments.size() - 1);
    }

    // a long press opens the item's action list; the action is picked by its position
    private void pick(String name, int action) {
        // entries holds File objects, and indexOf compares them with File.equals, so the path has
        // to be built from currentDir. A missing name gives -1, which would be passed on as the
        // position.
        int position = explorer.entries.indexOf(new File(explorer.currentDir, name));
        // The listener is called directly with a null view, instead of simulating a touch.
        explorer.fileList.getOnItemLongClickListener().onItemLongClick(explorer.fileList, null, position, position);
        lastDialog().listView.performItemClick(null, action, action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void folderIsZippedAndSharedAndFileRenamedAndExported() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tracks");
        new File(root, "logs").mkdirs();
        Files.writeString(new File(root, "logs/gps.log").toPath(), "fix 1\n");
        Files.writeString(new File(root, "notes.txt").toPath(), "ride");
        // the marker file turns on developer mode, which lets files be renamed
        new File(root, "jane.roe").createNewFile();
        // file_path makes the explorer open at root.
        Intent intent = new Intent().putExtra("file_path", root.getPath());
        explorer = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
        // The folder is listed ahead of both files.
        assertEquals(new File(root, "logs"), explorer.entries.get(0));

        pick("logs", 1); // Export (zip): ZipFileTask zips on its own thread, then shares the zip
        // Polls up to 100 × 50 ms = 5 s for the share intent. The looper is idled between sleeps
        // so the result the zip thread posts can run on the main looper.
        for (int i = 0; i < 100 && shadowOf(explorer).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent chooser = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The zip is read back from tmpDir. gps.log sits at the top of the archive, not under
        // logs/, and holds the 6 bytes of "fix 1\n".
        try (ZipFile zip = new ZipFile(new File(explorer.tmpDir, "logs.zip"))) {
            assertEquals(6, zip.getEntry("gps.log").getSize());
        }

        // Action 5 renames the file. It is offered because the marker file switched developer mode
        // on.
        pick("notes.txt", 5);
        SimpleDialogFragment rename = lastDialog();
        // The rename dialog's content has a row whose first child is the name field.
        EditText name = (EditText) ((LinearLayout) rename.contentView.getChildAt(0)).getChildAt(0);
        name.setText("ride.txt");
        // secondButton is the dialog's confirming button.
        rename.secondButton.performClick();
        assertFalse(new File(root, "notes.txt").exists());
        assertEquals("ride", Files.readString(new File(root, "ride.txt").toPath()));
        // entries is refreshed after the rename, so the new name can be picked next.
        assertTrue(explorer.entries.contains(new File(root, "ride.txt")));

        pick("ride.txt", 2); // Export: the document the user creates gets a copy
        // Export starts ACTION_CREATE_DOCUMENT and copies the file only when the result comes
        // back.
        Intent create = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        Uri document = Uri.parse("content://documents/ride.txt");
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Registers an output stream for the document URI, so the explorer's write lands in copy.
        shadowOf(explorer.getContentResolver()).registerOutputStream(document, copy);
        // RESULT_OK with the URI as data triggers the copy.
        shadowOf(explorer).receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("ride", copy.toString());
    }
}
