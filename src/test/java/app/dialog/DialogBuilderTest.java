package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    private DialogInterface.OnClickListener record(String name) {
        return (dialog, which) -> clicks.add(name + which);
    }

    private void show(SimpleDialogFragment dialog) {
        dialog.showDialog(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondButtonRunsItsListenerAndCloses() {
        DialogBuilder dialog = new DialogBuilder(activity, "Delete");
        dialog.message = "Delete the track?";
        dialog.setFirstButton("Cancel", record("cancel"));
        dialog.setSecondButton("OK", record("ok"));
        show(dialog);
        assertTrue(dialog.isShowing2());
        assertEquals("Cancel", dialog.firstButton.getText().toString());

        dialog.secondButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok1"), clicks);
        assertFalse(dialog.isShowing2());
    }

    @Test
    public void listItemGivesItsPositionAndKeepsTheDialog() {
        DialogBuilder dialog = new DialogBuilder(activity, "Labels");
        dialog.setItems(new String[] {"Bike", "Run", "Hike"}, record("item"));
        show(dialog);

        dialog.listView.performItemClick(null, 2, 2);
        assertEquals(List.of("item2"), clicks);
        assertTrue(dialog.isShowing2());
    }

    private BackgroundTask confirmTask() {
        BackgroundTask task = new BackgroundTask(activity, "Upload", "Send 3 files?") {
            @Override
            public void onConfirm() {
                clicks.add("confirmed");
            }
        };
        show(task.dialog);
        return task;
    }

    @Test
    public void confirmTaskRunsOnConfirmFromOkOnly() {
        confirmTask().dialog.firstButton.performClick();
        assertTrue(clicks.isEmpty());
        confirmTask().dialog.secondButton.performClick();
        assertEquals(List.of("confirmed"), clicks);
    }
}
