/*
 * Array adapter for spinners that draws its rows in the app's colour scheme. The closed spinner
 * reuses the platform row, sized by textSize and coloured by colorMode and the config's
 * dialogStyle, and it can show footerText at the last position. Drop-down rows are built as new
 * padded TextViews, with the selectedIndex row highlighted. When subtitles are given, each
 * drop-down row also shows its subtitle in brackets on a second line.
 */
package app.handlers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.dialog.SimpleDialogFragment;

import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksLanguage;
import com.cyratia.stracks.sTracksRoot;

public final class ThemedSpinnerAdapter extends ArrayAdapter<String> {

    public int colorMode = 0;
    public int selectedIndex = -1;
    public final Context context;

    public sTracksConfig config;
    public int textSize;
    public String[] labels;
    public String[] subtitles;
    public int unusedIndex;
    public String footerText;

    public ThemedSpinnerAdapter(Context context, String[] objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        this.context = context;
        this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public final String getItem(int index) {
        return super.getItem(index);
    }

    public ThemedSpinnerAdapter(sTracksConfig config, Context context, String[] objects) {
        this(context, objects);
        this.unusedIndex = 0;
        this.config = config;
        this.footerText = null;
        this.subtitles = null;
        this.textSize = 19;
        this.labels = objects;
    }

    /**
     * language is passed on as the Context, so sTracksLanguage must be a Context subtype; labels
     * also becomes the adapter's item list.
     */
    public ThemedSpinnerAdapter(sTracksConfig config, sTracksLanguage language, String[] labels, String[] subtitles) {
        this(language, labels);
        this.config = config;
        this.unusedIndex = 0;
        this.footerText = null;
        this.textSize = 19;
        this.labels = labels;
        this.subtitles = subtitles;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // densityDpi / 160 gives the dp-to-pixel scale. For example, at 480 dpi the factor is 3,
        // so the 10 dp padding becomes (int)(30 + 0.5) = 30 pixels.
        float density = this.context.getResources().getDisplayMetrics().densityDpi / 160.0f;
        int htmlText = (int)((density * 10.0f) + 0.5);
        TextView textView = new TextView(this.context);
        textView.setPadding(htmlText, htmlText, htmlText, htmlText);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTextSize(17.0f);

        int themeBg, themeFg;
        if (this.colorMode == 0) {
            themeBg = 0xFF333333;
            themeFg = 0xFFFFFFFF;
        } else {
            themeBg = 0xFFFFFFFF;
            themeFg = 0xFF000000;
        }

        if (this.selectedIndex == position) {
            textView.setBackgroundColor(0xFF000077);
            textView.setTextColor(0xFFFFFFFF);
        } else {
            textView.setBackgroundColor(themeBg);
            textView.setTextColor(themeFg);
        }

        textView.setText((String)super.getItem(position));
        // This 18 sp size replaces the 17 sp set above.
        textView.setTextSize(18.0f);

        if (this.subtitles != null) {
            // labels and subtitles need at least as many entries as the adapter has rows, or this
            // indexing throws.
            textView.setText(labels[position] + "\n" + "(" + subtitles[position] + ")");
        }

        return textView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView)super.getView(position, convertView, parent);
        textView.setTextSize(18.0f);

        if (this.colorMode == 0) {
            textView.setTextColor(0xFFDDDDDD);
        } else {
            int[] THEMES = SimpleDialogFragment.THEMES;
            if (this.colorMode == 1 || this.colorMode == 3) {
                textView.setTextColor(0xFFDDDDDD);
            } else {
                textView.setTextColor(0xFF000000);
            }
        }

        // textSize overrides the 18 just set; the two-argument constructor leaves it at 0.
        textView.setTextSize(textSize);

        sTracksRoot root = this.config;
        int[] THEMES = SimpleDialogFragment.THEMES;
        // Dialog styles 1 and 3 force light grey text, whatever colorMode chose.
        if (root.dialogStyle == 1 || root.dialogStyle == 3) {
            textView.setTextColor(0xFFDDDDDD);
        }

        // The footer check counts the config's listItems, not the adapter's own rows.
        if (this.footerText != null && position == root.listItems.length - 1) {
            textView.setText(footerText);
            textView.setTextColor(0xFFCCCCCC);
        }

        return textView;
    }
}
