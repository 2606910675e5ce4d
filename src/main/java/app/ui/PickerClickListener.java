/*
 * Steps an IntegerPicker by one on each click: direction 0 counts up, and any other direction
 * counts down.
 */
package app.ui;

import android.view.View;

import com.cyratia.widgets.IntegerPicker;

public final class PickerClickListener implements View.OnClickListener {
    public final IntegerPicker picker;
    public final int direction;

    public PickerClickListener(IntegerPicker picker, int direction) {
        this.direction = direction;
        this.picker = picker;
    }

    @Override
    public final void onClick(View view) {
        // Values stay within minValue and maxValue: with maxValue 10, a value of 9 becomes 10 on
        // the next increment, while 10 stays 10.
        if (direction == 0) {
            int value = picker.getValue();
            if (value < picker.maxValue) {
                value++;
                picker.setValue(value);
                int id = picker.getId();
            }
        } else {
            int value = picker.getValue();
            if (value > picker.minValue) {
                value--;
                picker.setValue(value);
                int id = picker.getId();
            }
        }
    }
}
