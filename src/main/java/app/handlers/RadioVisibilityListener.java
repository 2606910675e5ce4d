/*
 * Shows or hides a panel from a radio group's selection. Checked id 1 sets the panel GONE, so it
 * takes no layout space. Any other id, including -1 when the selection is cleared, makes it
 * visible.
 */
package app.handlers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public final class RadioVisibilityListener implements RadioGroup.OnCheckedChangeListener
{
    public final LinearLayout panel;

    public RadioVisibilityListener(LinearLayout panel)
    {
        this.panel = panel;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int id)
    {
        if (id == 1) {
            panel.setVisibility(View.GONE);
        } else {
            panel.setVisibility(View.VISIBLE);
        }
    }
}
