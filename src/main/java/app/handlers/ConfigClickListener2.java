/*
 * Click handler with two behaviours chosen by mode. Mode 0 fills the view and target text fields
 * with a fixed demo user name and password. Any other mode applies the map tile source picked in a
 * radio group, saves and redraws, then closes the dialogs.
 */
package app.handlers;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.dialog.DialogBuilder;

import com.cyratia.stracks.sTracksAccount;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksRoot;

public final class ConfigClickListener2 implements View.OnClickListener {
    public final View view;
    public final sTracksConfig config;
    public final Object target;
    public final int mode;

    public ConfigClickListener2(sTracksConfig config, View v, Object target, int mode)
    {
        this.mode = mode;
        this.config = config;
        this.view = v;
        this.target = target;
    }

    @Override
    public final void onClick(View view)
    {
        switch (mode) {
        case 0:
            ((EditText) this.view).setText("demo.user");
            char chars[] = new char[] { 'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D' };
            ((sTracksAccount) config).getClass();
            String password = new String(chars);
            ((EditText)target).setText(password);
            return;
        default:
            RadioGroup rgr = (RadioGroup) this.view;
            // Radio button ids are offset by 3000, so checked id 3002 selects optionValues[2].
            int index = rgr.getCheckedRadioButtonId() - 3000;
            config.mapTileSource = sTracksRoot.optionValues[index];
            // Settings are saved and the display updated before either dialog closes; the shared
            // open dialog is dismissed only when one is set.
            config.saveSettings(true);
            config.updateDisplay(true);
            ((DialogBuilder) target).dismiss();
            if (config.openDialog != null) {
                config.openDialog.dismiss();
            }
            return;
        }
    }
}
