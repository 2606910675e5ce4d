/*
 * Checks under Robolectric that a confirming BackgroundTask calls onConfirm from its second button
 * and not from its first.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    /**
     * Each call builds a new task whose onConfirm appends to the shared clicks list, then idles
     * the main looper so the dialog's buttons exist before a test clicks them.
     */
    private BackgroundTask confirmTask() {
        BackgroundTask task = new BackgroundTask(activity, "Upload", "Send 3 files?") {
            @Override
            public void onConfirm() {
                clicks.add("confirmed");
            }
        };
        task.dialog.showDialog(false);
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void confirmTaskRunsOnConfirmFromOkOnly() {
        confirmTask().dialog.firstButton.performClick();
        assertTrue(clicks.isEmpty());
        // A fresh task is used here, so a single entry in clicks shows that only this click ran
        // onConfirm.
        confirmTask().dialog.secondButton.performClick();
        assertEquals(List.of("confirmed"), clicks);
    }
}
