/*
 * Runs one of three background jobs chosen by command, with count as its input. Command 0 treats
 * count as a bit mask. Bit 1 rebuilds serverList and serverLabels from the sTracks server, and bit
 * 2 fetches Strava totals and the first activity page. Both end by hiding progress and calling
 * refreshList(0, true). Command 1 pages further through Strava activities and adds each page to
 * count. Any other command animates a TileMapView's scale toward zoom level count and then commits
 * that level.
 */
package app.tracks;

import android.view.KeyEvent;
import android.widget.TextView;

import app.dialog.BackgroundTask;
import app.handlers.StravaClient;
import app.handlers.TextUtil;
import app.map.TileMapView;
import com.cyratia.activity.TrackListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public final class PellaVanTask extends BackgroundTask {
   public final KeyEvent.Callback activity;
   /**
    * Bit mask for command 0, target zoom level for the map command, and the running activity total
    * that command 1 accumulates.
    */
   public int count;
   public final int command;

   public PellaVanTask(TrackListActivity activity, int count) {
      super(1);
      this.command = 1;
      this.activity = activity;
      this.count = count;
   }
   
   public PellaVanTask(KeyEvent.Callback activity, int count, int command) {
      super(1);
      this.command = command;
      this.activity = activity;
      this.count = count;
   }
   
   @Override
   public void run() {
      switch (command) {
      case 0: {
         int value = count;
         int i = 0;
         TrackListActivity self = (TrackListActivity)this.activity;
         String prefix;
         TextView tv;
         // Bit 1 only runs when checkSTracksLogin(false) succeeds. Both lists are cleared first,
         // so a failed connect leaves them empty after its response is logged.
         if ((value & 1) > 0 && self.checkSTracksLogin(false)) {
            ArrayList<String> trackList;
            String serverName;
            self.serverList.clear();
            self.serverLabels.clear();
            prefix = self.serverHost + " ";
            self.setStatusText(prefix);
            TrackProgressListener client = new TrackProgressListener(self, prefix);
            self.serverConnection.setConnection(client);
            if (self.serverConnection.connect() != 0) {
               self.logDebug(self.serverConnection.response);
            } else {
               if (self.coursesMode) {
                  trackList = self.serverConnection.listRoutes(1);
               } else {
                  trackList = self.serverConnection.listRoutes(0);
               }

               while (i < trackList.size()) {
                  String trackName = trackList.get(i);
                  if (self.coursesMode) {
                     // the file is named after the first word, the label keeps it shortened
                     int j = trackName.indexOf(" ");
                     if (j != -1) {
                        serverName = trackName.substring(0, j);
                     } else {
                        serverName = trackName;
                     }
                     // For example "abcdefghijklmnopqr 12 km" gives the file name
                     // "abcdefghijklmnopqr" and the label "abcdefghijklmnop 12 km". A name without
                     // a space is used whole.
                     String shortName = serverName.length() > 16 ? serverName.substring(0, 16) : serverName;
                     trackName = TextUtil.newBuilder(shortName).append(j != -1 ? trackName.substring(j) : "").toString();
                  } else {
                     // Track names are cut to 16 characters, and colons and spaces become dashes.
                     // So "Morning ride: lake loop" becomes the file name "Morning-ride--la",
                     // while the label keeps the full name.
                     serverName = trackName;
                     if (trackName.length() > 16) {
                        serverName = trackName.substring(0, 16);
                     }
                     String serverName1 = serverName.replaceAll(":", "-");
                     serverName = serverName1.replaceAll(" ", "-");
                  }
                  self.serverList.add(new File(self.serverDir, serverName.trim()));
                  self.serverLabels.add(trackName);
                  i++;
               }
            }
            
            if (self.coursesMode) {
               Collections.sort(self.serverList, self.sortByName);
               Collections.sort(self.serverLabels, self.sortBySize);
            }
         }
         
         if ((value & 2) > 0 && self.requireStravaLogin(false)) {
            self.setStatusText("www.strava.com");            
            StravaClient client = self.stravaApi;
            client.refreshAndExec(null, client.url("/api/v3/athlete"), "GET");
            if (client.response != null) {
               client.refreshAndExec(null, client.url("/api/v3/athletes/" + client.extractJsonValue("id", 0) + "/stats"), "GET");
               String response = client.response;
               if (response != null) {
                  // The three totals are searched from the all_ride_totals key onward, so matching
                  // keys earlier in the response are skipped. A parse failure leaves that field
                  // and any later ones unchanged.
                  int start = response.indexOf("\"all_ride_totals\"");
                  if (start != -1) {
                     try {
                        client.statusCode = Integer.parseInt(client.extractJsonValue("count", start)); // ride_count
                        client.flags = Integer.parseInt(client.extractJsonValue("distance", start));
                        client.state = Integer.parseInt(client.extractJsonValue("elevation_gain", start)); // elevation_gain
                     }
                     catch (final Exception ex) {
                     }
                  }
               }
            }

            // statusCode, flags and state carry the ride count, distance and ascent here. Distance
            // is scaled by 0.001, so 42195 becomes 42.195.
            self.stravaCount = client.statusCode;
            self.stravaTotalDistance = client.flags * 0.001f;
            self.stravaTotalAscent = client.state;
            self.stravaFiles.clear();
            self.stravaList.clear();
            
            // Only page 1 is fetched here. When the number it returns differs from stravaCount, a
            // command 1 task starting from this total fetches the later pages.
            int total = self.downloadActivities(1);
            if (self.currentDir == self.stravaDir) {
               tv = self.stravaTab;
               Locale locale = Locale.US;
               // The task runs off the UI thread, so the tab shows the total through a post.
               count = total;
               tv.post(new TrackLabelRunnable(this, 0));
            }
            if (total != self.stravaCount) {
               (new PellaVanTask(self, total)).execute();
            }
         }
         
         self.setProgressVisible(false);
         self.refreshList(0, true);
         self.refreshPending = true;
         break;
      }
      case 1: {
         int i = 2;
         TrackListActivity tla = (TrackListActivity)this.activity;
         // Pages 2 to 20 are requested in order, and a page with fewer than 100 activities is
         // taken as the last. Pages of 100 and then 40 add 140 to count and stop the loop.
         while (i <= 20) {
            int count = tla.downloadActivities(i);
            this.count += count;
            if (tla.currentDir == tla.stravaDir) {
               tla.handler.post(new TrackLabelRunnable(this, 0));
            }
            if (count < 100) break;
            i += 1;
         }
         BackgroundTask.sleep(2000);
         tla.handler.post(new TrackLabelRunnable(this, 1));
         break;
      }
      default: {
         TileMapView tmv = (TileMapView)this.activity;
         // max is the current effective zoom, log2(scale) plus zoomLevel, and count is the target
         // level.
         double max = (Math.log(tmv.scale) / Math.log(2.0) + tmv.zoomLevel);
         double zoom = this.count;
         float step = 0.025F;
         if (zoom > max) {
            // Scale is first snapped to the nearest multiple of the step. It is then raised by
            // 0.025 every 10 ms until it is within 0.005 of the target. From scale 1.0 at
            // zoomLevel 10 to target 11, that takes 40 steps, ending at 2.0.
            tmv.scale = step * ((int)(tmv.scale / step + 0.5F));
            while(zoom > Math.log(tmv.scale) / Math.log(2.0) + tmv.zoomLevel + 0.005) {
               tmv.scale += step;
               tmv.postInvalidate();
               sleep(10);
            }
         } else if (zoom < Math.log(tmv.scale) / Math.log(2.0) + tmv.zoomLevel) {
            // Zooming out snaps to and shrinks by 0.0125 per step until the effective zoom is no
            // more than 0.005 above the target. One level down goes from 1.0 to 0.5 in 40 steps.
            step = 0.0125f;
            tmv.scale = step * ((int)(tmv.scale / step + 0.5F));
            while(zoom < Math.log(tmv.scale) / Math.log(2.0) + tmv.zoomLevel - 0.005) {
               tmv.scale -= step;
               tmv.postInvalidate();
               sleep(10);
            }
         }
         // After the pause, the temporary scale is reset to 1.0 and the integer target level is
         // applied.
         sleep(200);
         tmv.scale = 1.0F;
         tmv.resetAnimation();
         tmv.setZoomAndRefresh((int)zoom);
         break;
      }
      }
   }
}
