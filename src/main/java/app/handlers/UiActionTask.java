/*
 * Runs one UI action chosen by kind on whichever thread executes it; WebLoginCallback, for one,
 * posts it to a Handler. target is the object the action works on and payload its argument. Each
 * case casts both to the types it expects, so the pair must match the kind or the cast throws. The
 * actions cover notices and toasts, the Strava account panel, dialog messages, address text, a
 * stats checkbox, dialog dismissal, the track list's tabs and header, import editing, a status
 * text and starting an activity from a service. Any kind without its own case, including 15, ends
 * in the GpsService toast.
 */
package app.handlers;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.text.Spannable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.DialogBuilder;
import app.gps.GpsPlayer;
import app.tracks.ImportTrackTask;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.service.DataService;
import com.cyratia.service.GpsService;
import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksAccount;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksDialog;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;

public final class UiActionTask implements Runnable
{
    public final Object target;
    public final Object payload;
    /**
     * Selects the case in run; target and payload are interpreted per case.
     */
    public final int kind;

    public UiActionTask(Object target, Object arg, int code)
    {
        kind = code;
        this.target = target;
        this.payload = arg;
    }

    /**
     * Fixed kind 15 with a fixed message, which run handles in its default branch as a short toast
     * on the service's base context.
     */
    public UiActionTask(GpsService gpsService) {
        kind = 15;
        this.target = gpsService;
        this.payload = "Mock Location not enabled";
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
            {
                // Kind 0: target is a WebLoginCallback whose activity must be an sTracksAccount;
                // the payload string is shown with showNotice(..., false).
                WebLoginCallback callback = (WebLoginCallback) target;
                sTracksAccount activity = (sTracksAccount) callback.activity;
                activity.showNotice((String) payload, false);
                return;
            }
            case 1:
            {
                // Kind 1: refreshes the Strava panel of the sTracksConfig held by the
                // BackgroundTask. payload needs at least first and last name, and an empty first
                // name means no account is linked.
                BackgroundTask task = (BackgroundTask) target;
                sTracksConfig config = (sTracksConfig) task.target;
                config.stravaActionButton.setEnabled(true);
                String[] names = (String[]) payload;
                if (names[0].equals("")) {
                    // Logged-out layout: login caption and colour, expiry line hidden, and the
                    // action button removed from the layout with GONE.
                    config.stravaStatusView.setText(config.stravaNoAccountText);
                    config.stravaUserView.setText("");
                    config.stravaLoginButton.setText(config.stravaLoginText);
                    config.stravaLoginButton.setTextColor(0xFF008020);
                    config.stravaExpiryView.setVisibility(View.INVISIBLE);
                    config.stravaActionButton.setVisibility(View.GONE);
                } else {
                    // Expiry seconds become milliseconds. The expiry line is rewritten only while
                    // the token is still valid, so an expired token leaves the previous text in
                    // place.
                    long expiry = config.stravaExpiresAt * 1000L;
                    if (System.currentTimeMillis() > expiry) {
                        config.stravaStatusView.setText(config.stravaAccountText);
                    } else {
                        Format format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                        config.stravaExpiryView.setText("bis  " + format.format(expiry));
                    }
                    config.stravaStatusView.setText(config.stravaAccountText);
                    config.stravaUserView.setText(names[0] + " " + names[1]);
                    config.stravaLoginButton.setText(config.stravaLogoutText);
                    config.stravaLoginButton.setTextColor(0xFFA00000);
                    config.stravaExpiryView.setVisibility(View.VISIBLE);
                    config.stravaActionButton.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 2:
            {
                sTracksDialog dialog = (sTracksDialog) target;
                // Kind 2: shows payload as a dialog message, with null and 0L as the remaining
                // arguments.
                dialog.showDialogMessage((String) payload, null, 0L);
                return;
            }
            case 3:
            {
                Address address = (Address) payload;
                GeocodeTask holder = (GeocodeTask) target;
                String str = "";
                // Kind 3: getMaxAddressLineIndex() is -1 when there are no lines, so n is 0 and
                // the view gets empty text.
                int n = address.getMaxAddressLineIndex() + 1;
                if (n == 1) {
                    // a single address line holds all parts separated by commas
                    String[] parts = address.getAddressLine(0).split(",");
                    // Each part is trimmed and put on its own line, so the single line "A, B ,C"
                    // becomes "A\nB\nC".
                    for (int i = 0; i < parts.length; i++) {
                        if (i > 0)
                            str = TextUtil.concatStrings(str, "\n");
                        str = TextUtil.newBuilder(str).append(parts[i].trim()).toString();
                    }
                    holder.addressView.setText(str);
                } else {
                    // With several lines, each is used as it is, with no splitting or trimming.
                    for (int i = 0; i < n; i++) {
                        if (i > 0)
                            str = TextUtil.concatStrings(str, "\n");
                        str = TextUtil.newBuilder(str).append(address.getAddressLine(i)).toString();
                    }
                    holder.addressView.setText(str);
                }
                return;
            }
            case 4:
            {
                String text = (String) payload;
                ZoomStatsTask frh = (ZoomStatsTask) target;
                // Kind 4: adds a disabled, checked checkbox labelled with a space plus payload to
                // the ZoomStatsTask layout, so it shows as a fixed tick that cannot be toggled.
                CheckBox box = frh.builder.createCheckBox();
                box.setText(" " + text);
                box.setTypeface(frh.typeface);
                box.setTextSize(17.0F);
                box.setEnabled(false);
                box.setChecked(true);
                frh.layout.addView(box);
                return;
            }
            case 5:
            {
                DialogBuilder builder = (DialogBuilder) payload;
                // Kind 5: the payload dialog is dismissed only if isShowing2 reports it shown. A
                // failed dismiss is logged through target, which must then be a TrackListActivity.
                if (builder.isShowing2()) {
                    try {
                        builder.dismiss();
                    } catch(Exception ex) {
                        TrackListActivity a = (TrackListActivity) target;
                        String msg = "dismiss: "+ex.toString();
                        a.logDebug(msg);
                    }
                }
                return;
            }
            case 6:
            {
                TrackListActivity a = (TrackListActivity) target;
                // Kind 6: the header takes the Spannable payload, keeping its spans.
                a.headerBox.setText((Spannable) payload);
                return;
            }
            case 7:
            {
                ImportTrackTask t = (ImportTrackTask) target;
                // Kinds 7 and 8 do the same thing: open track info editing for the payload file
                // under the import task's name.
                t.activity.editTrackInfo((File) payload, t.name);
                return;
            }
            case 8:
            {
                ImportTrackTask t = (ImportTrackTask) target;
                t.activity.editTrackInfo((File) payload, t.name);
                return;
            }
            case 9:
            {
                TextView tv = (TextView) payload;
                // The help tab gets the touch handler's gradient background. Every
                // other view gets a flat light background.
                if (tv.getId() == R.id.filter_view) {
                    tv.setTextColor(0xFFC0C0C0);
                    // target is app.tracks.TextUtil, not the TextUtil of this package, and its
                    // subtitle must be a GradientDrawable for the cast to hold.
                    tv.setBackground((GradientDrawable) ((app.tracks.TextUtil) target).subtitle);
                }
                else {
                    tv.setTextColor(0xFF000000);
                    tv.setBackgroundColor(0xFFF0F0F0);
                }
                return;
            }
            case 10:
            {
                TrackListActivity a = (TrackListActivity) target;
                // Kind 10: every tab is reset to colorHeader before the one matching payload turns
                // black, so at most one stays highlighted. Matching uses ==, so payload must be
                // the very File instance the activity holds; otherwise no tab is highlighted and
                // the buttons keep their last state.
                a.localTab.setBackgroundColor(a.colorHeader);
                a.sTracksTab.setBackgroundColor(a.colorHeader);
                a.stravaTab.setBackgroundColor(a.colorHeader);
                a.trashTab.setBackgroundColor(a.colorHeader);
                File dir = (File) payload;
                if (dir == a.trackDir) {
                    a.localTab.setBackgroundColor(0xFF000000);
                    a.uploadTab.setText(a.syncLabel);
                    a.routeTab.setText(a.filterLabel);
                    a.courseTab.setText("Exit");
                    a.uploadTab.setVisibility(View.VISIBLE);
                    a.routeTab.setVisibility(View.VISIBLE);
                    a.courseTab.setVisibility(View.VISIBLE);
                }
                if (dir == a.serverDir) {
                    a.sTracksTab.setBackgroundColor(0xFF000000);
                    a.uploadTab.setText(a.syncLabel);
                    // The server and Strava tabs put the refresh label on the route button where
                    // the local tab shows the filter label.
                    a.routeTab.setText(a.refreshLabel);
                    a.courseTab.setText("Exit");
                    a.uploadTab.setVisibility(View.VISIBLE);
                    a.routeTab.setVisibility(View.VISIBLE);
                    a.courseTab.setVisibility(View.VISIBLE);
                }
                if (dir == a.stravaDir) {
                    a.stravaTab.setBackgroundColor(0xFF000000);
                    a.uploadTab.setText(a.syncLabel);
                    a.routeTab.setText(a.refreshLabel);
                    a.courseTab.setText("Exit");
                    a.uploadTab.setVisibility(View.VISIBLE);
                    a.routeTab.setVisibility(View.VISIBLE);
                    a.courseTab.setVisibility(View.VISIBLE);
                }
                if (dir == a.trashDir) {
                    a.trashTab.setBackgroundColor(0xFF000000);
                    // The trash view hides the upload and route buttons and turns the course
                    // button into the empty-trash action.
                    a.uploadTab.setVisibility(View.GONE);
                    a.routeTab.setVisibility(View.GONE);
                    a.courseTab.setVisibility(View.VISIBLE);
                    a.courseTab.setText(a.emptyTrashText);
                }
                return;
            }
            case 11:
            {
                StatusViewHolder b = (StatusViewHolder) target;
                // Kind 11: sets the payload string on the holder's text view.
                TextView view = (TextView) b.text;
                String s = (String) payload;
                view.setText(s);
                return;
            }
            case 12:
            {
                // Kind 12 formats the address exactly as kind 3 does.
                Address address = (Address) payload;
                int n = address.getMaxAddressLineIndex() + 1;
                GeocodeTask holder = (GeocodeTask) target;
                String str = "";
                if (n == 1) {
                    String[] parts = address.getAddressLine(0).split(",");
                    for (int i = 0; i < parts.length; i++) {
                        if (i > 0)
                            str = TextUtil.concatStrings(str, "\n");
                        str = TextUtil.newBuilder(str).append(parts[i].trim()).toString();
                    }
                    holder.addressView.setText(str);
                } else {
                    for (int i = 0; i < n; i++) {
                        if (i > 0)
                            str = TextUtil.concatStrings(str, "\n");
                        str = TextUtil.newBuilder(str).append(address.getAddressLine(i)).toString();
                    }
                    holder.addressView.setText(str);
                }
                return;
            }
            case 13:
            {
                DataService svc = (DataService) target;
                // Kind 13: starts the payload Intent from the DataService. Since a service is not
                // an activity context, the platform requires the Intent to carry
                // FLAG_ACTIVITY_NEW_TASK.
                svc.startActivity((Intent) payload);
                return;
            }
            case 14:
            {
                GpsPlayer player = (GpsPlayer) target;
                // Kind 14: long toast on the GpsPlayer's context.
                Toast.makeText(player.context, (String) payload, Toast.LENGTH_LONG).show();
                return;
            }
            default:
            {
                GpsService service = (GpsService) target;
                Toast.makeText(service.getBaseContext(), (String) payload, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
