/*
 * Tests that holding plus on an IntegerPicker keeps stepping its value on a timer up to maxValue,
 * and that a quick press and release of minus steps once. Touch events are sent straight to the
 * buttons, and time moves only when Robolectric's main looper is idled.
 */
package com.cyratia.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class IntegerPickerTest {

    private static void touch(AutoRepeatButton button, int action) {
        // Only the action matters here; the times and coordinates are all zero.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void heldPlusRepeatsUpToTheMaximumAndStopsOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntegerPicker picker = new IntegerPicker(activity, null);
        activity.setContentView(picker);
        picker.maxValue = 5;
        picker.setValue(1);
        touch(picker.plusButton, MotionEvent.ACTION_DOWN);
        // ACTION_DOWN steps at once, from 1 to 2, before any repeat.
        assertEquals(2, picker.getValue());
        // the first repeat after 500 ms, then one every 120 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500 + 120));
        // At 620 ms there are repeats at 500 ms (3) and at 620 ms (4).
        assertEquals(4, picker.getValue());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The further 1000 ms would allow about eight more repeats, but the value stops at
        // maxValue 5.
        assertEquals(5, picker.getValue());
        touch(picker.plusButton, MotionEvent.ACTION_UP);

        // a short press steps once: the click on release is swallowed
        touch(picker.minusButton, MotionEvent.ACTION_DOWN);
        touch(picker.minusButton, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The value goes from 5 to 4, and the idle shows that no repeat follows the release.
        assertEquals(4, picker.getValue());
    }
}
