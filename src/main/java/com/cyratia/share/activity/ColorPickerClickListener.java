package com.cyratia.share.activity;

import android.view.View;

public final class ColorPickerClickListener implements View.OnClickListener {

    public final ColorPickerActivity picker;

    public ColorPickerClickListener( ColorPickerActivity picker ) {

		this.picker = picker;
    }

    @Override
    public void onClick( View v ) {

        // Each swatch's tag holds its index into predefined_colors, so the tag must be an Integer.
        int index = (Integer) v.getTag();
        int color = picker.predefined_colors.get( index );
        ColorPickerActivity.updateSelection( picker, color );
        picker.pickerView.setColor( color );
    }
}
