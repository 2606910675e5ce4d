/*
 * Pushes the activity's current color into the picker view, then updates the selection from that
 * same color, so both show the same value.
 */
package com.cyratia.share.activity;

// Handler
//=========================================================================
public final class ColorPickerRefresher implements Runnable {

  public final ColorPickerActivity activity;
  //=========================================================================

  public ColorPickerRefresher(ColorPickerActivity a) {

    activity = a; }
  //=========================================================================

  @Override
  public final void run() {

    activity.pickerView.setColor(activity.color);
    ColorPickerActivity.updateSelection(activity, activity.color);
  } }
