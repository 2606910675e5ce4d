/*
 * Handles taps on one display cell at row and column of the root's field grid. Each tap increments
 * clickCount and posts a delayed runnable for 350 ms later; action 10 runs on the second counted
 * click while the display is unlocked. A long press on an unlocked display marks the cell and
 * lists field names grouped under section titles in a non-cancelable dialog. There,
 * ItemSelectListener stores the picked field id for this cell. Raw touches are passed through
 * unhandled.
 */
package app.handlers;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.dialog.DialogBuilder;
import app.dialog.DelayedLayoutRunnable;
import app.map.CancelHandler;

import com.cyratia.share.activity.FileExplorerAdapter2;
import com.cyratia.stracks.sTracksRoot;

import java.util.ArrayList;
import com.cyratia.stracks.R;

public final class TrackMenuHandler implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {

    public View anchor;
    /**
     * Incremented on each click; the action fires only when it equals exactly 2.
     */
    public int clickCount;
    /**
     * column and row locate this cell in root.fieldIds, counted from 0; ItemSelectListener writes
     * the picked id there.
     */
    public int column;
    public boolean menuShown;
    public sTracksRoot root;
    public int row;

    @Override
    public final void onClick(View v) {
        clickCount++;
        sTracksRoot rootRef = this.root;
        // The delayed runnable is posted on every click, including the one that triggers the
        // action.
        rootRef.handler.postDelayed(new DelayedLayoutRunnable(5, this), 350);
        if (clickCount == 2 && !rootRef.displayLocked) {
            rootRef.performAction(10);
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        // handleLongPress runs before the lock check, so it is called even when the display is
        // locked.
        root.handleLongPress();

        if (root.displayLocked) {
            return true;
        }

        if (root.displayLocked) {
            return true;
        }

        menuShown = true;
        Drawable btnBg = root.getDrawable(R.drawable.cell_background);

        anchor.setBackground(btnBg);
        // Index 0 is a placeholder because header ids start at -1, and -id picks the title, so -10
        // gives "Developer".
        String[] menuTitles = new String[] { "void", root.firstGroupTitle, root.secondGroupTitle, root.thirdGroupTitle, root.fourthGroupTitle, root.fifthGroupTitle, root.sixthGroupTitle, root.seventhGroupTitle, root.eighthGroupTitle, root.ninthGroupTitle, "Developer" };

        // negative ids are section headers, indexing menuTitles
        int[] menuIds;
        if (sTracksRoot.developerMode) {
            // Developer mode uses 85 entries: the same 70 standard entries, then a -10 header and
            // ids 61 to 74.
            menuIds = new int[85];
            menuIds[0] = -1;
            menuIds[1] = 2; menuIds[2] = 36; menuIds[3] = 3; menuIds[4] = 4; menuIds[5] = 5; menuIds[6] = -2;
            menuIds[7] = 1; menuIds[8] = 37; menuIds[9] = 27; menuIds[10] = -3;
            menuIds[11] = 6; menuIds[12] = 7; menuIds[13] = 8; menuIds[14] = 39; menuIds[15] = -4;
            menuIds[16] = 9; menuIds[17] = 10; menuIds[18] = 11; menuIds[19] = 38; menuIds[20] = 12; menuIds[21] = 14; menuIds[22] = 13; menuIds[23] = 28; menuIds[24] = -5;
            menuIds[25] = 22; menuIds[26] = 44; menuIds[27] = 25; menuIds[28] = 23; menuIds[29] = 24; menuIds[30] = 40; menuIds[31] = 46; menuIds[32] = 47; menuIds[33] = 48; menuIds[34] = 49; menuIds[35] = 50; menuIds[36] = 51; menuIds[37] = 52; menuIds[38] = 53; menuIds[39] = -6;
            menuIds[40] = 30; menuIds[41] = 31; menuIds[42] = 32; menuIds[43] = 41; menuIds[44] = 29; menuIds[45] = -7;
            menuIds[46] = 33; menuIds[47] = 34; menuIds[48] = 35; menuIds[49] = 42; menuIds[50] = -8;
            menuIds[51] = 54; menuIds[52] = 55; menuIds[53] = 56; menuIds[54] = 57; menuIds[55] = 58; menuIds[56] = 59; menuIds[57] = 60; menuIds[58] = -9;
            // Each positive id here must be a valid index into root.fieldNames, and each header id
            // must stay within -1 to -10.
            menuIds[59] = 21; menuIds[60] = 20; menuIds[61] = 26; menuIds[62] = 18; menuIds[63] = 19; menuIds[64] = 45; menuIds[65] = 15; menuIds[66] = 16; menuIds[67] = 17; menuIds[68] = 43; menuIds[69] = 0;
            menuIds[70] = -10;
            menuIds[71] = 61; menuIds[72] = 62; menuIds[73] = 63; menuIds[74] = 64; menuIds[75] = 65; menuIds[76] = 66; menuIds[77] = 67;
            menuIds[78] = 68; menuIds[79] = 69; menuIds[80] = 70; menuIds[81] = 71; menuIds[82] = 72; menuIds[83] = 73; menuIds[84] = 74;
        } else {
            menuIds = new int[70];
            menuIds[0] = -1;
            menuIds[1] = 2; menuIds[2] = 36; menuIds[3] = 3; menuIds[4] = 4; menuIds[5] = 5; menuIds[6] = -2;
            menuIds[7] = 1; menuIds[8] = 37; menuIds[9] = 27; menuIds[10] = -3;
            menuIds[11] = 6; menuIds[12] = 7; menuIds[13] = 8; menuIds[14] = 39; menuIds[15] = -4;
            menuIds[16] = 9; menuIds[17] = 10; menuIds[18] = 11; menuIds[19] = 38; menuIds[20] = 12; menuIds[21] = 14; menuIds[22] = 13; menuIds[23] = 28; menuIds[24] = -5;
            menuIds[25] = 22; menuIds[26] = 44; menuIds[27] = 25; menuIds[28] = 23; menuIds[29] = 24; menuIds[30] = 40; menuIds[31] = 46; menuIds[32] = 47; menuIds[33] = 48; menuIds[34] = 49; menuIds[35] = 50; menuIds[36] = 51; menuIds[37] = 52; menuIds[38] = 53; menuIds[39] = -6;
            menuIds[40] = 30; menuIds[41] = 31; menuIds[42] = 32; menuIds[43] = 41; menuIds[44] = 29; menuIds[45] = -7;
            menuIds[46] = 33; menuIds[47] = 34; menuIds[48] = 35; menuIds[49] = 42; menuIds[50] = -8;
            menuIds[51] = 54; menuIds[52] = 55; menuIds[53] = 56; menuIds[54] = 57; menuIds[55] = 58; menuIds[56] = 59; menuIds[57] = 60; menuIds[58] = -9;
            menuIds[59] = 21; menuIds[60] = 20; menuIds[61] = 26; menuIds[62] = 18; menuIds[63] = 19; menuIds[64] = 45; menuIds[65] = 15; menuIds[66] = 16; menuIds[67] = 17; menuIds[68] = 43; menuIds[69] = 0;
        }

        // For example, row 0 and column 2 give a title ending in "  1.3".
        String title = String.format("%s  %d.%d", root.fieldMenuTitle, this.row + 1, this.column + 1);
        DialogBuilder dlg = new DialogBuilder(root, title);
        dlg.cancelable = false;

        ListView listView = new ListView(dlg.themedContext);
        FileExplorerAdapter2 adapter = new FileExplorerAdapter2();
        adapter.context = root;
        adapter.items = new ArrayList<String>();

        int N = menuIds.length;
        for (int i = 0; i < N; i++) {
            int id = menuIds[i];
            String str2;
            if (id < 0) {
                // Headers are stored as "." followed by the group title, so id -1 gives "." plus
                // firstGroupTitle.
                str2 = "." + menuTitles[-id];
                ((ArrayList) adapter.items).add(str2);
                adapter.notifyDataSetChanged();
            } else {
                str2 = root.fieldNames[id];
                ((ArrayList) adapter.items).add(str2);
                adapter.notifyDataSetChanged();
            }
        }

        listView.setAdapter(adapter);
        // The listener receives the same menuIds array, so list row i maps back to menuIds[i] and
        // header rows are skipped there.
        listView.setOnItemClickListener(new ItemSelectListener(this, menuIds, dlg));
        dlg.setContentView(listView);
        dlg.cancelListener = new CancelHandler(this, dlg, 1);
        dlg.showDialog(true);

        return true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the view's click and long-click detection run as usual.
        return false;
    }
}
