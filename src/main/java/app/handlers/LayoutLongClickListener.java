/*
 * Long-press handler for the page layout screen, with mode choosing the action. Every mode does
 * nothing while the display is locked, vibrates otherwise, and acts only in edit mode, showing
 * hint 3, 4 or 5 outside it. Mode 0 asks to reset the current page to default fields, mode 1 opens
 * the page configuration help, and any other mode launches the color picker for the current page.
 */
package app.handlers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.dialog.DialogBuilder;
import app.dialog.SimpleDialogFragment;

import com.cyratia.share.activity.ColorPickerActivity;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksLayout;
import com.cyratia.stracks.sTracksRoot;

import java.util.ArrayList;

public final class LayoutLongClickListener implements View.OnLongClickListener {
    public final sTracksLayout layout;
    public final int mode;

    /**
     * Takes an sTracksActivity but stores it as sTracksLayout; the cast back in mode 0 relies on
     * the stored object being that activity.
     */
    public LayoutLongClickListener(sTracksActivity layout, int mode)
    {
        this.mode = mode;
        this.layout = layout;
    }
    @Override
    public final boolean onLongClick(View view)
    {
        switch (mode) {
        case 0:
            if (!layout.displayLocked)
            {
                layout.vibrate();
                if (layout.editMode)
                {
                    // The page index is copied into the OK listener when the dialog is built, so
                    // the reset applies to the page shown at long-press time even if the page
                    // changes before the button is pressed.
                    final int scl = layout.currentPage;

                    String title = layout.pageTitles[scl];

                    SimpleDialogFragment d0 = new DialogBuilder(layout, title);
                    // The German text is used only when the language setting is exactly Deutsch;
                    // any other value gets English.
                    if (layout.language.equals("Deutsch"))
                    {
                        d0.message = "Layout auf Standardfelder zur\u00fccksetzen ?";
                    }
                    else
                    {
                        d0.message = "Reset layout to default fields ?";
                    }
                    d0.setSecondButton(layout.okLabel, new DialogOkListener((sTracksActivity)layout, scl, 0));
                    if (sTracksRoot.extendedMode)
                    {
                        // In extended mode the first button resets the page as OK does and then
                        // switches developer mode on, whose field menu offers all fields.
                        d0.setFirstButton(layout.allLabel, new DialogOkListener((sTracksActivity)layout, scl, 1));
                    }
                    else
                    {
                        // Cancel gets no listener, so pressing it runs no reset.
                        d0.setFirstButton(layout.cancelLabel, null);
                    }
                    d0.showDialog(false);
                }
                else
                {
                    layout.showHint(3);
                }
            }
            break;
        case 1:
            if (!layout.displayLocked)
            {
                layout.vibrate();
                if (layout.editMode)
                {
                    layout.openHelp("config_page.html");
                }
                else
                {
                    layout.showHint(4);
                }
            }
            break;
        default:
            if (!layout.displayLocked)
            {
                layout.vibrate();
                if (layout.editMode)
                {
                    final int selectedIndex = layout.currentPage;

                    String title = layout.pageTitles[selectedIndex];

                    // Slot 0 holds the page's own color; a 0 there falls back to slot 1, so {0, c}
                    // sends c to the picker.
                    int color = layout.pageColors[selectedIndex][0];
                    if (color == 0)
                    {
                        color = layout.pageColors[selectedIndex][1];
                    }

                    Bundle bu = new Bundle();
                    bu.putString("title", title);
                    bu.putInt("color", color);
                    bu.putInt("param1", selectedIndex);
                    ArrayList<Integer> predefined = new ArrayList<Integer>();
                    // Only the second entry of each preset pair is offered as a predefined color.
                    for (int i = 0; i < layout.presetColors.length; i++)
                    {
                        predefined.add(layout.presetColors[i][1]);
                    }
                    bu.putIntegerArrayList("predefined", predefined);

                    Intent intent = new Intent(layout, ColorPickerActivity.class);
                    intent.putExtras(bu);
                    // The picker's result comes back through the activity's onActivityResult with
                    // request code 9001.
                    layout.startActivityForResult(intent, 9001);
                }
                else
                {
                    layout.showHint(5);
                }
            }
            break;
        }
        // Returning true in every mode, locked or not, consumes the long press, so no ordinary
        // click follows it.
        return true;
    }
}
