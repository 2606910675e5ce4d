/*
 * Touch listener shared by two screens, with mode choosing the behaviour. In mode 0 it drives the
 * track list's menu: on a press it maps the touched view's id to an action code and briefly
 * highlights some items. It then switches folder, opens help, uploads, restores, filters, clears
 * the trash or leaves. In mode 1 it highlights a scan-screen row while pressed, but only when that
 * screen's content needs no scrolling. Mode 0 consumes every event, while mode 1 returns false so
 * the view still receives the touch.
 */
package app.tracks;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ble.ScanScreen;
import app.dialog.DialogBuilder;
import app.handlers.DialogClickListener;
import app.handlers.DialogConfirmListener2;
import app.handlers.UiActionTask;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.share.activity.WebViewActivity;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.R;
import com.cyratia.widgets.IntegerPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class TextUtil implements View.OnTouchListener
{
    /**
     * 0 selects the track list menu; 1 or any other value selects the scan-screen row behaviour.
     */
    public final int mode;

    /**
     * A TrackListActivity in mode 0 and a ScanScreen in mode 1; it is cast without checks, so the
     * mode must match what was passed.
     */
    public final Object holder;
    /**
     * In mode 0, the GradientDrawable used as the filter item's pressed background; in mode 1, the
     * row LinearLayout.
     */
    public final Object row;
    /**
     * Only read in mode 1, as the row's subtitle TextView.
     */
    public final Object subtitle;
    /**
     * Typed as KeyEvent.Callback so it can hold either an activity, used to build the help intent
     * in mode 0, or a TextView recoloured in mode 1.
     */
    public final KeyEvent.Callback context;


    public TextUtil(Object holder, Object row, Object subtitle, KeyEvent.Callback context, int k)
    {
        this.mode = k;

        this.holder = holder;
        this.row = row;
        this.subtitle = subtitle;
        this.context = context;
    }


    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch (mode)
        {
            case 0:

                final TextView text = (TextView) v;
                final TrackListActivity a = (TrackListActivity) holder;

                // While the menu is disabled, the touch is consumed with no action and no
                // highlight.
                if (!a.menuEnabled)
                    return true;

                text.getId();

                // map the touched menu item to an action code
                int code = text.getId() == R.id.local_tab ? 1 : 0;
                // Each test keeps the earlier code unless its own id matches. Any id outside the
                // list, the filter view included, stays 0 and opens the help page below.
                code = text.getId() == R.id.stracks_tab ? 2 : code;
                code = text.getId() == R.id.strava_tab ? 3 : code;
                code = text.getId() == R.id.trash_tab ? 4 : code;
                code = text.getId() == R.id.upload_view ? 5 : code;
                code = text.getId() == R.id.path_view ? 6 : code;
                code = text.getId() == R.id.courses_view ? 7 : code;

                // Dark blue pressed background for every highlighted item except the filter view.
                int back = Color.rgb(32, 32, 128);

                // Only the press starts an action; other actions are consumed and ignored, so each
                // tap runs its action once.
                if (event.getAction() != MotionEvent.ACTION_DOWN)
                    return true;

                // Folder tabs (codes 1 to 4) and items with empty text get no highlight; code 0,
                // 5, 6 and 7 items with text are highlighted.
                if (code <= 4 && code != 0 || text.getText().length() <= 0)
                    ;
                else
                {
                    if (text.getId() == R.id.filter_view)
                    {
                        text.setTextColor(0xFF000000);

                        text.setBackground((GradientDrawable) row);
                    }
                    else
                    {
                        text.setTextColor(0xFFFFFFFF);

                        text.setBackgroundColor(back);
                    }

                    // Each highlight is followed 750 ms later by a UiActionTask of kind 9 on the
                    // activity handler.
                    a.handler.postDelayed(new UiActionTask(this, text, 9), 750L);
                }

                switch (code)
                {
                    case 0:

                        // open the help page
                        int width = a.screenWidth / 4;

                        // The help page gets a quarter of the screen width as its scale extra,
                        // e.g. 270 for a width of 1080. The intent is built from context, while
                        // holder starts it.
                        final Intent intent = new Intent((Activity) context, WebViewActivity.class);
                        String url = "file:///android_asset/help/track_list.html";

                        {
                            intent.putExtra("url", url);
                            intent.putExtra("scale", width);
                        }

                        a.startActivity(intent);
                        break;


                    case 1:

                        // Codes 1 to 4 each switch to one folder: local tracks, server, Strava and
                        // trash.
                        a.setFolder(a.trackDir, true);
                        break;


                    case 2:

                        a.setFolder(a.serverDir, true);
                        break;


                    case 3:

                        a.setFolder(a.stravaDir, true);
                        break;


                    case 4:

                        a.setFolder(a.trashDir, true);
                        break;


                    case 5:

                        // upload the selected tracks, or restore from trash

                        final File curDir = a.currentDir;

                        // Upload applies only in the three track folders; any other folder, such
                        // as the trash, falls through to the restore below.
                        if (curDir == a.trackDir || curDir == a.serverDir || curDir == a.stravaDir)
                        {
                            // Counts the logged-in services from a non-empty user name and a
                            // non-empty access token; with neither, the tap does nothing.
                            int services = a.stracksUser.equals("") ? 0 : 1;

                            if (a.stravaAccessToken.equals(""))
                                ;
                            else
                                services++;

                            if (services == 0)
                                break;

                            ArrayList<File> sTracksFiles = new ArrayList<File>();
                            ArrayList<File> stravaFiles = new ArrayList<File>();

                            // trackStatus is read with the same index as fileList, so it needs at
                            // least as many entries. In the local folder, status 3 excludes a file
                            // from both lists, status 1 from sTracks and status 2 from Strava, so
                            // status 0 lands in both. In other folders only status 1 is left out,
                            // and only of the sTracks list.
                            for (int i = 0; i < a.fileList.size(); i++)
                            {
                                File f = (File) a.fileList.get(i);

                                if (a.currentDir == a.trackDir)
                                {
                                    int status = a.trackStatus[i];

                                    if (status != 3)
                                    {
                                        if (status != 1)
                                            sTracksFiles.add(f);

                                        if (a.trackStatus[i] != 2)
                                            stravaFiles.add(f);
                                    }
                                }
                                else
                                {
                                    if (a.trackStatus[i] != 1)
                                        sTracksFiles.add(f);
                                }
                            }

                            // The server and Strava folders skip the per-service split and show
                            // the sTracks candidates with an empty service name.
                            if (curDir != a.trackDir)
                            {
                                a.showUploadDialog(sTracksFiles, "");
                                break;
                            }

                            // not logged in => don't upload to this service
                            if (a.stracksUser.equals(""))
                                sTracksFiles.clear();

                            if (a.stravaAccessToken.equals(""))
                                stravaFiles.clear();

                            int sTracksCount = sTracksFiles.size();
                            int stravaCount = stravaFiles.size();

                            // With files for both services the user picks one. With files for just
                            // one service, that service's dialog opens directly; with none,
                            // nothing is shown.
                            if (sTracksCount > 0 && stravaCount > 0)
                            {
                                // display service chooser
                                DialogBuilder dialog = new DialogBuilder(a, a.uploadText);

                                java.util.Locale ENGLISH = Locale.US;

                                // Labels pluralise by count: 1 gives "(1 Track)" and 3 gives "(3
                                // Tracks)".
                                String item1 = "sTracks  (" + sTracksCount + " Track";
                                item1 += (sTracksCount == 1 ? ")" : "s)");

                                String item2 = "Strava  (" + stravaCount + " Track";
                                item2 += (stravaCount == 1 ? ")" : "s)");

                                String[] items = {item1, item2};

                                final DialogClickListener listener = new DialogClickListener(a, sTracksFiles, stravaFiles, dialog, 10);
                                dialog.setItems(items, listener);

                                boolean locked = false;
                                dialog.showDialog(locked);
                            }
                            else if (sTracksCount > 0)
                                a.showUploadDialog(sTracksFiles, "sTracks");
                            else if (stravaCount > 0)
                                a.showUploadDialog(stravaFiles, "Strava");

                            break;
                        }

                        // restore trash track
                        a.confirmRestore(curDir);
                        break;


                    case 6:

                        File dir = a.currentDir;

                        // In the server and Strava folders this item reloads the list in mode 1 or
                        // 2 instead of opening the filter dialog.
                        if (dir == a.serverDir || dir == a.stravaDir)
                        {
                            final int listMode = dir == a.serverDir ? 1 : 2;

                            // reload server or strava list
                            a.refreshList(listMode, false);
                            break;
                        }

                        final DialogBuilder dialog = new DialogBuilder(a, a.filterTracksText);

                        // The filter dialog is built from the edit_track layout, and its widgets
                        // are given filter labels and defaults here.
                        View btnContent = dialog.inflateView(R.layout.edit_track);
                        final TextView txtDisabled = (TextView) btnContent.findViewById(R.id.options);

                        final CheckBox cbDisabled = (CheckBox) btnContent.findViewById(R.id.hidden);
                        dialog.styleCheckBox(cbDisabled);
                        cbDisabled.setChecked(false);
                        // This box is unchecked and hidden, so the user cannot change it.
                        cbDisabled.setVisibility(View.GONE);

                        final CheckBox cbStartEnd = (CheckBox) btnContent.findViewById(R.id.keep);
                        dialog.styleCheckBox(cbStartEnd);
                        cbStartEnd.setChecked(true);

                        final CheckBox cbRearrange = (CheckBox) btnContent.findViewById(R.id.overwrite);
                        dialog.styleCheckBox(cbRearrange);
                        cbRearrange.setChecked(false);

                        final CheckBox cbStrava = (CheckBox) btnContent.findViewById(R.id.strava);
                        dialog.styleCheckBox(cbStrava);
                        
                        // This box is relabelled as the remove-all option.
                        cbStrava.setText(a.removeAllText);
                        cbStrava.setTextSize(17);

                        cbStrava.setChecked(false);

                        final IntegerPicker editSize = (IntegerPicker) btnContent.findViewById(R.id.size);
                        String sLabel = a.smallerThanText;
                        editSize.titleView.setText(sLabel);

                        // The size picker ranges from 1 to 99 kb with a default of 25, but it is
                        // hidden, so it keeps that default.
                        editSize.minValue = 1;
                        editSize.maxValue = 99;
                        editSize.setValue(25);
                        editSize.unit = "kb";
                        editSize.setValue(editSize.value);
                        editSize.setVisibility(View.GONE);

                        final IntegerPicker editDist = (IntegerPicker) btnContent.findViewById(R.id.dist);
                        String dLabel = a.shorterThanText;
                        editDist.titleView.setText(dLabel);

                        // The distance picker ranges from 1 to 99 km with a default of 5.
                        editDist.minValue = 1;
                        editDist.maxValue = 99;
                        editDist.setValue(5);
                        editDist.unit = "km";
                        editDist.setValue(editDist.value);

                        final IntegerPicker editTime = (IntegerPicker) btnContent.findViewById(R.id.time);
                        String tLabel = a.olderThanText;
                        editTime.titleView.setText(tLabel);

                        // The age picker ranges from 1 to 90 with a default of 30 and the unit
                        // label "T.".
                        editTime.minValue = 1;
                        editTime.maxValue = 90;
                        editTime.setValue(30);
                        editTime.unit = "T.";
                        editTime.setValue(editTime.value);

                        String eTitle = a.filterTracksText;
                        // Outside the local track folder, the folder's name is appended to the
                        // title in parentheses.
                        dialog.title = dir == a.trackDir ? eTitle : eTitle + "  (" + dir.getName() + ")";

                        // The explanation line says tracks will be moved to the trash, or deleted
                        // permanently when already in the trash.
                        if (a.currentDir != a.trashDir)
                            txtDisabled.setText("\n" + a.moveToTrashText + a.ifText + "\n");
                        else
                            txtDisabled.setText("\n" + a.deletePermanentlyText + a.ifText + "\n");

                        // The kind-1 confirm listener gets every picker and checkbox, the hidden
                        // ones included, and is wired to the second button, OK; Cancel has no
                        // listener.
                        DialogConfirmListener2 dialogOk = new DialogConfirmListener2(a
                                , editSize, editDist
                                , editTime
                                , cbStrava
                                , cbDisabled, cbStartEnd
                                , cbRearrange
                                , 1);

                        String ok = "OK";
                        dialog.setSecondButton(ok, dialogOk);
                        String cancel = "Cancel";
                        dialog.setFirstButton(cancel, null);

                        boolean locked = false;
                        dialog.showDialog(locked);
                        break;


                    case 7:

                        // trash folder: delete, otherwise leave the activity
                        File curDir2 = a.currentDir;

                        // In the trash this item asks to clear the folder; anywhere else it closes
                        // the track list.
                        if (curDir2 == a.trashDir)
                        {
                            a.confirmClearFolder(curDir2);
                            break;
                        }

                        a.finish();
                        break;

                }

                return true;


            default:
            case 1:

                // In mode 1, holder is the scan screen, whose scroll view decides whether
                // highlighting applies.
                ScanScreen btnScan = (ScanScreen) holder;

                int scrollHeight = btnScan.scrollView.getHeight();
                int childHeight = btnScan.scrollView.getChildAt(0).getHeight();

                // Colours change only when the first child fits within the scroll view. A press
                // shows a dark blue row with white text, and a release restores a nearly
                // transparent row with black text.
                if (childHeight <= scrollHeight)
                    // no info scrolling
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        ((LinearLayout) row).setBackgroundColor(0xFF000077);

                        ((TextView) subtitle).setTextColor(0xFFFFFFFF);
                        ((TextView) context).setTextColor(0xFFFFFFFF);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        ((LinearLayout) row).setBackgroundColor(0x0FFFFFFF);

                        ((TextView) subtitle).setTextColor(0xFF000000);
                        ((TextView) context).setTextColor(0xFF000000);
                    }

                break;
        }

        // Only mode 1 reaches here, and returning false lets the view handle the touch itself.
        return false;
    }

}
