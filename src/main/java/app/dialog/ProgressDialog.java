/*
 * Keeps configuration in fields until createContent builds the views and shows the dialog. The
 * setters update views only when they already exist, so they work before or after createContent.
 * Style 1 gives a determinate horizontal bar. STYLE (0) gives a tall spinner with no text row. Any
 * other value gives a spinner plus the progress text row.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog showing a line of text under its title and either a horizontal bar with text or a large
 * spinner. setTitle sets that line; the inherited title field is the dialog's own title row.
 */
public final class ProgressDialog extends DialogBuilder {
    public Activity activity;
    /**
     * 1 builds the horizontal bar, and anything else a large spinner. Only STYLE omits the
     * progress text row.
     */
    public int style = 1;
    public int max = 100;
    public int progress = 0;
    public ProgressBar progressBar;
    public Drawable progressDrawable = null;
    public TextView titleView;
    public TextView progressText;
    public String text = "";
    /**
     * Format given progress then max, for example "%d of %d" with 3 and 10 gives "3 of 10". Empty
     * turns text updates off.
     */
    public String progressFormat = "";
    public static final int STYLE;
    static {
        STYLE = 0;
    }

    public ProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public final void setProgressFormat(String progressFormat) {
        this.progressFormat = progressFormat;
        // An empty format clears text already shown. A nonempty one takes effect on the next
        // setProgress.
        if ((this.progressText != null) && (progressFormat.equals(""))) {
            this.progressText.setText("");
        }

    }

    @Override
    public final void createContent() {
        Activity act = this.activity;
        Resources res = act.getResources();
        int dpi = res.getDisplayMetrics().densityDpi;
        // One dp in pixels, rounded. The paddings and heights below are multiples of it.
        int unit = (int)((float)dpi / 160.0F * 1.0F + 0.5);
        LinearLayout mainLayout = new LinearLayout(act);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        int largePad = unit * 10;
        int smallPad = unit * 5;
        // 10 dp on the sides and bottom, 5 dp on top.
        mainLayout.setPadding(largePad, smallPad, largePad, largePad);
        this.titleView = this.createTextView();
        this.titleView.setTextSize(20.0F);
        this.titleView.setText(this.text);
        mainLayout.addView(this.titleView);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) this.titleView.getLayoutParams();
        titleParams.height = -2;
        titleParams.width = -1;
        if (this.style == 1) {
            this.progressBar = new ProgressBar(act, null, android.R.attr.progressBarStyleHorizontal);
            // progressDrawable replaces the bar drawable here, and the indeterminate drawable in
            // the spinner branch.
            if (this.progressDrawable != null) {
                this.progressBar.setProgressDrawable(this.progressDrawable);
            }

            this.progressBar.setMax(this.max);
            this.progressBar.setProgress(this.progress);
        } else {
            this.progressBar = new ProgressBar(act, null, android.R.attr.progressBarStyleLarge);
            if (this.progressDrawable != null) {
                this.progressBar.setIndeterminateDrawable(this.progressDrawable);
            }
        }

        mainLayout.addView(this.progressBar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.progressBar.getLayoutParams();
        params.width = -1;
        // STYLE (0) gives the spinner a 100 dp tall area. Any other style gets a 10 dp bar or
        // spinner height with a 5 dp top margin and a 30 dp text row under it.
        if (this.style == ProgressDialog.STYLE) {
            params.height = unit * 100;
        } else {
            params.height = largePad;
            params.topMargin = smallPad;
            this.progressText = this.createTextView();
            this.progressText.setTextSize(17.0F);
            mainLayout.addView(this.progressText);

            params = (LinearLayout.LayoutParams) this.progressText.getLayoutParams();
            params.height = unit * 30;
            params.width = -1;
            params.topMargin = 0;
        }

        this.setContentView(mainLayout);
        // Resets progress to 0 even if it was set earlier, and fills the text row for 0 when a
        // format is set.
        this.setProgress(0);
        this.backgroundColor = -1118482;
        this.showDialog(false);
    }

    public final void setMax(int n) {
        this.max = n;
        if (this.progressBar != null) {
            this.progressBar.setMax(n);
            // With a bar present, changing max restarts progress at 0. Before createContent only
            // max is stored.
            this.setProgress(0);
        }

    }

    public final void setTitle(String newTitle) {
        this.text = newTitle;
        if (this.titleView != null) {
            this.titleView.setText(newTitle);
        }

    }

    public final void setProgress(int n) {
        this.progress = n;
        if (this.progressBar != null) {
            this.progressBar.setProgress(n);
        }
        if ((this.progressText != null) && (!this.progressFormat.equals(""))) {
            // progress and max are passed in that order, for example 25 and 100.
            String text = String.format(this.progressFormat, this.progress, this.max);
            this.progressText.setText(text);
        }

    }

    public ProgressDialog() {}

}
