/*
 * Handles a crash-report dialog button: action 0 starts the share intent, and any other value
 * reveals the button layout. In every case the dialog is dismissed afterwards.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.view.View;

// Dialog Listeners
//=========================================================================
public final class CrashReportDialogListener implements DialogInterface.OnClickListener {

  public final int action;
  public final CrashReportActivity activity;
  //=========================================================================

  public CrashReportDialogListener(CrashReportActivity a1, int a2) {

    action = a2;
    activity = a1;
  }
  //=========================================================================

  @Override
  public final void onClick(DialogInterface dialog, int which) {

    switch (action) {

      case 0: activity.startActivity(activity.shareIntent);
        break;

      default: activity.buttonLayout.setVisibility(View.VISIBLE);
        break; }
    dialog.dismiss();
  } }
