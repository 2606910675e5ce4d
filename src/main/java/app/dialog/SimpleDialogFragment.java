package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Dialog fragment built in code: set title, message, content and buttons, then call showDialog.
 * THEMES is indexed by themeIndex, and index 0 yields no theme.
 */
public class SimpleDialogFragment
extends DialogFragment {
    public static final int THEMES[] = new int[]{0, android.R.style.Theme_Holo, android.R.style.Theme_Holo_Light,
            android.R.style.Theme_Material, android.R.style.Theme_Material_Light};
    /**
     * 0 means none set; buildLayout copies it into iconRes when a dialog has no icon of its own.
     */
    public static int defaultIconRes = 0;
    public static int defaultTheme = 2;
    public static int themeAnimations = 0;
    public Activity activity = null;
    public int animationRes = 0;
    public int backgroundColor = -1;
    public boolean cancelable = true;
    public boolean customLayout = false;
    public final int dividerColor = -5592321;
    public final int dividerHeight = 1;
    public DialogInterface.OnDismissListener dismissListener;
    public ShapeDrawable fillDrawable;
    public DialogInterface.OnClickListener firstButtonListener;
    public Button firstButton = null;
    public String firstButtonText = null;
    public int iconPadding = 0;
    public int iconRes = 0;
    public ImageButton iconButton = null;
    public final LayoutInflater inflater;
    public CharSequence message;
    public int messageTextSize = 18;
    public ListView listView;
    public View.OnClickListener titleClickListener;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnClickListener listener;
    public ImageButton titleIconButton = null;
    public DialogInterface.OnShowListener showListener;
    public ShapeDrawable strokeDrawable;
    public DialogInterface.OnClickListener thirdButtonListener;
    public String thirdButtonText = null;
    public final int themeIndex;
    public Button thirdButton = null;
    public String title = null;
    /**
     * Shown in smaller text below the title row, when set.
     */
    public String subtitle = null;
    public boolean cancelOnTouchOutside = true;
    public TextView titleView;
    public DialogInterface.OnClickListener secondButtonListener;
    public String secondButtonText = null;
    public Button secondButton = null;
    public String tag = "MyDialogFragment";
    public int textColor = -16746548;
    public int titleTextSize = 25;
    public int titleIconRes = 0;
    public int buttonCount = 0;
    public ContextThemeWrapper themedContext = null;
    public int buttonTextSize = 17;
    public final int checkBoxTextSize = 18;
    public DialogInterface.OnClickListener itemListener;
    public final int radioTextSize = 18;
    public final boolean scrollable = true;
    public LinearLayout contentView;

    /**
     * No-argument form for framework re-creation: themedContext and inflater stay null, so
     * onCreate dismisses the dialog at once.
     */
    public SimpleDialogFragment() {
        this.themeIndex = SimpleDialogFragment.defaultTheme;
        this.inflater = null;
    }

    public SimpleDialogFragment(Activity activity) {
        this(activity, null, SimpleDialogFragment.defaultTheme);
    }

    public SimpleDialogFragment(Activity activity, String title) {
        this(activity, title, SimpleDialogFragment.defaultTheme);
    }

    public SimpleDialogFragment(Activity activity, int n) {
        this(activity, null, n);
    }

    public SimpleDialogFragment(Activity activity, String title, int n) {
        this.activity = activity;
        this.title = title;
        this.themeIndex = n;
        // themeIndex must lie within 0 to 4 or this line throws ArrayIndexOutOfBoundsException.
        this.themedContext = new ContextThemeWrapper(this.activity, THEMES[this.themeIndex]);
        this.inflater = (LayoutInflater)this.themedContext.getSystemService("layout_inflater");
    }

    public final ListView createList(BaseAdapter baseAdapter, DialogInterface.OnClickListener onClickListener) {
        ListView view = new ListView(this.themedContext);
        view.setDivider(new ColorDrawable(this.dividerColor));
        view.setDividerHeight(this.dividerHeight);
        this.listView = view;
        view.setAdapter(baseAdapter);
        this.listView.setOnItemClickListener(new ListItemClickListener(this, onClickListener));
        // Goes straight into the content area only if a content view already exists; otherwise the
        // list becomes the wrapped content.
        this.addContentView(this.listView);
        return this.listView;
    }

    /**
     * The first view becomes the content; later views are appended below it inside the same
     * vertical layout.
     */
    public final void addContentView(View view) {
        if (this.contentView == null) {
            this.setContentView(view);
            return;
        }
        this.contentView.addView(view);
    }

    public final void hideKeyboard() {
        View view = this.getDialog().getCurrentFocus();
        if (view != null) {
            ((InputMethodManager)this.themedContext.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Order matters: title row, 1 dp divider, message, content, then buttons. It is called before
     * show, so fields set after it have no effect.
     */
    public final LinearLayout buildLayout() {
        LinearLayout linearLayout = new LinearLayout(this.themedContext);
        // Pixels per dp, e.g. 3 at 480 dpi, so the 48 multiplier gives a 144 px icon.
        int n2 = this.dp(1.0f);
        if (this.iconRes == 0) {
            this.iconRes = defaultIconRes;
        }
        // -1, set by showDialog, counts as no icon, because only positive ids are drawn.
        if (this.iconRes > 0) {
            this.iconButton = new ImageButton(this.themedContext);
            this.iconButton.setContentDescription("sTracks Logo");
            this.iconButton.setImageResource(this.iconRes);
            this.iconButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.iconButton.setBackgroundColor(0);
            this.iconButton.setPadding(this.iconPadding, this.iconPadding, this.iconPadding, this.iconPadding);
            this.iconButton.setOnClickListener(new DialogClickListener(this, 3));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -1);
            layoutParams.leftMargin = n2 * 2;
            layoutParams.topMargin = n2 * 2;
            layoutParams.height = n2 * 48;
            layoutParams.width = n2 * 48;
            linearLayout.addView(this.iconButton, layoutParams);
        }
        if (this.title != null) {
            this.titleView = new TextView(this.themedContext);
            this.titleView.setTextColor(this.textColor);
            this.titleView.setTextSize(this.titleTextSize);
            if (this.iconButton == null) {
                this.titleView.setPadding(n2 * 8, 0, n2 * 4, 0);
            } else {
                this.titleView.setPadding(n2 * 6, 0, n2 * 4, n2 * 3);
            }
            this.titleView.setGravity(16);
            this.titleView.setText(this.title);
            this.titleView.setOnTouchListener(new MultiTouchListener(0, this));
            if (this.titleClickListener != null) {
                this.titleView.setOnClickListener(this.titleClickListener);
            }
            // Weight 1 lets the title take whatever width the icons leave.
            linearLayout.addView(this.titleView, new LinearLayout.LayoutParams(-1, -1, 1.0f));
        }
        if (this.titleIconRes != 0) {
            this.titleIconButton = new ImageButton(this.themedContext);
            this.titleIconButton.setContentDescription("Title Button Image");
            this.titleIconButton.setImageResource(this.titleIconRes);
            this.titleIconButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.titleIconButton.setBackgroundColor(0);
            this.titleIconButton.setOnClickListener(new DialogClickListener(this, 4));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -1);
            layoutParams.topMargin = n2;
            // Negative margin pulls the title icon 8 dp past the row's right edge.
            layoutParams.rightMargin = n2 * -8;
            linearLayout.addView(this.titleIconButton, layoutParams);
        }
        LinearLayout rootLayout = new LinearLayout(this.themedContext);
        rootLayout.setOrientation(1);
        rootLayout.setBackgroundColor(this.backgroundColor);
        // The title row is added only when a title exists, so an icon alone is not shown.
        if (this.titleView != null) {
            rootLayout.addView(linearLayout);
            linearLayout.setMinimumHeight(n2 * 52);
        }
        if (this.subtitle != null) {
            TextView subtitleView = new TextView(this.themedContext);
            subtitleView.setTextColor(this.textColor);
            subtitleView.setTextSize(this.messageTextSize - 3);
            subtitleView.setPadding(n2 * 8, 0, n2 * 4, n2 * 3);
            subtitleView.setText(this.subtitle);
            rootLayout.addView(subtitleView);
        }
        View view = new View(this.themedContext);
        // Indexes 1 and 3 are the dark Holo and Material themes; they get a fixed grey divider and
        // white message text.
        if (this.themeIndex == 1 || this.themeIndex == 3) {
            view.setBackgroundColor(-8947849);
        } else {
            view.setBackgroundColor(this.textColor);
        }
        rootLayout.addView(view);
        view.getLayoutParams().height = (int)((float)n2 * 1.0f);
        if (this.message != null) {
            TextView textView = new TextView(this.themedContext);
            if (this.themeIndex == 1 || this.themeIndex == 3) {
                textView.setTextColor(-1);
            } else {
                textView.setTextColor(-16777216);
            }
            textView.setTextSize(this.messageTextSize);
            // Extra bottom padding only when the message is the last element.
            if (this.contentView == null && this.buttonCount == 0) {
                textView.setPadding(n2 * 8, n2 * 5, n2 * 8, n2 * 10);
            } else {
                textView.setPadding(n2 * 8, n2 * 5, n2 * 8, n2 * 4);
            }
            textView.setText(this.message);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.bottomMargin = 0;
            rootLayout.addView(textView, layoutParams);
        }
        if (this.contentView != null) {
            // Scrolling wraps only dialogs that have buttons and no list, because a ListView
            // scrolls by itself; weight 1 keeps the buttons on screen.
            if (this.scrollable && this.buttonCount > 0 && this.listView == null) {
                ScrollView scrollView = new ScrollView(this.themedContext);
                scrollView.addView(this.contentView);
                rootLayout.addView(scrollView);
                ((LinearLayout.LayoutParams)scrollView.getLayoutParams()).weight = 1.0f;
            } else {
                rootLayout.addView(this.contentView);
                ((LinearLayout.LayoutParams)this.contentView.getLayoutParams()).weight = 1.0f;
            }
        }
        if (this.buttonCount != 0) {
            LinearLayout.LayoutParams layoutParams;
            LinearLayout buttonLayout = new LinearLayout(this.themedContext);
            buttonLayout.setOrientation(0);
            if (this.firstButtonText != null) {
                this.firstButton = this.createButton(this.firstButtonText);
                this.firstButton.setOnClickListener(new DialogClickListener(this, 0));
                layoutParams = new LinearLayout.LayoutParams(-1, -2, 1.0f);
                // Negative margin of 1 px overlaps neighbouring stroke borders so they don't draw
                // twice.
                layoutParams.leftMargin = -1;
                buttonLayout.addView(this.firstButton, layoutParams);
            }
            if (this.secondButtonText != null) {
                this.secondButton = this.createButton(this.secondButtonText);
                this.secondButton.setOnClickListener(new DialogClickListener(this, 1));
                layoutParams = new LinearLayout.LayoutParams(-1, -2, 1.0f);
                layoutParams.leftMargin = -1;
                buttonLayout.addView(this.secondButton, layoutParams);
            }
            if (this.thirdButtonText != null) {
                this.thirdButton = this.createButton(this.thirdButtonText);
                this.thirdButton.setOnClickListener(new DialogClickListener(this, 2));
                layoutParams = new LinearLayout.LayoutParams(-1, -2, 1.0f);
                layoutParams.leftMargin = -1;
                buttonLayout.addView(this.thirdButton, layoutParams);
            }
            layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = 10;
            layoutParams.bottomMargin = 0;
            rootLayout.addView(buttonLayout, layoutParams);
        }
        // keep the content clear of the status and navigation bars
        if (this.customLayout && Build.VERSION.SDK_INT >= 35) {
            Resources resources = this.getResources();
            int statusId = resources.getIdentifier("status_bar_height", "dimen", "android");
            // A missing system dimen resolves to id 0, so no padding is added.
            int top = statusId > 0 ? resources.getDimensionPixelSize(statusId) : 0;
            int navigationId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            rootLayout.setPadding(0, top, 0, navigationId > 0 ? resources.getDimensionPixelSize(navigationId) : 0);
        }
        return rootLayout;
    }

    @Override
    public final void dismiss() {
        // Allows dismissal after onSaveInstanceState instead of throwing IllegalStateException.
        super.dismissAllowingStateLoss();
    }

    /**
     * Returns null when no content view is set, or when the id is not found.
     */
    public final CheckBox findCheckBox(int n) {
        CheckBox checkBox;
        if (this.contentView == null) {
            checkBox = null;
            return checkBox;
        }
        checkBox = (CheckBox)this.contentView.findViewById(n);
        if (checkBox != null) {
            this.styleCheckBox(checkBox);
        }
        return checkBox;
    }

    public final boolean isShowing2() {
        return this.getDialog() != null && this.getDialog().isShowing();
    }

    public final Button createButton(String string) {
        Button button = new Button(this.themedContext);
        button.setSingleLine(true);
        button.setText(string);
        button.setTextSize(this.buttonTextSize);
        // Stroke borders are applied only on Holo themes (indexes 1 and 2), since onCreate builds
        // strokeDrawable.
        if (this.themeIndex == 1 || this.themeIndex == 2) {
            button.setBackground(this.strokeDrawable);
        }
        button.setOnTouchListener(new DelayedAction(this));
        return button;
    }

    @Override
    public final Context getContext() {
        return this.themedContext;
    }

    public final CheckBox createCheckBox() {
        CheckBox checkBox = new CheckBox(this.themedContext);
        this.styleCheckBox(checkBox);
        checkBox.setTextSize(this.checkBoxTextSize);
        return checkBox;
    }

    public final EditText createEditText() {
        return new EditText(this.themedContext);
    }

    public final ProgressBar createProgressBar() {
        // This is a platform attribute id passed as the style, used for a horizontal bar.
        ProgressBar progressBar = new ProgressBar(this.themedContext, null, 16842872);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-5636096);
        gradientDrawable.setCornerRadius(this.dp(8.0f));
        // Gravity 3 (left) with HORIZONTAL clipping fills the bar from left to right as the level
        // rises.
        progressBar.setProgressDrawable(new ClipDrawable(gradientDrawable, 3, 1));
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(0);
        backgroundDrawable.setCornerRadius(this.dp(8.0f));
        backgroundDrawable.setStroke(1, -16777216);
        progressBar.setBackground(backgroundDrawable);
        return progressBar;
    }

    public final RadioButton createRadioButton() {
        RadioButton radioButton = new RadioButton(this.themedContext);
        radioButton.setTextSize(this.radioTextSize);
        radioButton.setPadding(this.dp(0.0f), this.dp(2.0f), this.dp(0.0f), this.dp(7.0f));
        this.styleRadioButton(radioButton);
        return radioButton;
    }

    public final TextView createTextView() {
        return new TextView(this.themedContext);
    }

    public final int dp(float f) {
        // Rounds to the nearest pixel: at 240 dpi, dp(8) = 1.5*8 + 0.5 = 12.
        return (int)((float)this.themedContext.getResources().getDisplayMetrics().densityDpi / 160.0f * f + 0.5);
    }

    public final void styleCheckBox(CheckBox checkBox) {
        if (this.themeIndex == 1 || this.themeIndex == 2) {
            checkBox.setButtonDrawable(this.themedContext.getResources().getIdentifier("btn_check", "drawable", "android"));
        }
    }

    public final void styleRadioButton(RadioButton radioButton) {
        if (this.themeIndex == 1 || this.themeIndex == 2) {
            radioButton.setButtonDrawable(this.themedContext.getResources().getIdentifier("btn_radio", "drawable", "android"));
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Window window = this.getDialog().getWindow();
        // 2 is SOFT_INPUT_STATE_HIDDEN, so the keyboard does not open when the dialog appears.
        window.setSoftInputMode(2);
        // An explicit animationRes wins; the shared themeAnimations applies only to custom
        // layouts.
        if (this.animationRes != 0) {
            window.getAttributes().windowAnimations = this.animationRes;
        } else if (this.customLayout && themeAnimations != 0) {
            window.getAttributes().windowAnimations = themeAnimations;
        }
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Null only after the no-argument constructor, which is the re-created instance; it is
        // dropped rather than shown unconfigured.
        if (this.themedContext == null) {
            this.dismiss();
            return;
        }
        // 1 is STYLE_NO_TITLE; buildLayout draws its own title row.
        this.setStyle(1, THEMES[this.themeIndex]);
        // Colours must be set here, before buildLayout reads them.
        if (this.themeIndex != 1 && this.themeIndex != 3) {
            this.backgroundColor = -1;
            this.textColor = -16746548;
        } else {
            this.backgroundColor = -13619152;
            this.textColor = -1;
        }
        this.strokeDrawable = new ShapeDrawable(new RectShape());
        if (this.themeIndex == 2) {
            this.strokeDrawable.getPaint().setColor(-9408400);
        } else {
            this.strokeDrawable.getPaint().setColor(-11184811);
        }
        this.strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        this.strokeDrawable.getPaint().setStrokeWidth(2.0f);
        this.fillDrawable = new ShapeDrawable(new RectShape());
        this.fillDrawable.getPaint().setColor(-16746548);
        this.fillDrawable.getPaint().setStyle(Paint.Style.FILL);
        // A time-based tag makes each onCreate a new tag, so showDialog's removal of an old
        // fragment matches only on the first show.
        this.tag = String.format("Diag-%d", System.currentTimeMillis());
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        if (this.themedContext == null) {
            this.themedContext = this.getActivity();
        }
        // Custom layouts are built in onCreateView; the AlertDialog path embeds buildLayout
        // directly.
        if (this.customLayout) {
            Dialog dialog = super.onCreateDialog(bundle);
            dialog.setOnShowListener(this.showListener);
            dialog.setCanceledOnTouchOutside(this.cancelOnTouchOutside);
            return dialog;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.themedContext);
        builder.setView(this.buildLayout());
        Dialog dialog = builder.create();
        dialog.setOnShowListener(this.showListener);
        dialog.setCanceledOnTouchOutside(this.cancelOnTouchOutside);
        // 2 is FLAG_DIM_BEHIND, so the screen behind stays undimmed.
        dialog.getWindow().clearFlags(2);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = -1;
        layoutParams.height = -2;
        // A transparent window lets rootLayout's own background and width fill the screen.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(17);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.activity == null) {
            this.activity = this.getActivity();
        }
        // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN for the host activity.
        this.activity.getWindow().setSoftInputMode(3);
        if (this.customLayout) {
            return this.buildLayout();
        }
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The keyboard is hidden while focus still exists, before the listener and super run.
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            View view = dialog.getCurrentFocus();
            if (view != null) {
                ((InputMethodManager)this.themedContext.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialogInterface);
        }
        super.onDismiss(dialogInterface);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Marks the bundle as non-empty, so a saved state is always written.
        bundle.putInt("SavedInstance", 1);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.getDialog();
    }

    public final ListView setItems(CharSequence[] arrcharSequence, DialogInterface.OnClickListener onClickListener) {
        ContextThemeWrapper context = this.themedContext;
        // Throws ClassCastException unless this instance is a DialogBuilder.
        DialogBuilder dialog = (DialogBuilder)this;
        return this.createList(new ItemAdapter(dialog, context, arrcharSequence), onClickListener);
    }

    public final void setFirstButton(String string, DialogInterface.OnClickListener onClickListener) {
        this.firstButtonText = string;
        this.firstButtonListener = onClickListener;
        // buttonCount counts calls, so setting the same button twice counts it twice; it only
        // needs to be non-zero.
        ++this.buttonCount;
    }

    public final void setSecondButton(String string, DialogInterface.OnClickListener onClickListener) {
        this.secondButtonText = string;
        this.secondButtonListener = onClickListener;
        ++this.buttonCount;
    }

    /**
     * The confirming button is the second one, right of the first.
     */
    public final void setPositiveButton(String string, DialogInterface.OnClickListener onClickListener) {
        this.setSecondButton(string, onClickListener);
    }

    public final void setNegativeButton(String string, DialogInterface.OnClickListener onClickListener) {
        this.setFirstButton(string, onClickListener);
    }

    public final void setThirdButton(String string, DialogInterface.OnClickListener onClickListener) {
        this.thirdButtonText = string;
        this.thirdButtonListener = onClickListener;
        ++this.buttonCount;
    }

    public final View inflateView(int n) {
        // The layout is inflated with a null parent, so root layout params in the XML are dropped.
        View view = this.inflater.inflate(n, null);
        this.setContentView(view);
        return view;
    }

    /**
     * Replaces any earlier content; views added before this call are lost.
     */
    public final void setContentView(View view) {
        LinearLayout layout = new LinearLayout(this.themedContext);
        layout.setOrientation(1);
        layout.addView(view);
        this.contentView = layout;
    }

    public final void setContentPadding(int n, int n2, int n3, int n4) {
        if (this.contentView != null) {
            this.contentView.setPadding(this.dp(n), this.dp(n2), this.dp(n3), this.dp(n4));
        }
    }

    /**
     * Returns null if the activity is finishing. Otherwise it is usually null as well, because the
     * commit runs asynchronously and no dialog exists yet.
     */
    public final Dialog showDialog(boolean bl) {
        if (this.activity.isFinishing()) {
            return null;
        }
        this.customLayout = bl;
        this.setCancelable(this.cancelable);
        // Default dialogs get iconRes -1 when no icon was set, which stops defaultIconRes from
        // being applied.
        if (!bl && this.iconRes == 0) {
            this.iconRes = -1;
        }
        FragmentManager fragmentManager = this.activity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(this.tag);
        // An earlier fragment with the same tag is replaced rather than stacked.
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.add(this, this.tag);
        fragmentTransaction.commitAllowingStateLoss();
        return this.getDialog();
    }

    public void showAsDialog() {
        this.showDialog(false);
    }

    public final Dialog show(boolean bl) {
        return this.showDialog(bl);
    }
}
