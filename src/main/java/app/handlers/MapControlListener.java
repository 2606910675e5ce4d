/*
 * Routes clicks from the map screen's controls by an action code fixed at construction, acting on
 * the activity through its sTracksLayout type. The codes cover the radar animation or zoom dialog,
 * attribution links, info and sensor mode cycling, editing of selected fields, radar toggling,
 * jumping home, place search, starting and stopping tracking, zoom steps, view mode cycling and
 * the map choice menu; any unlisted code refreshes the track overlay. Several branches cast the
 * target back to sTracksActivity, so the activity passed in must be of both types.
 */
package app.handlers;

import android.location.Geocoder;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyratia.share.activity.OptionsMenu;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksLayout;
import com.cyratia.stracks.sTracksRoot;

import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;
import app.map.CancelHandler;
import app.map.TileMapView;
import app.track.ActionTask;
import com.cyratia.stracks.R;

public final class MapControlListener implements View.OnClickListener {

    public final int action;
    public final sTracksLayout target;

    public MapControlListener(sTracksActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {

        sTracksLayout tracks = target;

        switch (action) {

            case 0: {
                MapLayer layer = tracks.mapView;
                if (layer.radarMode) {

                    // A negative frame offset marks a running animation, so a click during one
                    // stops it, resets the radar time and the stored tile indices, and redraws.
                    if (layer.radarFrameOffset < 0) {
                        layer.showMessage("Animation stopped.");
                        layer.setRadarTime(0);
                        layer.lastTileX = 0L;
                        layer.lastTileY = 0L;
                        layer.postInvalidate();
                        layer.updateInfoText();
                    }
                    else {
                        layer.setRadarAnimating(true);
                        int frames = layer.radarDefaultZoom;
                        // The frame count is read from radarDefaultZoom and stored negated as the
                        // starting offset, which also sends the next click into the stop branch.
                        layer.radarFrameOffset = -frames;
                        layer.updateInfoText();

                        ProgressDialog d = new ProgressDialog((sTracksLayout) layer.activity);
                        d.backgroundColor = 0xFFCCCCCC;
                        d.style = 1;
                        d.setProgressFormat("%d / %d  Tiles");

                        // The progress maximum is one step per tile of every frame: 6 frames over
                        // a 4 by 3 tile grid gives 72.
                        int n = frames * layer.tileCols * layer.tileRows;
                        d.setMax(n);
                        d.setProgress(0);
                        d.cancelListener = new CancelHandler(layer, d, 0);
                        new ActionTask(layer, d, 1).execute();
                    }
                }
                else {
                    DialogBuilder dialog = new DialogBuilder(tracks);
                    TextView textView = dialog.createTextView();
                    TileMapView map = tracks.mapView;
                    final int value = map.zoomLevel;
                    final int maxZoom = map.maxZoom;
                    textView.setTextSize(19);
                    textView.setText(tracks.format("Zoom Level  %d", value));
                    SeekBar bar = new SeekBar(dialog.themedContext);
                    // The bar runs in tenths of a zoom level: zoom 15 with maximum 18 starts at
                    // 150 of 180.
                    bar.setMax(maxZoom * 10);
                    bar.setProgress(value * 10);

                    bar.setOnSeekBarChangeListener(new SeekBarChangeListener(
                            (sTracksActivity)tracks, dialog, textView, 2));

                    dialog.addContentView(textView);
                    dialog.addContentView(bar);
                    tracks.addOverlay((View)bar, tracks.dpToPx(2));
                    dialog.setContentPadding(10, 10, 10, 20);
                    dialog.showDialog(false);
                }
                break;
            }

            case 3: {
                // cycles through -1, 0, 1, 2
                if (++tracks.infoMode == 3) tracks.infoMode = -1;
                tracks.updateInfo();
                break;
            }

            case 4:
            case 6:
            case 8:
            case 10: {
                tracks.setAnimSpeed(0);
                break;
            }

            case 5:
            case 7:
            case 9:
            case 11: {
                tracks.setAnimSpeed(1.5f);
                break;
            }

            case 12: {
                // modes 1 and 4 are skipped
                tracks.sensorMode = (tracks.sensorMode + 1) % 7;
                if (tracks.sensorMode == 1) tracks.sensorMode = 3;
                if (tracks.sensorMode == 4) tracks.sensorMode = 5;
                break;
            }

            case 13: {
                // Codes 13, 14 and 15 act as down, confirm and up: while editing they step or
                // commit the selected field, otherwise they open pickers 0, 1 and 2; all are
                // ignored while the display is locked.
                if (!tracks.displayLocked) {
                    if (tracks.editMode) {
                        // Fields at index 0 to 2 stay within 1 to 12 and later fields within 0 to
                        // 4; a click at the limit changes nothing.
                        int min = tracks.selectedIndex <= 2 ? 1 : 0;
                        int value = tracks.selectedValues[tracks.selectedIndex];
                        if (value > min) {
                            tracks.selectedValues[tracks.selectedIndex] = value - 1;
                            tracks.refreshField(tracks.selectedIndex);
                        }
                    } else {
                        tracks.showPicker(0);
                    }
                }
                break;
            }

            case 15: {
                if (!tracks.displayLocked) {
                    if (tracks.editMode) {
                        int max = tracks.selectedIndex <= 2 ? 12 : 4;
                        int value = tracks.selectedValues[tracks.selectedIndex];
                        if (value < max) {
                            tracks.selectedValues[tracks.selectedIndex] = value + 1;
                            tracks.refreshField(tracks.selectedIndex);
                        }
                    } else tracks.showPicker(2);
                }
                break;
            }

            case 14: {
                if (!tracks.displayLocked) {
                    if (tracks.editMode) {
                        tracks.commit();
                    } else {
                        tracks.showPicker(1);
                    }
                }
                break;
            }

            case 16: {
                boolean radarOn = !tracks.mapView.radarMode;
                // The toggle is posted to the handler with the inverted radar flag instead of
                // being applied inside the click.
                tracks.handler.post(new ViewUpdateTask(this, radarOn, 1));
                break;
            }

            case 17: {
                if (tracks.homeLocation != null) {
                    tracks.showNotice("Home Position", false);
                    Location home = tracks.homeLocation;
                    // Home is shown at zoom 16 with rotation 0.
                    tracks.mapView.animateTo(home.getLatitude(), home.getLongitude(), 16, 0.0f);
                } else tracks.showNotice("Home undefined.", false);

                break;
            }

            case 18: {
                DialogBuilder dialog = new DialogBuilder(tracks, tracks.geocodeTitle);
                View view = dialog.inflateView(R.layout.place_search_dialog);
                ((TextView) view.findViewById(R.id.search_name_label)).setText(tracks.placeLabel);
                EditText placeText = (EditText) view.findViewById(R.id.search_name_edit);
                placeText.setText("Stilfser Joch");
                // Both prefilled strings are 13 characters long, so the cursor is placed at the
                // end of each.
                placeText.setSelection(13);
                ((TextView) view.findViewById(R.id.search_location_label)).setText(tracks.regionLabel);
                EditText regionText = (EditText) view.findViewById(R.id.search_location_edit);
                regionText.setText("Stilfs, Italy");
                regionText.setSelection(13);
                Geocoder geocoder = new Geocoder(tracks);
                // The OK listener is given both fields and the geocoder.
                dialog.setPositiveButton(tracks.okLabel,
                        new DialogClickListener((sTracksActivity) tracks, placeText, regionText, geocoder, 5));
                dialog.setNegativeButton(tracks.cancelLabel, null);
                dialog.showDialog(false);
                break;
            }

            case 2:
            case 1: {
                if (tracks.mapView.radarMode) {
                    tracks.openUrl("https://rainviewer.com");
                }
                else if (action == 1) {
                    if (tracks.mapName.startsWith("OSM"))
                        tracks.openUrl("https://www.openstreetmap.org/copyright");
                }
                else if (tracks.mapName.startsWith("HERE")) {
                    tracks.openUrl("https://legal.here.com/us-en/terms");
                }
                break;
            }

            case 19: {
                // Each click toggles tracking by the trackRunning flag.
                if (!tracks.trackRunning) {
                    tracks.startTracking();
                }
                else {
                    tracks.stopTracking();
                }
                break;
            }

            case 22: {
                TileMapView map = tracks.mapView;
                map.resetAnimation();
                // Any running animation is reset, then the view animates one zoom level out about
                // the same centre and rotation; code 23 does the same one level in.
                map.animateTo(map.centerLatDeg, map.centerLonDeg, map.zoomLevel - 1, map.rotation);
                break;
            }

            case 23: {
                TileMapView map = tracks.mapView;
                map.resetAnimation();
                map.animateTo(map.centerLatDeg, map.centerLonDeg, map.zoomLevel + 1, map.rotation);
                break;
            }

            case 20: {
                // The view mode cycles 0, 1, 2 and back to 0; any other index also goes to 0.
                if (tracks.viewIndex == 0) {
                    tracks.showNotice("Navigation View", false);
                    tracks.setViewMode(1);
                }
                else if (tracks.viewIndex == 1) {
                    tracks.showNotice("Compass View", false);
                    tracks.setViewMode(2);
                }
                else {
                    tracks.showNotice("Fixed View", false);
                    tracks.setViewMode(0);
                }
                break;
            }

            case 21: {
                // The pro build lists the first 9 map names.
                int n = sTracksRoot.PRO_VERSION ? 9 : 0;

                // otherwise only the leading OSM maps, plus the HERE maps if a key is set
                if (n == 0) {
                    while (TileMapView.MAP_NAMES[n].startsWith("OSM")) ++n;
                    // With names starting with three OSM then two HERE entries, n becomes 3, or 5
                    // when a HERE key is set.
                    if (!tracks.hereKey.equals(""))
                        while (TileMapView.MAP_NAMES[n].startsWith("HERE")) ++n;
                }

                tracks.mapCount = n;

                OptionsMenu menu = new OptionsMenu(this, (sTracksActivity)tracks, 2);
                menu.anchor = tracks.anchorView;

                // Each map item uses its list index as id and a colour chosen by name prefix: OSM,
                // GMap or any other.
                for (int i = 0; i < tracks.mapCount; ++i) {
                    String name = TileMapView.MAP_NAMES[i];
                    if (name.startsWith("OSM")) menu.addCheckableItem(name, 0xFF0000A0, i);
                    else if (name.startsWith("GMap")) menu.addCheckableItem(name, 0xFFA00000, i);
                    else menu.addCheckableItem(name, 0xFF008000, i);
                }

                // The default item takes id mapCount + 1, leaving mapCount unused: with 9 maps the
                // ids are 0 to 8 and 10.
                menu.addCheckableItem(tracks.defaultLabel, 0xFF303030, tracks.mapCount + 1);
                menu.animationStyle = R.style.PopupAnimation;
                menu.show2(1, -45, 0);
                break;
            }

            default: {
                // Every code not matched above, including 24 and higher, refreshes the track
                // overlay.
                tracks.trackOverlay.refresh();
                break;
            }
        }
    }
}
