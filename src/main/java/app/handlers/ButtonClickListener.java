/*
 * Handles clicks for two kinds of buttons chosen by kind. Kind 0 logs the user out of the tracking
 * service: it clears the stored name and password, saves settings, sends a logout command and
 * resets the button text and colour and both status views. Any other kind ticks two checkboxes and
 * fills two edit fields with the two preset values, formatted with two decimals. Each kind casts
 * target and the views to the types it expects, so a listener must be built with views that match
 * its kind.
 */
package app.handlers;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.DialogBuilder;

import com.cyratia.stracks.sTracksConfig;

public final class ButtonClickListener implements View.OnClickListener {

    public final Button button;
    public final sTracksConfig config;
    public final TextView labelView;
    public final TextView valueView;
    public final int kind;
    public final Object target;

    public ButtonClickListener(sTracksConfig config, Object target, Button button, TextView labelView, TextView valueView, int kind) {
        this.kind = kind;
        this.config = config;
        this.target = target;
        this.button = button;
        this.labelView = labelView;
        this.valueView = valueView;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                sTracksConfig config = this.config;
                // When no user name is stored, the login dialog is shown and the target dialog is
                // dismissed; the clearing steps below still run afterwards.
                if (config.userName.equals("")) {
                    config.showLoginDialog(config.userName);
                    ((DialogBuilder)target).dismiss();
                }
                config.userName = "";
                config.password = "";
                config.saveSettings(true);
                config.sendServiceCommand("logout", "", null);
                button.setText(config.loginText);
                button.setTextColor(0xFF008020);
                labelView.setText(config.statusText);
                valueView.setText("");
                break;
            }
            default:
                ((CheckBox)target).setChecked(true);
                ((CheckBox)button).setChecked(true);
                String value1 = config.format("%.2f", config.firstPreset);
                ((EditText)labelView).setText(value1);
                String value2 = config.format("%.2f", config.secondPreset);
                ((EditText)valueView).setText(value2);
                break;
        }
    }
}
