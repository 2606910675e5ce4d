/*
 * Handles crash-report button clicks: action 0 just closes the activity, and any other value first
 * starts the share intent, then closes it.
 */
package com.cyratia.share.activity;

import android.view.View;

// Click Listeners
//=========================================================================
public final class CrashReportClickListener implements View.OnClickListener {

  public final int action;
  public final CrashReportActivity activity;
  //=========================================================================

  public CrashReportClickListener(CrashReportActivity a1, int a2) {

    action = a2;
    activity = a1;
  }
  //=========================================================================

  @Override
  public final void onClick(View v) {

    switch (action) {

      case 0: activity.finish();
        break;

      default:
        // finish runs after startActivity, so the share target opens while this screen is closed.
        activity.startActivity(activity.shareIntent);
        activity.finish();
        break; }
  } }
