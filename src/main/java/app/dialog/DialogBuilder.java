package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Dialog built in code: callers set title, message, content and buttons, then show it.
 * Subclasses such as ProgressDialog build their own content in createContent.
 */
public class DialogBuilder extends SimpleDialogFragment {
    /**
     * Views of the Bluetooth scan dialog, set by the screen that builds it.
     */
    public TextView scanButton, connectButton, doneButton;
    public View menuAnchor;

    public DialogBuilder() {
    }

    public DialogBuilder(Activity activity) {
        super(activity);
    }

    public DialogBuilder(Activity activity, String title) {
        super(activity, title);
    }

    public DialogBuilder(Activity activity, int theme) {
        super(activity, theme);
    }

    /**
     * Shows the dialog with the title, message, content and buttons set so far.
     */
    public void createContent() {
        // This base form only shows the dialog; subclasses such as ProgressDialog override it to
        // build their content first.
        this.showDialog(false);
    }
}
