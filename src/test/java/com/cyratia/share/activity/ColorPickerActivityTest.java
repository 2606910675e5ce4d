/*
 * Checks ColorPickerActivity under Robolectric. It is opened with a title, a current colour, a
 * param1 value and two preset colours. The tests pick a preset and check what OK and Cancel
 * return. The last test starts from the main screen: a long press on the Altitude page in edit
 * mode starts the picker, and its result is fed back. The page background must show the colour,
 * and a second start must show it again, so the choice is stored and not only set on the view.
 */
package com.cyratia.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksActivityTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    /**
     * Sends a single ACTION_DOWN at (0,0), with no up event. It then advances the main looper by
     * 600 ms, so delayed work posted by the touch runs before the asserts.
     */
    private static void press(android.view.View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    // started as the main screen starts it for a page colour (LayoutLongClickListener)
    private static ColorPickerActivity picker() {
        // param1 is 2 and has to come back unchanged. The presets arrive as an ArrayList of ints,
        // so buttons[1] is 0xffff0000.
        Intent intent = new Intent().putExtra("title", "Page 3").putExtra("color", 0xff0000ff).putExtra("param1", 2)
                .putIntegerArrayListExtra("predefined", new ArrayList<>(List.of(0xff00ff00, 0xffff0000)));
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        // Idling after setup runs the work the activity posts while starting, before the test
        // reads its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return picker;
    }

    @Test
    public void presetPickedAndOkReturnsTheColourWithItsPage() {
        ColorPickerActivity picker = picker();
        // The picker starts on the colour passed in the color extra.
        assertEquals(0xff0000ff, picker.pickerView.selectedColor);
        picker.buttons[1].performClick();
        // The preview text ends with the picked colour's RGB digits without the alpha byte:
        // 0xffff0000 is shown as ...0xff0000.
        assertTrue(picker.previewView.getText().toString().endsWith("0xff0000"));
        press(picker.ok);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picked colour comes back as color1. param1 is echoed so the caller can tell which
        // page the colour is for.
        assertEquals(0xffff0000, result.getIntExtra("color1", 0));
        assertEquals(2, result.getIntExtra("param1", -1));
    }

    @Test
    public void cancelClosesWithoutAColour() {
        ColorPickerActivity picker = picker();
        // Cancel finishes the picker with RESULT_CANCELED.
        press(picker.cancel);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void colourPickedForTheAltitudePageShowsOnItAlsoAfterARestart() {
        sTracksActivity main = sTracksActivityTest.start();
        main.configButton.performClick();  // edit mode
        main.pager.setCurrentItem(main.pager.getCurrentItem() + 3);  // Data 1, Data 2, Map, Altitude
        // Gives the pager a second to settle on the Altitude page before the long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.pageViews[3].performLongClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The picker is built from the intent the main screen really sent, so its presets and
        // param1 are the main screen's own.
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        picker.buttons[1].performClick();  // the second preset
        press(picker.ok);
        // Hands the picker's result to the main screen as the system would.
        shadowOf(main).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 0xFF102040 is the second preset in the intent the main screen built for this page.
        assertEquals(0xFF102040, ((ColorDrawable) main.pageViews[3].getBackground()).getColor());
        main.finish();
        // A fresh main screen must show the same colour, which only holds if the choice was
        // stored.
        assertEquals(0xFF102040, ((ColorDrawable) sTracksActivityTest.start().pageViews[3].getBackground()).getColor());
    }
}
