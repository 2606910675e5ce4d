/*
 * Adapter with three modes: mode 0 lists the file actions and mode 1 the directory actions, both
 * from fixed String arrays built by the two-argument constructor, while mode 2 from the
 * no-argument constructor shows an ArrayList of strings in which entries starting with "." become
 * grey bold headers. Since items changes type with the mode, the caller must assign both items and
 * context before a mode 2 list is shown. Outside developer mode the action lists are cut short,
 * hiding the rows at the end.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class FileExplorerAdapter2 extends BaseAdapter {
    public Context context;
    /**
     * A String[] in modes 0 and 1, an ArrayList of String in mode 2.
     */
    public Object items;

    public final int mode;

    public FileExplorerAdapter2() {
        this.mode = 2;
    }

    public FileExplorerAdapter2(FileExplorerActivity activity, int mode) {
        this.mode = mode;
        switch(mode) {
            case 1: {
                context = activity;
                items = new String[]{"Open", "Export (zip)", "Rename", "Delete"};
                break;
            }

            default: {
                context = activity;
                items = new String[]{
                        "Open",
                        "Share",
                        "Export",
                        activity.selectName,
                        activity.selectDirName,
                        "Rename",
                        "Delete"
                };
                break;
            }
        }
    }

    @Override
    public final int getCount() {
        switch(mode) {
            case 1: {
                FileExplorerActivity a = (FileExplorerActivity) context;
                // Directory actions: all four rows in developer mode, otherwise only Open and
                // Export (zip).
                return a.developerMode ? ((String[]) items).length : 2;
            }

            case 0: {
                // File actions: all seven rows in developer mode, otherwise the first four, ending
                // at the file selection row.
                return ((FileExplorerActivity) context).developerMode ? ((String[]) items).length : 4;
            }

            default: {
                return ((ArrayList) items).size();
            }
        }
    }

    @Override
    public final Object getItem(int position) {
        switch(mode) {
            case 1: {
                return ((String[]) items)[position];
            }

            case 0: {
                return ((String[]) items)[position];
            }

            default: {
                return (String) ((ArrayList) items).get(position);
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        switch(mode) {
            case 1: {
                return position;
            }

            default: {
                return position;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch(mode) {
            case 2: {
                // entries starting with "." are shown as headers
                String item = (String) ((ArrayList) items).get(position);
                // ".Tracks" gives type 1, a header; "a.gpx" and null give type 0.
                return item == null ? 0 : item.startsWith(".") ? 1 : 0;
            }

            default: {
                return super.getItemViewType(position);
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch(mode) {
            case 0:
            case 1: {
                TextView tv = (TextView) convertView;
                if (tv == null) {
                    FileExplorerActivity a = (FileExplorerActivity) context;
                    tv = new TextView(a.context);
                    tv.setTextSize(19);
                    // Padding scales with the activity's scale factor, so a scale of 2 gives 14
                    // pixels on each side.
                    int p = 7 * a.scale;
                    tv.setPadding(p, p, p, p);

                    // styles 2 and 4 get dark text
                    int color = a.accentColor;
                    // Accent styles 2 and 4 get dark grey text, all others light grey.
                    if (color == 2 || color == 4) {
                        tv.setTextColor(0xFF333333);
                    } else {
                        tv.setTextColor(0xFFCCCCCC);
                    }
                    switch(mode) {
                        case 1: {
                            // Red marks the rows past the non-developer cutoff: Rename and Delete
                            // for directories, and the directory selection, Rename and Delete for
                            // files.
                            if (position >= 2)
                                tv.setTextColor(Color.RED);
                            break;
                        }

                        default: {
                            if (position >= 4)
                                tv.setTextColor(Color.RED);
                            break;
                        }
                    }
                }
                // The label is set on every call so a recycled view shows the row's own text.
                tv.setText(((String[]) items)[position]);
                return tv;
            }

            default: {
                TextView tv;
                if (convertView != null) {
                    tv = (TextView) convertView;
                } else {
                    tv = new TextView(context);
                    tv.setTextSize(19);
                    tv.setPadding(12, 12, 12, 12);
                }

                // Colors and weight are set on every call because a recycled view may have last
                // shown the other style.
                int viewType = getItemViewType(position);
                switch(viewType) {
                    case 0: {
                        tv.setTextColor(0xFF333333);
                        tv.setBackgroundColor(Color.WHITE);
                        tv.setTypeface(null, Typeface.NORMAL);
                        break;
                    }

                    case 1: {
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundColor(0xFF777777);
                        tv.setTypeface(null, Typeface.BOLD);
                        break;
                    }

                    default: {
                        break;
                    }
                }

                String s = (String) ((ArrayList) items).get(position);
                if (s == null) {
                    // A null entry shows a placeholder such as "pos = 3" instead of failing on
                    // startsWith.
                    s = "pos = " + position;
                }
                // The leading dot only marks a header and is not shown: ".Tracks" is displayed as
                // "Tracks".
                if (s.startsWith(".")) {
                    tv.setText(s.substring(1, s.length()));
                } else {
                    tv.setText(s);
                }

                return tv;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        switch(mode) {
            case 2: {
                // Two view types let the list keep header and plain rows in separate recycle
                // pools.
                return 2;
            }

            default: {
                return super.getViewTypeCount();
            }
        }
    }
}
