/*
 * Builds a custom Toast at makeToast time: a TextView with a rounded top-to-bottom gradient and a
 * one-pixel border, inside a LinearLayout, placed at 65% of the screen height. The color fields
 * are read only when makeToast runs, so set them beforehand. Each call creates a new container and
 * TextView and replaces the fields.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastBuilder {
    public final Context context;
    public final String text;
    public LinearLayout container;
    public TextView textView;
    public int textColor = Color.BLACK;
    public int gradientStart = -18;
    public int gradientEnd = -18;
    public int borderColor = -13421773;

    public ToastBuilder(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public final Toast makeToast() {
        Context ctx = this.context;
        Toast toast = new Toast(ctx);
        Object service = ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = ((WindowManager) service).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenHeight = point.y;
        this.container = new LinearLayout(ctx);
        this.textView = new TextView(ctx);
        Resources res = this.context.getResources();
        int dpi = res.getDisplayMetrics().densityDpi;
        // One dp in pixels, rounded; the padding and corner sizes below scale from it.
        int unit = (int)((float)dpi / 160.0F * 1.0F + 0.5);
        int yMargin = 5 * unit;
        TextView textView1 = this.textView;
        // 10 dp on the sides. The top is one unit less than yMargin and the bottom one unit more,
        // giving 4 dp and 6 dp.
        textView1.setPadding(unit * 10, yMargin - unit, unit * 10, yMargin + unit);
        this.textView.setTextColor(this.textColor);
        this.textView.setTextSize(18);
        this.textView.setTypeface(null, Typeface.NORMAL);
        this.textView.setText(this.text);
        int[] gradientColors = new int[]{this.gradientStart, this.gradientEnd};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        int cornerDpi = this.context.getResources().getDisplayMetrics().densityDpi;
        // Corner radius of 12 dp, computed with the same rounding as unit.
        gradient.setCornerRadius((int)((float)cornerDpi / 160.0F * 12.0F + 0.5));
        gradient.setStroke(1, this.borderColor);
        this.textView.setBackground(gradient);
        this.container.addView(this.textView);
        ViewGroup.LayoutParams layoutParams = this.textView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams = this.textView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        toast.setView(this.container);
        // The y offset is 65% of the screen height, for example 1248 px on a 1920 px tall display.
        toast.setGravity(48, 0, (int)((float)screenHeight * 0.65F));
        return toast;
    }
}
