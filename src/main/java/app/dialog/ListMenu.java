/*
 * Base for popup menus. addItem and addCheckableItem append to four parallel lists, and the first
 * show2 snapshots labels into an ItemAdapter and builds a DropdownWindow once. Rows added after
 * that first show do not appear. Clicks reach onItemClick through ItemClickListener kind 0 with
 * the row's stored value, and dismissal reaches onDismiss through DismissListener. The handler
 * receives the delayed highlight resets posted by DelayedTask.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

public abstract class ListMenu {
    public CharSequence[] items;
    public ItemAdapter adapter;
    /**
     * Index i of labels, icons, values and colors describes row i. Both add methods append to all
     * four, keeping them the same length.
     */
    public final ArrayList labels;
    public final ArrayList icons;
    public final ArrayList values;
    public final ArrayList colors;
    public DropdownWindow popup;
    public int width;
    public int height;
    public int textSizeSp;
    public int padding;
    public Drawable background;
    public int animationStyle;
    public boolean modal;
    /**
     * Background that a touched row returns to after its highlight.
     */
    public int fillColor;
    public int textColor;
    public View anchor;
    public boolean alignRight;
    public final Handler handler;
    public final ContextThemeWrapper context;

    public ListMenu(Context context) {
        this.animationStyle = 0;
        this.modal = true;
        this.fillColor = -1;
        this.textColor = -16777216;
        this.background = null;
        this.adapter = null;
        this.items = null;
        // Index 2 of THEMES selects Theme_Holo_Light for every menu's context.
        int theme = ListMenu.THEMES[2];
        this.context = new ContextThemeWrapper(context, theme);
        this.handler = new Handler();
        this.labels = new ArrayList();
        this.icons = new ArrayList();
        this.values = new ArrayList();
        this.colors = new ArrayList();
        // A 200 dp default width, for example 400 px at 320 dpi.
        this.width = this.dpToPx(200.0F);
        this.height = -2;
        this.textSizeSp = 18;
        this.padding = this.dpToPx(7.0F);
        this.fillColor = -1;
        this.textColor = -16777216;
    }

    public final void addItem(CharSequence s, int value1, int value2) {
        this.labels.add(s);
        this.icons.add(value1);
        this.values.add(value2);
        // Captures textColor when the item is added, so later textColor changes leave existing
        // rows as they were.
        this.colors.add(this.textColor);
    }

    public final void addCheckableItem(CharSequence s, int value1, int value2) {
        this.labels.add(s);
        this.icons.add(0);
        // For checkable rows the icon slot is 0, and value1 goes into the colors list.
        this.colors.add(value1);
        this.values.add(value2);
    }

    /**
     * No-op hook, called through DismissListener when the popup closes.
     */
    public void onDismiss() {
    }

    public final int dpToPx(float dp) {
        Resources res = this.context.getResources();
        int dpi = res.getDisplayMetrics().densityDpi;
        // Scales by dpi/160 and rounds by adding 0.5 before truncating. For example, 7 dp at 240
        // dpi is 1.5 × 7 = 10.5, plus 0.5, which gives 11 px.
        return (int)((float)dpi / 160.0F * dp + 0.5);
    }

    public final void setWidth2(int widthDp) {
        this.width = dpToPx(widthDp);
    }

    public final void show2(int offsetX, int offsetY, int styleResId) {
        // A null adapter marks the first show, so the popup setup below runs only once.
        if (this.adapter == null) {
            Object[] array = this.labels.toArray(new CharSequence[0]);
            this.items = (CharSequence[])array;
            this.adapter = new ItemAdapter(this, this.context, this.items);
            this.popup = new DropdownWindow(this.context);

            ((ListPopupWindow) this.popup).setAdapter(this.adapter);
            ((ListPopupWindow) this.popup).setModal(true);
            ((ListPopupWindow) this.popup).setWidth(this.width);
            ((ListPopupWindow) this.popup).setHeight(this.height);
            ((ListPopupWindow) this.popup).setAnchorView(this.anchor);
            ((ListPopupWindow) this.popup).setHorizontalOffset(0);
            ((ListPopupWindow) this.popup).setVerticalOffset(0);
            if (this.alignRight) {
                ((ListPopupWindow) this.popup).setDropDownGravity(Gravity.END);
            }
            Drawable drawable = this.background;
            if (drawable != null) {
                ((ListPopupWindow) this.popup).setBackgroundDrawable(drawable);
            }

            int animationStyle = this.animationStyle;
            if (animationStyle != 0) {
                ((ListPopupWindow) this.popup).setAnimationStyle(animationStyle);
            }

            ((ListPopupWindow) this.popup).setOnItemClickListener(new ItemClickListener(0, this));
            ((ListPopupWindow) this.popup).setOnDismissListener(new DismissListener(this));
        }

        // Offsets and style are applied only when nonzero, so passing 0 keeps whatever value was
        // set before rather than resetting it.
        if (offsetX != 0) {
            ((ListPopupWindow) this.popup).setHorizontalOffset(offsetX);
        }

        if (offsetY != 0) {
            ((ListPopupWindow) this.popup).setVerticalOffset(offsetY);
        }

        if (styleResId != 0) {
            ((ListPopupWindow) this.popup).setAnimationStyle(styleResId);
        }

        ((ListPopupWindow) this.popup).show();
    }

    public abstract void onItemClick(View view, int position, int value);

    public static final int[] THEMES = new int[]{0, android.R.style.Theme_Holo, android.R.style.Theme_Holo_Light, android.R.style.Theme_Material, android.R.style.Theme_Material_Light};
}
