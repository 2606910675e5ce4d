/*
 * Rebuilds fileList, trackLabels, trackStatus and the distance and ascent totals for whichever
 * folder is current: trash, sTracks server, Strava or local tracks. In the local folder, .trk
 * files are merged with name-only entries standing for server and Strava copies and sorted
 * together. Each row's trackStatus then records which nearby entries share its track name. After
 * notifying the adapter, the task either starts a PellaVanTask with count as the download mask or
 * just updates the status text and clears selectedTrackFile.
 */
package app.tracks;

import app.dialog.ToastBuilder;
import app.handlers.TextUtil;
import com.cyratia.activity.TrackListActivity;
import com.cyratia.stracks.sTracksRoot;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class RefreshTrackListTask implements Runnable {
   public final TrackListActivity activity;
   public final int count;
   public final boolean keepSelection;
   
   public RefreshTrackListTask(TrackListActivity activity, int count, boolean keepSelection) {
      this.activity = activity;
      this.count = count;
      this.keepSelection = keepSelection;
   }

   @Override
   public final void run() {
      File[] files;
      TrackListActivity self = activity;
      // A destroyed activity is left untouched, and only a debug line is logged.
      if (self.destroyed) {
         self.logDebug("refresh_track_list: Activity finished.");
      } else {
         self.fileList.clear();
               
         self.totalDistance = 0;
         self.totalAscent = 0;
         
         // Labels survive only for an in-place refresh of the local track folder, where they are
         // overwritten by row index below.
         if (self.currentDir != self.trackDir || !keepSelection) {
            self.trackLabels.clear();
         }
         
         if (self.currentDir == self.trashDir) {
            files = self.trashDir.listFiles();
            if (self.coursesMode) {
               Arrays.sort(files, self.sortByName);
            } else {
               Arrays.sort(files, self.sortByDate);
           }
            
            // Every trash entry gets status 1. trackStatus is sized by the raw file count, so
            // hidden files and folders can leave slots unused.
            self.trackStatus = new int[files.length];
            int row = 0;
            File file;
            for (File file2 : files) {
               if ((!file2.isHidden()) && (!file2.isDirectory())) {
                  file = file2;
                  self.fileList.add(file);
                  self.trackLabels.add(self.formatTrackLabel(file, true));
                  self.trackStatus[row] = 1;
                  row += 1;
               }
            }   
            self.listAdapter.notifyDataSetChanged();
            self.updateStatusText();
         } else {
            ArrayList<File> list = new ArrayList<File>();
            files = self.trackDir.listFiles();
            Arrays.sort(files, self.sortByDate);
            for (File file2 : files) {
               if ((!file2.isHidden()) && (!file2.isDirectory())) {
                  File file = file2;
                  list.add(file);
                  // Without the full version, listing stops once maxTrackCount files are
                  // collected, and a toast is posted to the UI thread.
                  if (!sTracksRoot.fullVersion && list.size() >= self.maxTrackCount) {
                     String text = TextUtil.concatInt("Max Track Number: ", self.maxTrackCount);
                     self.handler.post(new ToastRunnable(new ToastBuilder(self.self, text), 1));
                     break;
                  }
               }
            }
            // trackStatus is sized by the number of rows the current folder can show and prefilled
            // with 5, so any slot no accepted row reaches keeps 5.
            int row = list.size();
            String name;
            if (self.currentDir == self.serverDir) {
               row = self.serverList.size();
            }
            if (self.currentDir == self.stravaDir) {
               row = self.stravaFiles.size();
            }
            self.trackStatus = new int[row];
            int j;
            for (j = 0; j < row; j++) {
               self.trackStatus[j] = 5;
            }
            // In the local folder, every known server and Strava entry joins the list as its name
            // plus .stracks or .strava. For example, server file ride becomes ride.stracks in
            // serverDir.
            if (self.currentDir == self.trackDir) {               
               for (j = 0; j < self.serverList.size(); j++) {
                  name = self.serverList.get(j).getName();
                  File file = new File(self.serverDir, TextUtil.concatStrings(name, ".stracks"));
                  list.add(file);
               }   
               for (j = 0; j < self.stravaFiles.size(); j++) {
                  name = self.stravaFiles.get(j).getName();
                  File file = new File(self.stravaDir, TextUtil.concatStrings(name, ".strava"));
                  list.add(file);
               }
            }
            if (self.currentDir == self.serverDir) {
               list.addAll(self.serverList);
            }
            if (self.currentDir == self.stravaDir) {
               list.addAll(self.stravaFiles);
            }
            if (self.coursesMode) {
               Collections.sort(list, self.sortByName);
            } else {
               Collections.sort(list, self.sortByDate);
            }
            row = 0;
            int k;
            for (j = 0; j < list.size(); j++) {
               String info;
               File file = list.get(j);
               name = file.getName();
               // Only .trk files become rows in the local folder, and only other files become rows
               // elsewhere. j walks the merged list, while row counts accepted rows. Row is the
               // index into trackLabels, trackStatus, and serverLabels or stravaList.
               if ((self.currentDir == self.trackDir) ? name.endsWith(".trk") : !name.endsWith(".trk")) {
                  self.fileList.add(file);
                  if (self.currentDir == self.trackDir) {
                     info = self.formatTrackLabel(file, keepSelection);
                     
                     // An in-place refresh overwrites existing labels by row. A row beyond the old
                     // label count is only logged, and that label stays missing.
                     if (keepSelection) {
                        if (row >= self.trackLabels.size()) {
                           self.logDebug("TRACKLIST: count = " + row);
                        } else {
                           self.trackLabels.set(row, info);
                        }
                     } else {
                        self.trackLabels.add(info);
                     }
                  } else if (self.currentDir == self.serverDir) {
                     info = self.serverLabels.get(row);
                     self.trackLabels.add(info);
                  } else {
                     info = self.stravaList.get(row);
                     self.trackLabels.add(info);
                  }
                  // Outside courses mode, labels are split on whitespace, and tokens 2 and 6 are
                  // summed as distance and ascent. A label that is too short or not numeric there
                  // is skipped.
                  if (!self.coursesMode) {
                     String parts[] = info.split("\\s+");
                     try {
                        self.totalDistance += Float.parseFloat(parts[2]);
                        self.totalAscent += Float.parseFloat(parts[6]);
                     } catch (Exception ex) {
                     }
                  }
                  // Local rows start at 0. The row matching selectedTrackFile by name gets 4 and
                  // skips the neighbour check.
                  self.trackStatus[row] = 0;
                  if (self.currentDir == self.trackDir) {
                     if ((self.selectedTrackFile != null) && (self.selectedTrackFile.getName().equals(name))) {
                        self.trackStatus[row] = 4;
                     } else {
                        // count sTracks/Strava copies among the next two neighbours
                        int delta;
                        if (self.coursesMode) {
                           delta = -1;
                        } else {
                           delta = 1;
                        }
                        // With delta 1 this checks positions j+1 and j+2; with delta -1 it checks
                        // j-1 and j-2. Each same-named .stracks adds 1 and each .strava adds 2, so
                        // a track with both copies ends at 3.
                        for (k = j + delta; k != j + delta * 3; k += delta) {
                           if ((k >= 0) && (k < list.size())) {
                              String otherName = list.get(k).getName();
                              if (TrackListActivity.sameTrackName(name, otherName)) {
                                 if (otherName.endsWith(".stracks")) {
                                    self.trackStatus[row]++;
                                 }
                                 if (otherName.endsWith(".strava")) {
                                    self.trackStatus[row] += 2;
                                 }
                              }
                           }
                        }
                     }
                  } else {
                     // Server and Strava rows get status 1 when the entry at j+1 in courses mode,
                     // or j-1 otherwise, has the same track name.
                     int other;
                     if (self.coursesMode) {
                        other = j + 1;
                     } else {
                        other = j - 1;
                     }
                     if ((other >= 0) && (other < list.size())
                           && TrackListActivity.sameTrackName(name, list.get(other).getName())) {
                        self.trackStatus[row] = 1;
                     }
                  }
                  row += 1;
               }
            }
            
            self.listAdapter.notifyDataSetChanged();
            // count is the download mask for the follow-up PellaVanTask. A full rebuild of the
            // local folder starts one even with mask 0, which then only runs that task's closing
            // steps.
            if ((count > 0) || ((self.currentDir == self.trackDir) && (!keepSelection))) {
               self.refreshPending = false;
               if (count > 0) {
                  self.setProgressVisible(true);
               }
               (new PellaVanTask(self, count, 0)).execute();               
            } else {
               self.updateStatusText();
               self.selectedTrackFile = null;
            }
         }
      }
   }
}
