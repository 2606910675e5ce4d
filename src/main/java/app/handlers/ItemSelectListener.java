/*
 * Handles a pick in the field chooser. It maps the tapped row through positions to a field id and
 * stores that id in the root's field grid at the owner's row and column. It then saves and redraws
 * the layout, closes the dialog and starts background task 1.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.DialogBuilder;

import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.stracks.sTracksRoot;

public final class ItemSelectListener implements AdapterView.OnItemClickListener {

    public final DialogBuilder dialog;
    public final int[] positions;
    public final TrackMenuHandler owner;

    public ItemSelectListener(TrackMenuHandler owner, int[] positions, DialogBuilder dialog) {
        this.owner = owner;
        this.positions = positions;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int index, long id) {
        // positions must hold one entry per list row, because the row index is used directly.
        int action = positions[index];
        // negative entries are section headers
        if (action < 0) return;

        int savedIndex = action;
        TrackMenuHandler handler = owner;

        int row = handler.row;
        int column = handler.column;
        sTracksRoot root = handler.root;

        root.fieldIds[row][column] = savedIndex;
        root.saveFieldLayout();
        handler.root.refreshFields();
        dialog.dismiss();

        // Field id 43 also calls selectSpecialField once the new layout is stored and the dialog
        // is closed.
        if (savedIndex == 43) {
            sTracksRoot rootObj = handler.root;
            rootObj.selectSpecialField();
        }

        new BackgroundTask(1, this).launch();
    }
}
