package app.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * Hands a dialog list's item click to the listener with the position as which; the dialog stays
 * open unless the listener closes it.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final SimpleDialogFragment dialog;
    public final DialogInterface.OnClickListener listener;

    public ListItemClickListener(SimpleDialogFragment dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Without a listener the click does nothing; this class never dismisses the dialog.
        if (this.listener != null) {
            this.listener.onClick(this.dialog.getDialog(), position);
        }
    }
}
