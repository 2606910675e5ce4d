/*
 * Shows a browsable list of the files under a root directory and returns the user's choice to the
 * calling activity. onCreate finds a removable storage volume and reads intent extras that can
 * override the root, the selection labels, the hidden-file setting and the extension list. It then
 * builds a path header, an optional menu button, a list backed by the shared entries list, and an
 * options menu. refreshList rebuilds entries from currentDir on every resume and on each
 * navigateTo call. The back key climbs toward rootDir, and onActivityResult either hands a picked
 * uri back to the caller (request 888) or copies exportFile into a created document (request 999).
 */
package com.cyratia.share.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.dialog.DialogBuilder;
import app.dialog.SimpleDialogFragment;

import com.cyratia.share.compat.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class FileExplorerActivity extends Activity 
{
   /**
    * Top of navigation: when the back key reaches this path the activity finishes. It is the app's
    * files directory unless the "file_path" extra replaces it.
    */
   public File rootDir;
   /**
    * Directory whose listing is held in entries and shown in pathLabel; onCreate sets it to
    * rootDir and navigateTo changes it.
    */
   public File currentDir;
   public File externalStorage;
   public File tmpDir;
   /**
    * App-specific files directory on a volume whose root differs from primary external storage, or
    * null if onCreate found none and no "sd_external_path" extra was given.
    */
   public File sdCardDir;
   /**
    * Source file that request 999 copies out; it must be set before that request's result arrives.
    */
   public File exportFile;
   public String sdCardPath;
   
   public Handler handler;
   public String packageName;
   
   /**
    * Sent back as "select_mode" in the request 888 result; the "select_name1" extra replaces it.
    */
   public String selectName = "Select";
   public String selectDirName = "Select-D";
   
   public boolean showHidden = false;
   /**
    * Starts empty in onCreate and is filled from the "file_extensions" extra when present.
    */
   public String[] extensions;
   
   /**
    * Set when the package name ends in "devel" or a marker file exists in rootDir; it adds the
    * checkable "New File" menu item.
    */
   public boolean developerMode = false;
   
   public FileExplorerAdapter adapter;
   public TextView pathLabel;
   public ImageButton menuButton;
   
   public OptionsMenu menu;
   
   public final int accentColor = SimpleDialogFragment.defaultTheme;
   public final int backgroundColor = 0xff999999;
   public final int lightColor = 0xffeeee77;
   public final int dividerColor = 0xffeeeeee;
   public final int textColor = 0xff222222;

   /**
    * The same list object is handed to the adapter, so refreshList refills it in place and then
    * notifies the adapter, rather than replacing it.
    */
   public ArrayList entries;
   public ListView fileList;
   public FileExplorerActivity context;
   
   /**
    * Pixels per density-independent unit, rounded to the nearest whole number in onCreate.
    */
   public int scale = 1;
   
   @Override
   public final void onCreate (Bundle savedInstanceState)
   {
      super.onCreate (savedInstanceState);
      
      context = this;
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      // Rounds half up, e.g. 480 dpi gives 3.0 + 0.5, so 3; 240 dpi gives 1.5 + 0.5, so 2; 420 dpi
      // gives 2.625 + 0.5, so 3.
      scale = (int) (metrics.densityDpi / 160f + 0.5f);
      handler = new Handler();
      
      externalStorage = Environment.getExternalStorageDirectory();
      sdCardDir = null;
      try
      {
         // Each app files directory is cut at "/Android" to get its volume root, and that root is
         // compared with primary storage by canonical path. For example
         // "/storage/emulated/0/Android/data/…/files" gives "/storage/emulated/0", which matches
         // primary storage and is skipped. The last entry that differs wins.
         File[] fileDirs = getExternalFilesDirs(null);

         for (int i=0; i<fileDirs.length; i++)
         {
            String path = fileDirs[i].getPath();
            int index = path.indexOf("/Android");
            // Paths without an "/Android" segment can't be mapped to a volume root and are
            // skipped.
            if (index == -1)   
               continue;
            
            path = path.substring(0, index);
            File external = new File(path);
            String canonicalExternal = external.getCanonicalPath();
            String canonicalInternal = externalStorage.getCanonicalPath();
            if (!canonicalExternal.equals(canonicalInternal))
            {
               sdCardDir = fileDirs[i];
               sdCardPath = sdCardDir.getPath();
            }
         }
      }
      catch (Exception ex)
      {
         
      }

      rootDir = getFilesDir();
      // The tmp directory is created before rootDir can be overridden, so it always lives under
      // the app's own files directory.
      tmpDir = new File (rootDir, "tmp");
      if (!tmpDir.exists())
         tmpDir.mkdir();
      extensions = new String[0];
      
      Intent intent = getIntent();
      // An explicit path from the caller takes precedence over the volume detected above.
      if (intent.hasExtra("sd_external_path"))
      {
         sdCardPath = intent.getStringExtra("sd_external_path");
         sdCardDir = new File(sdCardPath);
      }
      
      if (intent.hasExtra("file_path"))
         rootDir = new File(intent.getStringExtra("file_path"));

      packageName = getPackageName();
      developerMode = packageName.endsWith("devel");
      
      // The marker is looked up in rootDir after any "file_path" override, so a caller-supplied
      // root can also turn on developer mode.
      File developer = new File(rootDir, "jane.roe");
      if (developer.exists())
      {
       developerMode = true;
       showMessage  ("developer");
      }

      
      currentDir = rootDir;
      
      if (intent.hasExtra("select_name1"))
         selectName = intent.getStringExtra("select_name1");
      if (intent.hasExtra("select_name2"))
         selectDirName = intent.getStringExtra("select_name2");
      if (intent.hasExtra("show_hidden_files"))
         showHidden = intent.getBooleanExtra("show_hidden_files", false);
      if (intent.hasExtra("file_extensions"))
      {
         ArrayList exts = intent.getStringArrayListExtra("file_extensions");
         extensions = (String[]) exts.toArray(new String[exts.size()]);
         Log.v("FileExplorer", "extensions n = "+extensions.length);
         Log.v("FileExplorer", "ext = "+extensions[0]);
      }
                  
      LinearLayout mainLayout = new LinearLayout (this);
      mainLayout.setOrientation (LinearLayout.VERTICAL);

      // From API 35 windows draw edge to edge, so the status bar inset is applied only on those
      // versions.
      if (Build.VERSION.SDK_INT >= 35)
         applyStatusBarInset(mainLayout);

      LinearLayout layoutTop = new LinearLayout (this);
      layoutTop.setOrientation (LinearLayout.HORIZONTAL);

      pathLabel = new TextView(this);
      pathLabel.setTextSize (19);
      pathLabel.setTextColor (Color.WHITE);
      pathLabel.setBackgroundColor (backgroundColor);
      pathLabel.setPadding (6*scale, 4*scale, 0, 4*scale);
      pathLabel.setPadding (6*scale, 4*scale, 0, 4*scale);
      pathLabel.setGravity (Gravity.CENTER_VERTICAL);
      pathLabel.setClickable(true);
      // Tapping the path label goes to ButtonClickListener with id 0; the menu button uses id 1.
      pathLabel.setOnClickListener (new ButtonClickListener (this, 0));
      layoutTop.addView (pathLabel);      
      ((LinearLayout.LayoutParams) pathLabel.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
      ((LinearLayout.LayoutParams) pathLabel.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
      ((LinearLayout.LayoutParams) pathLabel.getLayoutParams()).weight = 1;
      int rImageId = getMenuIcon();
      // getMenuIcon() returns -1 here, so no menu button is built and menu.anchor below stays
      // null unless a subclass supplies an icon.
      if (rImageId != -1)
      {
         menuButton = new ImageButton (this);
         menuButton.setPadding (10*scale, 7*scale, 10*scale, 10*scale);
         menuButton.setBackgroundColor (backgroundColor);
         menuButton.setImageResource (rImageId); 
         menuButton.setOnTouchListener (new ButtonTouchListener (this, 1));          
         menuButton.setOnClickListener (new ButtonClickListener (this, 1));
         layoutTop.addView (menuButton);      
         ((LinearLayout.LayoutParams) menuButton.getLayoutParams()).leftMargin = scale;
         ((LinearLayout.LayoutParams) menuButton.getLayoutParams()).height = 40*scale;
      }

      fileList = new ListView (this);
      // Gives the list the platform's standard list id.
      fileList.setId (android.R.id.list);

      LinearLayout ll2 = new LinearLayout (this);
      FileExplorerState selPane1 = new FileExplorerState (this, this, 0);
      FileExplorerState selPane2 = new FileExplorerState (this, this, "/"+rootDir.getName());
      FileExplorerState selPane3 = new FileExplorerState (this, this, 2);

      // The header keeps a fixed 40*scale height, and the list below it takes the remaining height
      // through weight 1.
      mainLayout.addView (layoutTop);             
      ((LinearLayout.LayoutParams) layoutTop.getLayoutParams()).height = 40*scale;
      
      mainLayout.addView (fileList);
      ((LinearLayout.LayoutParams) fileList.getLayoutParams()).weight = 1;
      ((LinearLayout.LayoutParams) fileList.getLayoutParams()).leftMargin = 1;
      ((LinearLayout.LayoutParams) fileList.getLayoutParams()).rightMargin = 1;
      
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (0, 42*scale);
         lp.weight = 1;
         lp.leftMargin = 1;
         lp.rightMargin = 1;

         ll2.addView (selPane1, lp);
         ll2.addView (selPane2, lp);
         ll2.addView (selPane3, lp);
      
      fileList.setOnItemClickListener (new FileItemClickListener (this));
      fileList.setOnItemLongClickListener (new FileExplorerItemLongClickListener (this));
      
      // entries must exist before the adapter is built, because the adapter is given this exact
      // list.
      entries = new ArrayList();
      adapter = new FileExplorerAdapter (this, this, entries); 
      fileList.setAdapter (adapter);

      setContentView (mainLayout);
      
      // Menu item ids are 0 to 3; id 2, "New File", exists only in developer mode. anchor is null
      // when no menu button was built.
      menu = new OptionsMenu (this, this, 0);
      menu.anchor = menuButton;
      menu.alignRight = true;
      menu.textSizeSp = 19;
      menu.setWidth2(175);
      menu.addItem ("Downloads", 0, 0);
      menu.addItem ("Root Folder", 0, 1);
      if (developerMode)
         menu.addCheckableItem ("New File", Color.RED, 2);
      
      menu.addItem ("Exit", 0, 3);
   }

   
   /**
    * Returning -1 means "no icon": onCreate builds the menu button only for another value.
    */
   public int getMenuIcon() { return -1; }
   public int getTopIcon() { return -1; }
   public int getBottomIcon() { return -1; }

   
   @Override
   public final void onResume()
   {
      // Rebuilds the listing every time the activity returns to the foreground, so files changed
      // elsewhere appear.
      refreshList();
      super.onResume();
   }

   @Override
   public final void onBackPressed()
   {
      // Finishes when there is no parent, when currentDir equals rootDir by path string, or when
      // the folder is named after the package; otherwise it moves up one level. For example, with
      // root ".../files", back from ".../files/tmp" shows ".../files", and back again finishes.
      File parent = currentDir.getParentFile();
      if (parent == null || currentDir.getPath().equals(rootDir.getPath())
       || currentDir.getName().equals(packageName))
         finish();
      else
         navigateTo (parent);
   }
  
   @Override
   public final void onActivityResult (int requestCode, int resultCode, Intent data)
   {
      // Only RESULT_OK is handled; a cancelled request leaves the activity open on the current
      // folder.
      switch (resultCode)
      {
         case RESULT_OK:
         
            switch (requestCode)
            {
               case 888: 
               // With no data the result is ignored and the activity stays open.
               if (data == null)
               {
                  break;
               }
               Uri uri = data.getData();
               File file = new File(uri.getPath());
               Intent resultIntent = new Intent();
               // The result carries the uri both as data and as a path string, plus the selection
               // label and "uri" as the mode.
               resultIntent.putExtra ("file_path", file.getAbsolutePath());
               resultIntent.putExtra ("select_mode", selectName);
               resultIntent.putExtra ("file_mode", "uri");
               resultIntent.setData (uri);
               setResult (RESULT_OK, resultIntent);
               finish();
               break;
               // Export: the document made by ACTION_CREATE_DOCUMENT gets a copy of exportFile.
               case 999:
               if (data == null)
                  break;
               try
               {
                  // The copy runs in 8 KB chunks until read returns no more bytes. Success and
                  // IOException both end in a toast.
                  InputStream in = new FileInputStream (exportFile);
                  OutputStream out = getContentResolver().openOutputStream (data.getData());
                  byte[] buffer = new byte[8192];
                  for (int n; (n = in.read (buffer)) > 0; )
                     out.write (buffer, 0, n);
                  in.close();
                  out.close();
                  showMessage ("Exported: " + exportFile.getName());
               }
               catch (IOException e)
               {
                  showMessage (e.toString());
               }
               break;
            }
      }
   }

   
   /**
    * Rebuilds entries from currentDir and updates the path header. The label drops the app's
    * internal data prefix, so "/data/user/0/<package>/files/tmp" shows as "/files/tmp" and the
    * bare prefix shows as "/".
    */
   public final void refreshList()
   {
      String pathName = currentDir.getPath();
      pathName = pathName.replace ("/data/user/0/"+packageName, "");
      if (pathName.equals(""))
         pathName = "/";
         
      pathLabel.setText (pathName);
      entries.clear();
      
      // listFiles returns null for a directory that can't be read or a path that isn't a
      // directory; the list is then left empty.
      File[] files = currentDir.listFiles();
      
      if (files != null)
      {
         for (File f : files)
         {
            if (!f.isHidden() || showHidden)
               entries.add (f);
         }

         // Mode 0 sorts folders first, then by name ignoring case.
         Collections.sort (entries, new FileSortComparator(0));
      }     
      
      adapter.notifyDataSetChanged();
   }


   public final void navigateTo (File dir)
   {
      // A null directory leaves the current listing unchanged.
      if (dir == null) return;

      currentDir = dir;
      refreshList();
   }


   /**
    * The FileProvider authority is the package name, so the manifest's provider must declare that
    * authority and cover the file's directory, or getUriForFile throws IllegalArgumentException.
    * extMode is used as the MIME type of the share.
    */
   public final void shareFile (File file, String extMode)
   {
      Intent shareIntent = new Intent (Intent.ACTION_SEND);
      Uri fileUri = FileProvider.getUriForFile (context, packageName, file);
      shareIntent.setType (extMode);
      shareIntent.putExtra (Intent.EXTRA_STREAM, fileUri);
      startActivity (Intent.createChooser (shareIntent, "Share File"));
   }


   public final void showMessage (String text)
   {
      // Posts through the handler created in onCreate, so the toast runs on the UI thread even
      // when called from another thread.
      handler.post (new ToastRunnable (this, text, 0));
   }

   
   public final void showDeleteDialog (File file)
   {
      // OK runs DeleteConfirmListener for this file; Cancel runs DialogCancelListener with id 0.
      SimpleDialogFragment d = new DialogBuilder (this);
      d.titleTextSize = 20;
      if (file.isDirectory())
         d.title = "Delete Folder";
      else
         d.title = "Delete File";
      d.message = file.getName();
      d.setSecondButton ("OK", new DeleteConfirmListener (this, file, 0));
      d.setFirstButton ("Cancel", new DialogCancelListener (this, 0));
   
      d.showDialog (false);
   }
   
   
   /**
    * Works depth first: children are deleted before their directory, because File.delete fails on
    * a directory that isn't empty. Failures are ignored.
    */
   public static void deleteRecursively (File file)
   {
      if (file.isDirectory())
      {
         File[] listFiles = file.listFiles();
         for (File subList : listFiles)
            deleteRecursively (subList);
      }
      file.delete();
   }
   

   /**
    * Shows the current name as the message and an empty field for the new one;
    * RenameConfirmListener receives the field and the file when OK is pressed.
    */
   public final void showRenameDialog (File file)
   {
      SimpleDialogFragment d = new DialogBuilder (this);
      d.titleTextSize = 20;
      d.title = "Rename File";
      d.message = file.getName();

      EditText et = d.createEditText();
      et.setText ("");
      et.setTextSize (20);
      et.requestFocus();
      
      LinearLayout layout = new LinearLayout (this);
      layout.setOrientation (LinearLayout.VERTICAL);
      layout.addView (et);
      
      // The layout params exist only after addView, which is why the margin is set afterward.
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) et.getLayoutParams();
      lp.bottomMargin = 20;
      
      d.addContentView (layout);
      d.setSecondButton ("OK", new RenameConfirmListener (this, et, file, 0));
      d.setFirstButton ("Cancel", new DialogCancelListener (this, 1));
      d.showDialog (false);
   }
   
   
   public static String getMimeType (File file) 
   {
      String extension = MimeTypeMap.getFileExtensionFromUrl (file.getPath());
      // URL parsing can reject some file names; the text after the last dot is then used as the
      // extension.
      if (extension == null || extension.equals("")) 
      {
         String fileName = file.getName();
         int lastDotPos = fileName.lastIndexOf(".");
         if (lastDotPos != -1)
            extension = fileName.substring (lastDotPos+1);
      }
 
      String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension (extension);
      if (type == null)
      {
         // Each line overrides the previous result only when its extension matches, so at most one
         // mapping applies.
         type = extension.equals("fit") ? "application/vnd.dsi.fit" : "*/*";
         type = extension.equals("gpx") ? "application/gpx+xml" : type;
         type = extension.equals("log") ? "text/plain" : type;
         type = extension.equals("gps") ? "text/plain" : type;
         type = extension.equals("trk") ? "text/plain" : type;
         type = extension.equals("txt") ? "text/plain" : type;
      }
      return type;
   }
}
