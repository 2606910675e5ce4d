/*
 * Passes a popup's dismissal on to ListMenu.onDismiss, which subclasses may override.
 */
package app.dialog;

import android.widget.PopupWindow;

public final class DismissListener implements PopupWindow.OnDismissListener {
    public final ListMenu menu;

    public DismissListener(ListMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onDismiss() {
        this.menu.onDismiss();
    }
}
