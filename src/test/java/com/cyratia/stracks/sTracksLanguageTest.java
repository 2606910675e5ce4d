/*
 * Checks that the exit dialog's labels follow the language set with setLanguage. exitDialogTexts
 * opens the dialog, lets the main looper run so it is shown, then collect walks the dialog's view
 * tree depth-first and gathers the text of every TextView. The test reads the dialog once in
 * English and once in German and compares the two.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class sTracksLanguageTest {

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static List<String> exitDialogTexts(sTracksActivity activity) {
        activity.showConfirmDialog();
        // Idling runs the queued main-thread work, so the dialog exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        // The decor view is the dialog window's root, so title, message and buttons are all
        // collected.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void switchingToGermanRelabelsTheExitDialog() {
        sTracksActivity activity = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        activity.setLanguage("English");
        assertTrue(exitDialogTexts(activity).contains("Cancel"));

        activity.setLanguage("Deutsch");
        List<String> texts = exitDialogTexts(activity);
        assertTrue(texts.contains("Abbrechen"));
        assertTrue(texts.contains("sTracks schlie\u00dfen ?"));
        // The dialog is rebuilt after the switch, and "Cancel" being gone shows the German labels
        // replaced the English ones rather than being added.
        assertFalse(texts.contains("Cancel"));
    }
}
