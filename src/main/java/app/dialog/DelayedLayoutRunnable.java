/*
 * Carries out small deferred UI actions: run switches on reference and casts layoutObj to the type
 * that branch expects, so a caller must pair each code with the matching object or the cast throws
 * ClassCastException. Instances are posted to handlers, views or a map's pending action.
 * DelayedTask posts code 0 on a ListMenu's handler, and case 13 queues a code 12 instance that
 * wraps itself. Case 2 reposts this same instance, and case 17 reposts the button's own repeater.
 * The only state is the two final fields, so one instance can be posted again unchanged.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import app.handlers.CheckChangeHandler;
import app.handlers.DialogClickListener;
import app.handlers.ItemSelectListener;
import app.handlers.MapLayer;
import app.handlers.SeekBarChangeListener;
import app.handlers.ShareExportTask;
import app.handlers.SyncTask;
import app.handlers.TouchGestureListener;
import app.handlers.TrackMenuHandler;
import app.handlers.TrackOverlay;
import app.handlers.StatusViewHolder;
import app.handlers.TextUtil;
import app.handlers.ZoomStatsTask;
import app.map.CancelHandler;
import app.map.DialogRunnable;
import app.map.MapTimerTask;
import app.map.TileMapView;
import app.track.ActionTask;
import app.tracks.DelayedPostThread;
import app.tracks.ExportState;
import app.tracks.ShareTracksTask;
import app.tracks.TrackExportListener;
import app.gps.StartupTask;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.share.activity.ActivityTask;
import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.stracks.sTracksAccount;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksLayout;
import com.cyratia.stracks.sTracksRoot;
import com.cyratia.stracks.sTracksTrack;
import com.cyratia.widgets.AutoRepeatButton;

/**
 * Runs one of several small UI actions on {@code layoutObj},
 * chosen by {@code reference}.
 */
public final class DelayedLayoutRunnable implements Runnable {
    /**
     * Picks the branch in run. Codes 0 to 28 have their own cases; any other value, negatives
     * included, falls to default.
     */
    public final int reference;
    /**
     * Payload whose runtime type must match the branch chosen by reference. It is cast without any
     * check.
     */
    public final Object layoutObj;

    public DelayedLayoutRunnable(int reference, Object layoutObj) {
        this.reference = reference;
        this.layoutObj = layoutObj;
    }

