/*
 * Handles list item clicks, with kind choosing among three screens and target cast to match. Kind
 * 0 forwards a ListMenu row's stored value to the menu. Kind 1 asks the track list to confirm
 * deleting the clicked file. Any other kind opens the waypoint list's context menu for the clicked
 * row.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointListActivity;

import java.io.File;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int kind;
    public ItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 0:
                // Dropdown dialog list item
                ListMenu dlg = (ListMenu)this.target;
                // A modal menu closes before its callback runs; a non-modal one stays open.
                if (dlg.modal) {
                    ((ListPopupWindow) dlg.popup).dismiss();
                }

                // values runs parallel to the labels the adapter shows, so position selects the
                // int given for that row when it was added.
                int value = (Integer)dlg.values.get(position);
                dlg.onItemClick(view, position, value);
                break;

            case 1:
                // Track list handler
                TrackListActivity activity1 = (TrackListActivity)this.target;
                // Track list rows hold File objects. The file and its position both go to the
                // delete confirmation.
                final File item = (File)(activity1.trackListView.getItemAtPosition(position));
                activity1.confirmDelete(position, item);
                break;

            default:
                // Show the context menu for the selected waypoint
                WayPointListActivity activity2 = (WayPointListActivity)this.target;
                activity2.wayPointList.showContextMenuForChild(view);
                break;
        }
    }
}
