/*
 * Handles taps in the track list's dialogs, in one of two modes fixed by the constructor. Mode 0
 * serves a single item's menu, and its action depends on whether the item is the trash folder
 * itself and on which folder is current. Most mode 0 actions call TrackListActivity methods or
 * open further dialogs whose buttons carry their own listeners. Mode 1 serves a multi-select
 * dialog: it collects the ticked files and uploads or downloads them according to the current
 * folder and the service label. Both modes dismiss their dialog when done.
 */
package app.tracks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;
import app.dialog.SimpleDialogFragment;
import app.handlers.DialogActionListener2;
import app.handlers.DialogButtonListener;
import app.handlers.DialogClickListener;
import app.handlers.TextUtil;
import com.cyratia.activity.TrackListActivity;
import com.cyratia.share.activity.DeleteConfirmListener;
import com.cyratia.share.activity.DismissDialogListener;
import com.cyratia.stracks.sTracksRoot;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * In mode 0, which is the tapped menu item's index; mode 1 ignores it.
 */
public final class TrackMenuClickListener implements DialogInterface.OnClickListener {
   public final TrackListActivity activity;
   /**
    * A single File in mode 0, and an ArrayList of File in mode 1.
    */
   public final Serializable file;
   /**
    * The item's row in trackStatus in mode 0, and the number of checkboxes to read in mode 1.
    */
   public final int index;
   public final int mode;
   /**
    * The menu's DialogBuilder in mode 0, and the CheckBox array in mode 1.
    */
   public final Object payload;
   /**
    * The row label in mode 0, used for server and Strava details. The service name "sTracks" or
    * "Strava" in mode 1.
    */
   public final String target;

   public TrackMenuClickListener(TrackListActivity activity2, File file2, String label, int track, DialogBuilder dialog) {
      mode = 0;
      activity = activity2;
      file = file2;
      target = label;
      index = track;
      payload = dialog;
   }

