/*
 * Keeps the file explorer screen's behaviour and only supplies the drawable resources for its top,
 * bottom and menu icons.
 */
package com.cyratia.activity;

import com.cyratia.share.activity.FileExplorerActivity;
import com.cyratia.stracks.R;

public class FilePickerActivity extends FileExplorerActivity {

    @Override
    public final int getTopIcon() {
        return R.drawable.mark_top;
    }

    @Override
    public final int getBottomIcon() {
        return R.drawable.mark_bottom;
    }

    @Override
    public final int getMenuIcon() {
        return R.drawable.ic_menu;
    }
}
