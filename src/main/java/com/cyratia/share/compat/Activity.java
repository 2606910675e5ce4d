/*
 * Base activity giving subclasses two helpers: padding a content view so it clears the status and
 * navigation bars, and registering broadcast receivers with an export flag where the platform
 * accepts one. Both methods are final, so subclasses use them unchanged.
 */
package com.cyratia.share.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

public class Activity extends android.app.Activity
{
    // Pads the view by the heights of the status bar and the navigation bar.
    public final void applyStatusBarInset(final View contentView)
    {
        if (contentView == null)
            return;

        final PackageManager pm = this.getPackageManager();
        final String name = this.getPackageName();
        try
        {
            // If the package lookup throws, the check is skipped and the view is padded anyway.
            if (pm.getApplicationInfo(name, 0).targetSdkVersion < 35)
                return; // Only applications targeting API 35 or later are padded.
        }
        catch (Exception e) {}

        final Resources res = this.getResources();
        // The bar heights come from the platform's own dimension resources, looked up by name at
        // run time.
        final int resIdStatusBarHeight = res.getIdentifier( "status_bar_height", "dimen", "android");
        final int resIdNavigationBarHeight = res.getIdentifier("navigation_bar_height", "dimen", "android");
        final int status_bar_height = res.getDimensionPixelSize(resIdStatusBarHeight);
        final int navigation_bar_height = res.getDimensionPixelSize(resIdNavigationBarHeight);
        contentView.setPadding(0, status_bar_height, 0, navigation_bar_height);
        // Left and right padding stay zero, and the opaque dark background fills the padded bands.
        contentView.setBackgroundColor(0xFF222222);
    }

    // Receiver flags can only be passed from API 26 on.
    @Override
    public final Intent registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter)
    {
        // The exported flag lets the receiver get broadcasts sent by other apps as well.
        if (Build.VERSION.SDK_INT >= 26)
            return super.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else
            return super.registerReceiver(receiver, filter);
    }
}