   public TrackMenuClickListener(TrackListActivity activity2, ArrayList<File> list, int count, CheckBox[] cbList, String label) {
      mode = 1;
      activity = activity2;
      file = list;
      index = count;
      payload = cbList;
      target = label;
   }
   
   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch (mode) {
      case 0:
      {
         TrackListActivity tla = activity;
         File file = (File)this.file;
         // Choosing any item on the track named by currentTrack does nothing but close the menu.
         if (!file.getName().equals(tla.currentTrack)) {
            String newName, newNameShare;
            TextView tv;
            // When the item is the trash folder itself, which 0 restores and 1 clears; no other
            // choice is handled.
            if (file.isDirectory() && file.equals(tla.trashDir)) {
               switch (which) {
               case 0:
                  tla.confirmRestore(file);
                  break;
               case 1:
                  tla.confirmClearFolder(file);
                  break;
               }
               // The list is refreshed as soon as the action call returns.
               tla.refreshList(0, false);
            } else {
               File currentDir = tla.currentDir;
               File trashDir = tla.trashDir;
               // Inside the trash, item 1 moves the file back to trackDir, and item 2 passes a
               // null target with deleteLabel to moveFileTo.
               if (currentDir == trashDir) {
                  switch (which) {
                  case 0:
                     tla.showTrackDetails(file, "");
                     break;
                  case 1:
                     tla.moveFileTo(file, tla.trackDir, tla.restoreLabel);
                     break;
                  case 2:
                     tla.moveFileTo(file, null, tla.deleteLabel);
                     break;
                  case 3:
                     tla.viewFile(file);
                     break;
                  }
                  tla.refreshList(0, false);
               } else if (currentDir == tla.serverDir) {
                  switch (which) {
                  case 0:
                     tla.showTrackDetails(null, target);
                     break;
                  case 1:
                     ArrayList<File> files = new ArrayList<File>();
                     files.add(file);
                     tla.downloadTracks(files, "sTracks");
                     break;
                  case 2:
                     tla.confirmDeleteTrack(file, "sTracks");
                     break;
                  }
               } else if (currentDir == tla.stravaDir) {
                  switch (which) {
                  case 0:
                     tla.showTrackDetails(null, target);
                     break;
                  case 1:
                     ArrayList<File> files = new ArrayList<File>();
                     files.add(file);
                     tla.downloadTracks(files, "Strava");
                     break;
                  case 2:
                     tla.confirmDeleteTrack(file, "Strava");
                     break;
                  }
               } else {
                  // the reversed menu uses item ids shifted by 10
                  if (tla.coursesMode) which += 10;
                  // So courses-mode items 0 to 6 land on cases 10 to 16: load course, details,
                  // edit, upload, export, delete course and view. There is no play or load-track
                  // entry; for example, item 1 becomes 11, details.
                  String okLabel = tla.okText;
                  switch (which) {
                  case 0:
                  case 10:
                  {
                     // The proposed name is courseLabel, a dash, and one more than the number of
                     // .trk files in coursesDir, so three such files give "<courseLabel>-4".
                     String oldName = tla.getDisplayName(file);               
                     DialogBuilder dialog1 = new DialogBuilder(tla);
                     dialog1.title = tla.loadCourseText;
                     dialog1.message = oldName;
                     LinearLayout cl3 = new LinearLayout(tla);
                     cl3.setPadding(tla.densityPx * 10, tla.densityPx * 5, tla.densityPx * 10, tla.densityPx * 10);
                     cl3.setOrientation(LinearLayout.VERTICAL);
                     int count = 0;
                     newName = tla.courseLabel + "-";
                     for (File file2 : tla.coursesDir.listFiles()) {
                        if (file2.getName().endsWith(".trk")) count++;
                     }
                     newName += (count + 1);
                     newNameShare = newName;
                     tv = dialog1.createTextView();
                     tv.setText(" ");
                     tv.setTextSize(20);
                     EditText editText5 = dialog1.createEditText();
                     editText5.setText(newNameShare);
                     editText5.setTextSize(20);
                     // The name row is only added outside courses mode. The EditText is still
                     // created, because DialogActionListener2 is given it either way.
                     if (!tla.coursesMode) {
                        LinearLayout linearLayout = new LinearLayout(tla);
                        linearLayout.addView(tv);
                        linearLayout.addView(editText5);
                        ((LinearLayout.LayoutParams)editText5.getLayoutParams()).weight = 1.0f;
                        cl3.addView(linearLayout);
                     }
                  
                     CheckBox cb9 = dialog1.createCheckBox();
                     cb9.setText("  " + tla.reverseLabel);
                     cb9.setChecked(false);
                     cl3.addView(cb9);
                     dialog1.setContentView(cl3);
                     dialog1.setSecondButton(okLabel, new DialogActionListener2(tla, file, editText5, dialog1, cb9));
                     dialog1.setFirstButton(tla.cancelText, new DialogButtonListener(dialog1, 6));
                     dialog1.showDialog(false);               
                  }
                  break;
            
                  case 1:
                  {
                     String oldName2 = tla.getDisplayName(file);
                     SimpleDialogFragment dialog2 = new DialogBuilder(tla, oldName2);
                     dialog2.message = tla.loadTrackText;
                     // Loading a track is confirmed first, and the OK button carries a
                     // FileActionListener for this file.
                     dialog2.setSecondButton(okLabel, new FileActionListener(tla, file, 0));
                     dialog2.setFirstButton(tla.cancelText, new DismissDialogListener(11));
                     dialog2.showDialog(false);
                  }
                  break;
            
                  case 2:
                  case 11:
                  {
                     tla.showTrackDetails(file, "");
                  }
                  break;
            
                  case 3:
                  case 12:
                  {
                     tla.editTrackInfo(file, null);
                  }
                  break;
            
                  case 4:
                  case 13:
                  {
                     // trackStatus comes from the list refresh. A value of 2 or 3 means a
                     // same-named .strava entry was found beside this track, so the Strava box is
                     // shown unticked and disabled.
                     int status = tla.trackStatus[index];
                     String oldName2 = tla.getDisplayName(file);
                     SimpleDialogFragment dialog2 = new DialogBuilder(tla, tla.uploadText);
                     dialog2.message = oldName2;
                     LinearLayout cl3 = new LinearLayout(tla);
                     cl3.setPadding(tla.densityPx * 8, tla.densityPx * 10, tla.densityPx * 10, tla.densityPx * 10);
                     cl3.setOrientation(LinearLayout.VERTICAL);
                     // tv is reused as the sTracks CheckBox. It is passed to DialogClickListener
                     // even when no sTracks user is set and the box is not shown.
                     tv = dialog2.createCheckBox();
                     if (!tla.stracksUser.equals("")) {           
                        tv.setText(" sTracks (" + tla.stracksUser + ")");
                        cl3.addView(tv);            
                     }
                     CheckBox cb9 = dialog2.createCheckBox();
                     if (!tla.coursesMode) {
                        // The Strava box appears outside courses mode when a Strava token exists
                        // or no sTracks user is set. It starts ticked unless the track was already
                        // uploaded.
                        if (!tla.stravaAccessToken.equals("") || tla.stracksUser.equals("")) {
                           cb9.setText(" Strava (" + tla.stravaUser + ")");
                           if (status == 2 || status == 3) {
                              cb9.setChecked(false);
                              cb9.setEnabled(false);
                              cb9.setText(" Strava (" + tla.uploadedText + ")");                           
                           } else {
                              cb9.setChecked(true);
                           }
                           cl3.addView(cb9);
                        }  
                     }
               
                     dialog2.setContentView(cl3);
                     dialog2.setSecondButton(okLabel, new DialogClickListener(tla, tv, file, cb9, 6));
                     dialog2.setFirstButton(tla.cancelText, new DismissDialogListener(9));
                     dialog2.showDialog(false);               
                  }
                  break;
            
                  case 5:
                  case 14:
                  {
                     String exportFile, label, exportName;
                     File exportDir = tla.exportDir;
                     // exportName2 only names the file in the message shown without the full
                     // version. There the export stops, but the menu still closes.
                     String exportName2 = file.getName().replace(".trk", "").replace(".gpx", "");
                     if (!sTracksRoot.fullVersion) {
                        tla.showMessage(TextUtil.concatTwo("Export ", exportName2), tla.fullVersionText);
                        break;
                     }
                     // Both target names derive from the .trk name, so ride.trk exports as
                     // ride.gpx or ride.fit inside exportDir.
                     exportFile = file.getName().replace(".trk", ".gpx");
                     File gpxFile = new File(exportDir, exportFile);
                     label = file.getName().replace(".trk", ".fit");
                     File fitFile = new File(exportDir, label);
                     String exportTitle2 = tla.exportLabel;
                     exportName = tla.getDisplayName(file);
                     
                     DialogBuilder dialog2 = new DialogBuilder(tla, exportName);
                     tv = dialog2.createTextView();
                     tv.setPadding(0, 0, tla.densityPx * 5, tla.densityPx * 5);
                     tv.setTextSize(20);
                     tv.setText(exportTitle2);
                     
                     // Ids 8001 to 8003 mark the destination choices, and 9001 and 9002 mark the
                     // format. Share and FIT are preselected, and ExportConfirmListener receives
                     // both groups.
                     RadioGroup rg1 = new RadioGroup(tla);
                     RadioButton rb1 = dialog2.createRadioButton();
                     rb1.setText(" " + tla.shareText);
                     rb1.setId(8001);
                     rg1.addView(rb1);
                     RadioButton rb2 = dialog2.createRadioButton();
                     rb2.setText(" " + tla.storeText);
                     rb2.setId(8002);
                     rg1.addView(rb2);
                     RadioButton rb3 = dialog2.createRadioButton();
                     rb3.setId(8003);
                     rg1.addView(rb3);
                     if (tla.hasGarminApp) {
                        rb3.setText(" Garmin Connect");
                     } else {   
                        rb3.setText(" " + tla.openText);
                     }
                     rg1.check(8001);
                     TextView tv2 = dialog2.createTextView();
                     tv2.setPadding(0, (tla.densityPx * 10), tla.densityPx * 5, tla.densityPx * 5);
                     tv2.setTextSize(19);
                     tv2.setText("Format");
                     RadioGroup rgFormat = new RadioGroup(tla);
                     RadioButton rbFit = dialog2.createRadioButton();
                     rbFit.setText(" FIT");
                     rbFit.setId(9001);
                     rgFormat.addView(rbFit);
                     RadioButton rbGpx = dialog2.createRadioButton();
                     rbGpx.setText(" GPX");
                     rbGpx.setId(9002);
                     rgFormat.addView(rbGpx);
                     rgFormat.check(rbFit.getId());                 
                     LinearLayout cl3 = new LinearLayout(tla);
                     cl3.setPadding(tla.densityPx * 8, tla.densityPx * 10, 0, tla.densityPx * 8);
                     cl3.setOrientation(LinearLayout.VERTICAL);
             	     cl3.addView(rg1);
             	     cl3.addView(tv2);
             	     cl3.addView(rgFormat);
                     dialog2.setContentView(cl3);
                     final ProgressDialog progressDialog = new ProgressDialog(tla);
                     DialogBuilder dialog3 = dialog2;
                     dialog3.setSecondButton(okLabel, new ExportConfirmListener(tla, rg1, rgFormat, progressDialog, label, exportFile, file, fitFile, gpxFile, dialog3));
                     dialog3.setFirstButton(tla.cancelText, new DeleteConfirmListener(tla, dialog3, 11));
                     dialog3.showDialog(false);               
                  }
                  break;
            
                  case 6:
                     // Deleting a track moves it into trashDir rather than removing it.
                     tla.moveFileTo(file, tla.trashDir, tla.deleteTrackLabel);
                     break;
            
                  case 7:
                  {
                     // Play hands the track path, with extra_play set to "1", back to the calling
                     // activity as RESULT_OK and closes this list.
                     Intent intent = new Intent();
                     intent.putExtra("extra_file_path", file.getAbsolutePath());
                     intent.putExtra("extra_play", "1");
                     tla.setResult(Activity.RESULT_OK, intent);
                     tla.finish();
                  }
                  break;
            
                  case 8:
                  case 16:
                     tla.viewFile(file);
                     break;
            
                  case 15:
                     // Case 15 is only reachable in courses mode, from item 5.
                     tla.moveFileTo(file, tla.trashDir, tla.deleteCourseLabel);
                     break;
                  }
               }
            }
         }
         // The menu is dismissed after every mode 0 choice, including the no-op for the current
         // track and the stopped free-version export.
         DialogBuilder dlg = (DialogBuilder)payload;
         dlg.dismiss();
      }
      break;
   
   case 1:
   {
      ArrayList<File> list = (ArrayList<File>)file;
      ArrayList<File> downloads = new ArrayList<File>();
      int i = 0;
      CheckBox cb = null;    
      // Only the first index boxes are read, and box i selects list entry i, so both must be in
      // the same order.
      while(i < index) {
         CheckBox[] cbList = (CheckBox[])payload;
         cb = cbList[i];
         if (cb.isChecked()) {
            downloads.add(list.get(i));
         }
         i++;
      }
      // With nothing ticked, no transfer starts, but the dialog is still dismissed.
      if (downloads.size() != 0) {
         TrackListActivity tla2 = activity;
         if (tla2.currentDir == tla2.trackDir) {
            String server = target;
            // From the local folder, sTracks uploads every selected file, while Strava uploads
            // only the first one, as FIT under its display name.
            if (server.equals("sTracks")) {
               tla2.uploadTracks(downloads, false, false);
            }
            if (server.equals("Strava")) {
               File f = downloads.get(0);
               String name = tla2.getDisplayName(f);
               tla2.uploadFile(f, name, "", "fit", false);
            }
         }
         // In the server or Strava folder, the selection is downloaded from that service instead.
         if (tla2.currentDir == tla2.serverDir) {
            tla2.downloadTracks(downloads, "sTracks");
         }
         if (tla2.currentDir == tla2.stravaDir) {
            tla2.downloadTracks(downloads, "Strava");
         }
      }
      dialog.dismiss();
   }
   
   }
}
}
