/*
 * Click handler shared by the buttons of the waypoint map screen; the action code chosen at
 * construction selects what a click does: a map-type menu, a place search dialog, centring on the
 * home or map location, zooming in or out, closing, or returning the current map centre as the
 * chosen waypoint. The centring actions write the centre into the activity's MapOverlay as well as
 * zooming the view, and the return action reads that centre back, so they share the overlay's
 * centerLat, centerLon and altitude.
 */
package app.tracks;

import android.app.Activity;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.share.activity.DismissDialogListener;
import com.cyratia.share.activity.OptionsMenu;

import app.dialog.DialogBuilder;
import app.dialog.ListMenu;
import app.dialog.SimpleDialogFragment;
import app.handlers.DialogClickListener;
import app.map.TileMapView;
import com.cyratia.stracks.R;

public final class WayPointButtonListener implements View.OnClickListener
{
    /**
     * Values 0 to 6 each have their own case; any other value returns the selected waypoint.
     */
    public final int action;
    public final WayPointMapActivity activity;

    public WayPointButtonListener(WayPointMapActivity activity, int action) { this.action = action; this.activity = activity; }

    @Override
    public void onClick(View view)
    {
        switch (action) {
            case 0 : {
                final WayPointMapActivity waypointMapActivity = activity;
                // The menu is anchored to the my-location button and is half the screen wide.
                final ListMenu optionsMenu = new OptionsMenu(this, waypointMapActivity, 3);
                optionsMenu.anchor = waypointMapActivity.buttonMyLocation;
                optionsMenu.width = waypointMapActivity.screenWidth / 2;
                optionsMenu.height = -2;
                // Items come from the first nine MAP_NAMES, each keyed by its index; the loop
                // stops at the first name needName rejects, so any names after it are left out
                // too.
                for (int i = 0 ; i < 9 ; i += 1) {
                    final String name = TileMapView.MAP_NAMES[i];
                    if (!needName(waypointMapActivity, name)) break;
                    optionsMenu.addItem(name, 0, i);
                }
                optionsMenu.animationStyle = R.style.PopupAnimation;
                optionsMenu.show2(1, -10, 0);
                break;
            }
            case 1 : {
                final DialogBuilder builder = new DialogBuilder(activity, SimpleDialogFragment.defaultTheme);
                final View dialogView = builder.inflateView(R.layout.place_search_dialog);
                ((TextView) dialogView.findViewById(R.id.search_name_label)).setText(activity.addressLabel);
                final EditText nameField = (EditText) dialogView.findViewById(R.id.search_name_edit);
                // The 13 passed to setSelection equals the length of each prefilled text, putting
                // the cursor at its end; changing either text needs the index changed with it.
                nameField.setText("Stilfser Joch");
                nameField.setSelection(13);
                ((TextView) dialogView.findViewById(R.id.search_location_label)).setText(activity.cityLabel);
                final EditText locationField = (EditText) dialogView.findViewById(R.id.search_location_edit);
                locationField.setText("Stilfs, Italy");
                locationField.setSelection(13);
                // The search itself happens in DialogClickListener, built with both fields, this
                // Geocoder and action 11.
                final Geocoder geocoder = new Geocoder(activity);
                builder.setPositiveButton(activity.searchLabel, new DialogClickListener(activity, nameField, locationField, geocoder, 11));
                builder.setNegativeButton(activity.cancelLabel, new DismissDialogListener(13));
                builder.show(false);
                break;
            }
            case 2 : {
                final Location homeLocation = activity.homeLocation;
                // With no home location the click does nothing.
                if (homeLocation != null) {
                    final MapOverlay waypointOverlay = activity.waypointOverlay;
                    waypointOverlay.altitude = homeLocation.getAltitude();
                    final double latitude = homeLocation.getLatitude();
                    final double longitude = homeLocation.getLongitude();
                    waypointOverlay.centerLat = latitude;
                    waypointOverlay.centerLon = longitude;
                    // Zooms to a box reaching 0.01 degree each way from the point, about 2.2 km
                    // from south to north.
                    waypointOverlay.mapView.zoomToBox(latitude - 0.01, longitude - 0.01, latitude + 0.01, longitude + 0.01);
                }
                break;
            }
            case 3 : {
                final TileMapView mapView = activity.mapView;
                mapView.resetAnimation();
                // Animates one zoom level in around the current centre, keeping the rotation; case
                // 4 does the same one level out.
                mapView.animateTo(mapView.centerLatDeg, mapView.centerLonDeg, mapView.zoomLevel + 1, mapView.rotation);
                break;
            }
            case 4 : {
                final TileMapView mapView = activity.mapView;
                mapView.resetAnimation();
                mapView.animateTo(mapView.centerLatDeg, mapView.centerLonDeg, mapView.zoomLevel - 1, mapView.rotation);
                break;
            }
            case 5 : {
                final Location mapLocation = activity.mapLocation;
                if (mapLocation != null) {
                    final MapOverlay waypointOverlay = activity.waypointOverlay;
                    waypointOverlay.altitude = mapLocation.getAltitude();
                    final double latitude = mapLocation.getLatitude();
                    final double longitude = mapLocation.getLongitude();
                    waypointOverlay.centerLat = latitude;
                    waypointOverlay.centerLon = longitude;
                    waypointOverlay.mapView.zoomToBox(latitude - 0.01, longitude - 0.01, latitude + 0.01, longitude + 0.01);
                }
                break;
            }
            // Closes without setting a result, unlike the default case.
            case 6 : activity.finish(); break;
            default : {
                // Returns the overlay's centre and altitude, as last set by a draw or by cases 2
                // and 5, together with the waypoint name and a selected flag, then closes with
                // RESULT_OK.
                final Intent intent = new Intent();
                final MapOverlay waypointOverlay = activity.waypointOverlay;
                final Location location = new Location("map");
                location.setLatitude(waypointOverlay.centerLat);
                location.setLongitude(waypointOverlay.centerLon);
                location.setAltitude(waypointOverlay.altitude);
                final WayPointMapActivity waypointMapActivity2 = activity;
                intent.putExtra("waypoint_latitude", location.getLatitude());
                intent.putExtra("waypoint_longitude", location.getLongitude());
                intent.putExtra("waypoint_altitude", location.getAltitude());
                intent.putExtra("waypoint_name", waypointMapActivity2.waypointName);
                intent.putExtra("waypoint_selected", true);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
        }
    }

    /**
     * Outside developer mode, a user with an empty user name gets no map names starting with
     * "HERE", and any other user gets none starting with "GMap"; developer mode allows every name.
     */
    private static boolean needName(WayPointMapActivity activity, String name)
    {
        if (!activity.developerMode && (activity.userName.equals("") ? name.startsWith("HERE") : name.startsWith("GMap"))) {
            return false;
        }
        return true;
    }
}
