/*
 * ListPopupWindow with no added behavior; ListMenu creates one as its popup on the first show2.
 */
package app.dialog;

import android.content.Context;
import android.widget.ListPopupWindow;

public final class DropdownWindow extends ListPopupWindow {
    public DropdownWindow(Context context) {
        super(context);
    }
}