    @Override
    public final void run() {
        final Object obj = this.layoutObj;
        switch (reference) {
            case 0:
                // Runs after highlighting, posted by Timer
                DelayedTask et = (DelayedTask)obj;
                // The DelayedTask's target is the TouchHighlighter, whose owner adapter holds the
                // ListMenu. Painting the pressed row with the menu's fillColor undoes the
                // highlight set on ACTION_DOWN.
                ListMenu d = (ListMenu)((TouchHighlighter)et.target).owner.menu;
                ((View)et.source).setBackgroundColor(d.fillColor);
                break;

            case 1:
                // Reset map rotation
                TileMapView map1 = (TileMapView)obj;
                map1.animateRotation(0.0F);
                break;

            case 2:
                // Advance the frame offset and repeat each second while it is negative
                ActionTask cmd42 = (ActionTask)obj;
                final TileMapView mv42 = (TileMapView)cmd42.target;
                // Reposting goes on only while radarFrameOffset is negative when this runs. Each
                // pass hands setRadarTime the offset plus one.
                if (mv42.radarFrameOffset < 0) {
                    mv42.setRadarTime(mv42.radarFrameOffset + 1);
                    mv42.lastTileX = 0;
                    mv42.lastTileY = 0;
                    mv42.postInvalidate();
                    // Reposts this same instance after one second. That works because the runnable
                    // holds no per-run state.
                    mv42.handler.postDelayed(this, 1000);
                }
                break;

            case 3:
                // Close track menu
                TrackMenuHandler h = ((ItemSelectListener)((BackgroundTask)obj).target).owner;
                // The flag is cleared before the cell at (row, column) is refreshed, so the
                // refresh already sees the menu as closed.
                h.menuShown = false;
                h.root.refreshCell(h.row, h.column);
                break;

            case 4:
                // Close track menu
                h = (TrackMenuHandler)((CancelHandler)((BackgroundTask)obj).target).host;
                h.menuShown = false;
                h.root.refreshCell(h.row, h.column);
                break;

            case 5:
                // Reset click count
                h = (TrackMenuHandler)obj;
                if (h.clickCount == 1) {
                    boolean visible = h.root.visible;
                }
                // The count is zeroed whatever its value, so clicks do not carry past this delayed
                // reset.
                h.clickCount = 0;
                break;

            case 6:
                // Finish login
                StringBuilder sb6 = new StringBuilder("'");
                SyncTask lt2 = (SyncTask)obj;
                String user = TextUtil.appendTwo(sb6, ((sTracksAccount)((DialogClickListener)
                        lt2.context).activity).userName, "'  logged in.");

                ((sTracksAccount)((DialogClickListener)lt2.context).activity)
                        .showMessage(user, false);
                // Order: show the logged-in message, update the account display, then dismiss the
                // dialog held in extra.
                sTracksAccount account = (sTracksAccount)((DialogClickListener)lt2.context).activity;
                account.updateDisplay();
                ((DialogInterface)lt2.extra).dismiss();
                break;

            case 7:
                // Dismiss progress dialog
                ((ProgressDialog)((ActivityTask)obj).extra).dismiss();
                break;

            case 8:
                sTracksActivity act = (sTracksActivity)obj;
                // State 0 is the first-time path: it builds the views and controls, and hides
                // statusView when trackFile does not exist yet. Any other state only refreshes the
                // views.
                if (act.state == 0) {
                    act.initViews();
                    act.initControls();
                    if (!act.trackFile.exists()) {
                        act.statusView.setVisibility(8);
                    }

                }
                else {
                    act.refreshViews(false);
                }
                break;

            case 9:
                // Reset spinner
                SeekBarChangeListener view5 = (SeekBarChangeListener)obj;
                int activeTab5 = ((Spinner)view5.config2).getSelectedItemPosition();
                ((Spinner)view5.config2).setSelection(activeTab5);
                break;

            case 10:
                // Update tile selection count
                CheckChangeHandler h10 = (CheckChangeHandler)obj;
                long numTiles10 = 0;
                int i10 = 0;

                // Sums the tile counts for slots 0 to 18 inclusive, 19 in all, skipping null or
                // unchecked boxes. For example, checked slots with values 400 and 1600 give 2000.
                // The total is a long, so large sums across many slots are not held in an int.
                while(i10 <= 18) {
                    CompoundButton box;
                    box = ((ZoomStatsTask)((DialogRunnable)h10.target)
                                .data).boxes[i10];
                    if ((box != null) && (box.isChecked())) {
                        numTiles10 += ((ZoomStatsTask)((DialogRunnable)h10.target)
                                .data).values[i10];
                    }
                    i10++;
                }

                ZoomStatsTask a10 = (ZoomStatsTask)((DialogRunnable)h10.target)
                        .data;
                // The total is boxed as Long to fit the %d placeholder in the dialog's format
                // call.
                a10.label.setText((a10.dialog.format("Selected Tiles:  %d", Long.valueOf(numTiles10))));
                break;

            case 11:
                // Show download dialog
                ZoomStatsTask st = (ZoomStatsTask)obj;
                // The progress dialog is dismissed before the download dialog is shown, so the two
                // are never on screen together.
                st.progress.dismiss();
                st.builder.showDialog(true);
                break;

            case 12:
                // Expects the wrapper built by case 13, whose layoutObj is the gesture listener.
                // Through it the code reaches the same layout's map and animates its rotation back
                // to zero once centering is done.
                DelayedLayoutRunnable cmd12 = (DelayedLayoutRunnable)obj;
                TouchGestureListener track12 = (TouchGestureListener) cmd12.layoutObj;
                sTracksLayout root12 = (sTracksLayout)track12.target;
                TileMapView cmp12 = root12.mapView;
                cmp12.animateRotation(0.0F);
                break;

            case 13:
                // Center the map on the known location, then reset rotation
                TouchGestureListener gl13 = (TouchGestureListener) obj;
                sTracksRoot cmd13 = (sTracksLayout)gl13.target;
                Location loc13 = cmd13.currentLocation;
                // Prefers currentLocation and falls back to lastKnownLocation. When both are null
                // nothing happens, and no rotation reset is queued either.
                if (loc13 == null) {
                    loc13 = cmd13.lastKnownLocation;
                }
                if (loc13 != null) {
                    TileMapView mapView13 = cmd13.mapView;
                    // Queues case 12, wrapping this runnable, as the map's pending action with
                    // actionDelay 250, then starts the pan. The animateTo call keeps the current
                    // rotation.
                    mapView13.pendingAction = new DelayedLayoutRunnable(12, this);
                    mapView13.actionDelay = 250;
                    mapView13.animateTo(loc13.getLatitude(), loc13.getLongitude(), -1, mapView13.rotation);
                }
                break;

            case 14:
                // Zoom in one level at the tapped point
                ShareExportTask lt14 = (ShareExportTask)obj;
                TouchGestureListener listener14 = (TouchGestureListener) lt14.state;
                sTracksRoot layout14 = (sTracksLayout)listener14.target;
                TileMapView mv14 = layout14.mapView;
                // Turns the screen point (arg1, arg2) into a Location before zooming. That point
                // becomes the new center.
                Location loc14 = mv14.locationAt(lt14.arg1, lt14.arg2);

                TileMapView map14 = ((sTracksLayout)((TouchGestureListener)lt14.state)
                        .target)
                        .mapView;
                // One level deeper than now, for example 14 to 15. Rotation is kept.
                int tZoom14 = map14.zoomLevel + 1;
                map14.animateTo(loc14.getLatitude(),
                        loc14.getLongitude(),
                        tZoom14,
                        map14.rotation);
                break;

            case 15:
                // Clear panned state and redraw
                sTracksTrack cmd15 = (sTracksTrack)((BackgroundTask)obj).target;
                TrackOverlay ol15 = cmd15.trackOverlay;
                ol15.panned = false;
                ol15.mapView.postInvalidate();
                break;

            case 16:
                // Reset rotation, refresh the overlay and fit it to the bounds
                SyncTask lt16 = (SyncTask)obj;

                // Reset map rotation
                ((sTracksTrack)lt16.context).mapView.setRotation(0.0F);

                sTracksTrack track16 = (sTracksTrack)lt16.context;
                // Order: refresh the overlay data, clear panned, redraw, then fit the view to the
                // overlay's bounds.
                track16.trackOverlay.refresh();

                TrackOverlay ol16 = track16.trackOverlay;
                ol16.panned = false;
                ol16.mapView.postInvalidate();
                track16.trackOverlay.fitToBounds();

                sTracksTrack cmd16 = (sTracksTrack)lt16.context;
                cmd16.mapView.postInvalidate();
                // When page 3 is enabled, scans forward from the current pager item until pageType
                // returns 3. For example, from item 1 with pageType(2) == 3 it stops at 2. It
                // jumps there without animation, updates the page and fits the overlay again for
                // that page.
                if (cmd16.pageEnabled[3]) {
                    int i = cmd16.pager.getCurrentItem();

                    while (cmd16.pageType(i) != 3) {
                        i++;
                    }
                    cmd16.pager.setCurrentItem(i, false);

                    cmd16.updatePage();

                    cmd16.trackOverlay.fitToBounds();
                    cmd16.mapView.postInvalidate();
                }

                // A negative lastPauseTime is clamped to 0 before updateDisplay reads it.
                if (cmd16.lastPauseTime < 0) {
                    cmd16.lastPauseTime = 0;
                }
                cmd16.updateDisplay();

                // Waits one second on the thread running this branch before dismissing the dialog
                // held in extra.
                BackgroundTask.sleep(1000);
                ((DialogBuilder)lt16.extra).dismiss();
                break;

            case 17:
                // Repeat the click and reschedule
                AutoRepeatButton btn = (AutoRepeatButton)obj;
                // Clicks once, then schedules the button's repeater after repeatInterval.
                // Repeating continues as long as that repeater keeps coming back here.
                btn.performClick();
                btn.postDelayed(btn.repeater, btn.repeatInterval);
                break;

            case 18:
                // The pager's end of scroll: it lays out and fills its pages again.
                ViewPager vp = (ViewPager) obj;
                vp.requestLayout();
                break;

            case 19:
                // Set the progress bar to the stored value
                ExportState state19 = (ExportState) obj;
                // The bar is set to the stored limit.
                state19.progressBar.setProgress(state19.limit);
                break;

            case 20:
                // Update progress dialog
                TrackExportListener tl20 = (TrackExportListener) obj;
                // The activity's sessionIndex is used directly as the progress value.
                tl20.progress.setProgress(tl20.activity.sessionIndex);
                break;

            case 21:
                TrackListActivity activity21 = (TrackListActivity)((MapTimerTask)obj).target;
                // The list rows are rebuilt from the adapter's current data.
                activity21.listAdapter.notifyDataSetChanged();
                break;

            case 22:
                StatusViewHolder t22 = (StatusViewHolder)obj;
                ((TrackListActivity)t22.activity).postDialog((ProgressDialog)(t22.progress));
                break;

            case 23:
                ShareTracksTask tracks23 = (ShareTracksTask)((BackgroundTask)obj).target;
                tracks23.progress.dismiss();
                break;

            case 24:
                // Dismiss progress dialog and reload waypoints
                ActivityTask lt24 = (ActivityTask)obj;
                ((ProgressDialog)lt24.extra).dismiss();
                ((WayPointListActivity)lt24.target).reloadWayPoints();
                break;

            case 25:
                // Restore default label colors
                DelayedPostThread post25 = (DelayedPostThread)obj;
                post25.tv.setTextColor(Color.BLACK);
                post25.tv.setBackgroundColor(Color.WHITE);
                break;

            case 26:
                // Same one-level zoom at the tapped point as case 14, but the map comes from a
                // WayPointMapActivity reached through a MapLayer.
                ShareExportTask lt26 = (ShareExportTask)obj;
                WayPointMapActivity activity26 = (WayPointMapActivity)((MapLayer)((TouchGestureListener)lt26.state)
                        .target)
                        .activity;
                Location loc26 = activity26.mapView.locationAt(lt26.arg1, lt26.arg2);
                TileMapView mapView26 = ((WayPointMapActivity)((MapLayer)((TouchGestureListener)lt26.state)
                        .target)
                        .activity)
                        .mapView;
                int jZoom26 = mapView26.zoomLevel + 1;
                mapView26.animateTo(loc26.getLatitude(),
                        loc26.getLongitude(),
                        jZoom26,
                        mapView26.rotation);
                break;

            case 27:
                TrackOverlay track27 = (TrackOverlay)obj;
                track27.mapView.animateRotation(0.0F);
                break;

            case 28:
                StartupTask task28 = (StartupTask)obj;
                // Calls checkAnt at once; the default branch does the same after a one-second
                // sleep.
                task28.service.checkAnt();
                break;

            default:
                // Reached by every code outside 0 to 28.
                StartupTask task = (StartupTask) obj;
                BackgroundTask.sleep(1000);
                task.service.checkAnt();
                break;
        }
    }

}
