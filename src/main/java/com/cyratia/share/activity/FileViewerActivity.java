/*
 * Shows a text file line by line in a list, with a header naming the file, an optional menu button
 * and a footer showing the line count. onCreate reads the "file_name" and "menu_image" extras,
 * builds the views, attaches FileViewerAdapter and a scroll listener, sets up the options menu,
 * and then calls loadFile. loadFile fills the shared fixed-size lines array and sets lineCount,
 * keeping only lines that match filterText when it is set. findNext searches forward from
 * matchIndex, and scrollToLine posts the scroll to the list. The back key returns RESULT_OK with a
 * "file_viewer" marker.
 */
package com.cyratia.share.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyratia.share.compat.Activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileViewerActivity extends Activity 
{

   public FileViewerAdapter lineAdapter;

   public int menuIconRes = 0;
   /**
    * Number of valid entries at the start of lines; after loadFile it never exceeds lines.length.
    */
   public int lineCount = 0;
   /**
    * Counts each line's characters plus one per line, e.g. the lines "ab" and "c" give 3 + 2 = 5.
    */
   public long charCount = 0;
   public String fileName;
   public File   file;
   
   /**
    * Null shows all lines. Otherwise the text is looked for in each lowercased line, so it must be
    * lowercase to match: "Err" never matches.
    */
   public String filterText = null;
   /**
    * Empty disables findNext; like filterText it is matched against lowercased lines.
    */
   public String findText = "";
   
   /**
    * Line of the last match, or -1 when there is none; the next search starts just after it.
    */
   public int matchIndex = -1;
   
   /**
    * Holds at most 65536 lines; lines beyond that are counted while reading and then dropped.
    */
   public final String   lines[] = new String [65536];
   public TextView nameView;
   public TextView positionView;
   public TextView countView;
   public ImageButton    menuButton;
   public ListView       lineList;
   public LinearLayout mainLayout;

   public LinearLayout headerLayout;
   public LinearLayout footerLayout;

   public final  int headerColor = 0xff003d8f;
   public final  int lightColor = 0xffeeee77;
   
   public OptionsMenu menu;

   
   @Override
   public final void onCreate (Bundle savedInstanceState) 
   {
      // Window features must be requested before any content is set, so this comes first.
      requestWindowFeature (Window.FEATURE_NO_TITLE);
	   // color the status bar
      Window window = getWindow();
      window.addFlags (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor (0xff00285e);

      super.onCreate (savedInstanceState);
      
      Intent intent = getIntent();
      // "file_name" is required: it is the path loadFile opens.
      Bundle bundle = intent.getExtras();
 
      fileName = bundle.getString ("file_name");
      menuIconRes = bundle.getInt ("menu_image", 0);
      file = new File (fileName);
 
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      // Truncated, not rounded: 420 dpi gives 2, and 120 dpi gives 0, which removes all the scaled
      // padding.
      int scale = (int) (metrics.densityDpi / 160f);

      headerLayout = new LinearLayout (this);
      headerLayout.setOrientation(LinearLayout.HORIZONTAL);

      nameView = new TextView(this);
      nameView.setTextSize (18);
      nameView.setSingleLine (true);
      nameView.setTextColor (Color.WHITE);
      nameView.setTypeface (null, Typeface.BOLD);
      nameView.setBackgroundColor (headerColor);
      nameView.setPadding ((int) (10*scale), (int) (2*scale), (int) (2*scale), (int) (3*scale));
      nameView.setGravity (Gravity.CENTER_VERTICAL);
      nameView.setClickable (true);
      // Tapping the name uses FileViewerNavListener id 0; the menu button uses id 1.
      nameView.setOnClickListener (new FileViewerNavListener (this, 0));
      headerLayout.addView (nameView);      
      ((LinearLayout.LayoutParams) nameView.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
      ((LinearLayout.LayoutParams) nameView.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
      ((LinearLayout.LayoutParams) nameView.getLayoutParams()).weight = 1;

      // Zero, the default, means no menu button, so menu.anchor stays null.
      if (menuIconRes > 0)
      {
         menuButton = new ImageButton (this);
         menuButton.setPadding ((int) (10*scale), (int) (7*scale), (int) (10*scale), (int) (10*scale));
         menuButton.setBackgroundColor (headerColor);
         menuButton.setImageResource (menuIconRes); 
         menuButton.setOnTouchListener (new ButtonTouchListener (this, 3));          
         menuButton.setOnClickListener (new FileViewerNavListener (this, 1));
         headerLayout.addView (menuButton);      
         ((LinearLayout.LayoutParams) menuButton.getLayoutParams()).leftMargin = (int) scale;
         ((LinearLayout.LayoutParams) menuButton.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
      }

      footerLayout = new LinearLayout(this);
      footerLayout.setOrientation (LinearLayout.HORIZONTAL);

      countView = new TextView(this);
      countView.setTextSize (18);
      countView.setSingleLine (true);
      countView.setTextColor (0xff222222);
      countView.setBackgroundColor (0xffdddddd);
      countView.setPadding ((int) (10*scale), (int) (2*scale), (int) (2*scale), (int) (3*scale));
      countView.setGravity (Gravity.CENTER_VERTICAL);
 
      positionView = new TextView(this);
      positionView.setTextSize (18);
      positionView.setSingleLine (true);
      positionView.setTextColor (0xff222222);
      positionView.setBackgroundColor (0xffdddddd);
      positionView.setPadding ((int) (2*scale), (int) (2*scale), (int) (12*scale), (int) (3*scale));
      positionView.setGravity (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      
      footerLayout.addView (countView);      
      ((LinearLayout.LayoutParams) countView.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
      ((LinearLayout.LayoutParams) countView.getLayoutParams()).weight = 1;
      
      footerLayout.addView (positionView);      
      ((LinearLayout.LayoutParams) positionView.getLayoutParams()).width = (int) (200*scale);

      lineList = new ListView (this);
      lineAdapter = new FileViewerAdapter (this, scale); 
      lineList.setAdapter (lineAdapter);
      lineList.setOnScrollListener (new FileViewerScrollListener (this));

      mainLayout = new LinearLayout (this);
      mainLayout.setOrientation (LinearLayout.VERTICAL);

      if (Build.VERSION.SDK_INT >= 35)
         applyStatusBarInset(mainLayout);

      mainLayout.addView (headerLayout);
      mainLayout.addView (lineList);
      ((LinearLayout.LayoutParams) lineList.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
      ((LinearLayout.LayoutParams) lineList.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
      ((LinearLayout.LayoutParams) lineList.getLayoutParams()).weight = 1;
     
      mainLayout.addView (footerLayout);
      setContentView (mainLayout);

      // Item ids 3 to 6 are passed to the menu; anchor is null when no menu button was built.
      menu = new OptionsMenu (this, this, 1);
      menu.anchor = menuButton;
      menu.alignRight = true;
      menu.textSizeSp = 19;
      menu.setWidth2(175);
      menu.addItem ("Export", 0, 3);
      menu.addItem ("Filter", 0, 4);
      menu.addItem ("Find", 0, 5);
      menu.addItem ("Exit", 0, 6);
      
      // Runs last because loadFile writes into nameView, countView and the adapter.
      loadFile();
   }
   

   public final void loadFile()
   {    
      final String lines [] = this.lines;
      
      nameView.setText (file.getName());
      // For a missing file only the name is shown; the previous counts and lines are kept.
      if (!file.exists()) return;
      
      // Counts are reset so a reload, for example after changing filterText, starts from zero.
      lineCount = 0;
      charCount = 0;

      try
      {
         FileReader rd = new FileReader (file);
         BufferedReader lbf = new BufferedReader (rd);
         String line;
         
         while ((line = lbf.readLine()) != null)
         {
            if (filterText != null)
               if (line.toLowerCase().indexOf (filterText) == -1)
                  continue;

            // Lines past capacity are still counted so the overflow check below can report the
            // true total.
            if (lineCount < lines.length)
               lines [lineCount] = line;
            lineCount++;
            charCount += line.length() + 1;       // 1 for the removed line feed
         }
         
         rd.close();
         lbf.close();   
      }
      catch (IOException ex)
      {
         Toast.makeText (this, "FileViewer: " + ex.toString(), Toast.LENGTH_SHORT).show();
      }

      // For example a 70000-line file shows a "70000  Lines" toast and lineCount becomes 65536.
      if (lineCount > lines.length)
      {
         Toast.makeText (this, lineCount + "  Lines", Toast.LENGTH_SHORT).show();
         lineCount = lines.length;
      }
      
      countView.setText ("" + lineCount);
      lineAdapter.notifyDataSetChanged();
   }


   public final void findNext()
   {
      if (findText.equals (""))
         return;

      int i0 = matchIndex;
      matchIndex = -1;
      
      for (int i=0; i<lineCount; i++)
      {
         i0 = (i0 + 1) % lineCount;
         String line = lines [i0].toLowerCase();
         int index = line.indexOf (findText);
         if (index != -1)
         {
            matchIndex = i0;
            break;
         }
      }
      
      if (matchIndex == -1)
      {
         Toast.makeText (this, "Pattern not found", Toast.LENGTH_SHORT).show();
         return;
      }
         
      scrollToLine (matchIndex);
      lineAdapter.notifyDataSetChanged();   
   }
   
   


   public final void scrollToLine (int pos)
   {
      lineAdapter.notifyDataSetChanged();
      // The scroll is posted so it runs after the list has taken in the data change.
      lineList.post (new ListScrollRunnable (this, pos, 0));
   }
   
   
   @Override
   public final void onBackPressed()
   {
      Intent resultIntent = new Intent();
      // Tells the caller through the result that the viewer was closed with back.
      resultIntent.putExtra ("file_viewer", "ok");
      setResult (RESULT_OK, resultIntent);
      super.onBackPressed();
   }


   @Override
   public final void onDestroy()
   {
      super.onDestroy();
   }

   @Override
   public final void onPause()
   {
      super.onPause();
   }

   @Override
   public final void onRestart()
   {
      super.onRestart();
   }

   @Override
   public final void onResume()
   {
      super.onResume();
   }

   @Override
   public final void onStart()
   {
      super.onStart();
   }

   @Override
   public final void onStop()
   {
      super.onStop();
   }
   
}
