/*
 * Feeds a list view one row per entry of items, and turns any item that is not text into text with
 * String.valueOf. getView picks the row by the menu object. Anything but a ListMenu gets an
 * inflated platform row. A ListMenu gets a new TextView styled from its settings and its
 * per-position colour and icon lists, with a TouchHighlighter attached.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per item. Rows of a ListMenu take its icons, colours, text size, padding and fill
 * colour and highlight on touch; other lists use the platform's plain list row.
 */
public final class ItemAdapter extends BaseAdapter {
    public final Object menu;
    public final Context context;
    public final Object[] items;

    public ItemAdapter(Object menu, Context context, Object[] items) {
        this.menu = menu;
        this.context = context;
        this.items = items;
    }

    /**
     * toArray copies the list into a new array once, so later changes to the list do not reach the
     * adapter.
     */
    public ItemAdapter(Object menu, Context context, List items) {
        this(menu, context, items.toArray());
    }

    @Override
    public final int getCount() {
        // A null array gives zero rows.
        return this.items == null ? 0 : this.items.length;
    }

    @Override
    public final Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object item = this.items[position];
        CharSequence text = item instanceof CharSequence ? (CharSequence)item : String.valueOf(item);
        if (!(this.menu instanceof ListMenu)) {
            View row = LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView)row.findViewById(android.R.id.text1)).setText(text);
            return row;
        }
        ListMenu listMenu = (ListMenu)this.menu;
        TextView label = new TextView(this.context);
        label.setText(text);
        label.setTextSize(listMenu.textSizeSp);
        // Colours and icons are read by position, so both lists need at least as many entries as
        // items. Each entry is cast and unboxed, so a null entry throws.
        label.setTextColor((Integer)listMenu.colors.get(position));
        label.setPadding(listMenu.padding, listMenu.padding, listMenu.padding, listMenu.padding);
        label.setBackgroundColor(listMenu.fillColor);
        int icon = (Integer)listMenu.icons.get(position);
        // An icon id of 0 means no icon. Any other id is drawn left of the text, with the same gap
        // as the padding.
        if (icon != 0) {
            label.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            label.setCompoundDrawablePadding(listMenu.padding);
        }
        label.setOnTouchListener(new TouchHighlighter(this, label));
        return label;
    }
}
