/*
 * Builds the main tracking screen in code and keeps its views in step with the recording state.
 * createLayout makes the fixed frame: a title row, a frame holding the splash panel and a dimming
 * overlay, a track row, a status line and a hidden second screen. readLayout loads the page flags,
 * field ids and colours from preferences, and setupViews turns the enabled page kinds into
 * pageKinds and pageViews and hands them to the pager. Each data cell gets its text from
 * fieldValue, which fills the shared fieldText array; refreshCell then copies that array into a
 * DataView. updateDisplay refreshes only the page under the pager's current item and re-posts
 * itself to the main thread when called from another thread. createCharts must run before
 * setupViews, because buildPage attaches the chart views, and attachControls needs the pager to
 * exist.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.handlers.ClickListener;
import app.handlers.LayoutLongClickListener;
import app.handlers.LayoutScrollListener;
import app.handlers.LayoutUpdater;
import app.handlers.LongClickListener;
import app.handlers.MapControlListener;
import app.handlers.MenuClickListener;
import app.handlers.TouchListener;
import app.handlers.TrackMenuHandler;
import app.handlers.ViewPagerAdapter;

import com.cyratia.share.chart.ChartView;
import com.cyratia.share.chart.LineChartView;
import com.cyratia.widgets.DataView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The main screen, built in code: a title row with the menu and config buttons, the pager with the
 * data pages (DataView cells whose contents fieldIds chooses), the map page and the chart pages,
 * the track row with the start/stop button and the status line, the splash (progress) panel and the
 * second screen. It keeps the shown values in step with the state (updateDisplay, updateState).
 */
public abstract class sTracksLayout extends sTracksAccount {

  // page kinds, in the order of views/viewEnabled; kind 3 is the map
  public static final String[] VIEW_NAMES = {"Data 1", "Data 2", "Data 3", "Map", "Altitude", "Speed", "Heart Rate"};
  /**
   * Which page kinds are enabled when no preference is stored, indexed like VIEW_NAMES, so by
   * default Data 3 and Heart Rate are off.
   */
  public static final boolean[] VIEW_DEFAULTS = {true, true, false, true, true, true, false};
  /**
   * Page kinds below this value are data pages; buildPage, refreshCell, updateDisplay and
   * applyChoice all compare a kind against it.
   */
  public static final int DATA_PAGES = 3;
  /**
   * buildDataPage fills CELLS / 2 rows of two cells each, so this must stay even for every slot of
   * cells to get a view.
   */
  public static final int CELLS = 8;  // data fields per data page, two in a row
  /**
   * Field ids for each data page, one row per page and CELLS ids per row, as understood by the
   * switch in fieldValue (for example 2 is track time, 1 distance); readLayout uses them when
   * nothing is stored, and applyChoice and resetPages copy them back.
   */
  public static final int[][] DEFAULT_FIELDS = {
      {2, 1, 6, 7, 9, 10, 22, 36},
      {5, 16, 37, 8, 12, 11, 30, 33},
      {27, 18, 19, 20, 21, 28, 29, 17}};
  // page colours (background of the data cells) offered by the colour picker; [i][1] is the colour
  public static final int[][] PAGE_COLORS = {{0, 0xFF000000}, {0, 0xFF102040}, {0, 0xFF203010}, {0, 0xFF402010},
      {0, 0xFF303030}, {0, 0xFF400030}};

  // the special field (id 43) shows one of these values
  public static final String[] SPECIAL_NAMES = {"Torque", "Sea Level Pressure", "Pitch", "Max Pitch", "Secondary Ascent",
      "Race Distance", "Challenge Distance"};

  /**
   * Page kind (index into VIEW_NAMES) of each shown page in pager order; it stays empty until
   * flagsToPages runs, which pageType, updateDisplay and updatePage guard against.
   */
  public int[] pageKinds = new int[0];
  /**
   * Data views by page kind and cell index, filled by buildDataPage; a page that was never built
   * leaves null entries, which refreshCell skips.
   */
  public final DataView[][] cells = new DataView[DATA_PAGES][CELLS];
  public LinearLayout mapButtons;
  public Button startButton, menuButton, configButton, lapButton;
  public TextView titleText, statusLine, trackTimeText, hintText;
  /**
   * Index into SPECIAL_NAMES, chosen through selectSpecialField; specialValue maps 0 to 5 to their
   * values and any other value to the challenge distance.
   */
  public int specialField = 0;
  public int choiceKind = 0;  // which list dialog the activity's item listener answers
  /**
   * trackPointCount at the start of the current lap (resetLapStats); fieldValue divides the lap
   * sums by the points since then to get the lap averages.
   */
  public int lapStartPoint = 0;
  /**
   * Set by setAnimSpeed; a positive value keeps the track overlay centred on the position.
   */
  public float animationSpeed = 1.5f;
  /**
   * While true, updateDisplay does not redraw the map; pauseMapUpdates sets it and onLongPress
   * clears it.
   */
  public boolean mapUpdatesPaused = false;
  /**
   * Shared output buffer for fieldValue: [0] label, [1] value, [2] unit. It is reused for every
   * cell, so refreshCell reads it right after filling it.
   */
  public final String[] fieldText = new String[3];

  // ******************** building the screen ********************

  /** Builds the frame of the main screen: the panels the splash animation hides and shows, and the page container. */
  public final void createLayout() {
    // Size of one density-independent pixel in pixels; all sizes below are multiples of it, such
    // as the 200 by 230 dp splash ring.
    final int dp = dpToPx(1);
    final LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(0xFF000000);
    // The same root layout serves as both rootView and mainView.
    rootView = root;
    mainView = root;

    // title row: menu, title, config, fold
    final LinearLayout top = new LinearLayout(this);
    top.setOrientation(LinearLayout.HORIZONTAL);
    top.setGravity(Gravity.CENTER_VERTICAL);
    top.setBackgroundColor(0xFF202020);
    menuButton = smallButton("Menu", 0xFF3050A0);
    // A fixed resource id lets the menu button be looked up by that id.
    menuButton.setId(R.id.main_menu_anchor);
    top.addView(menuButton);
    titleText = new TextView(this);
    titleText.setText("sTracks");
    titleText.setTextColor(Color.WHITE);
    titleText.setTextSize(20);
    titleText.setPadding(10 * dp, 0, 10 * dp, 0);
    titleText.setSingleLine(true);
    titleText.setEllipsize(TextUtils.TruncateAt.END);
    // Zero width with weight 1 lets the title take all the width left between the buttons; a long
    // track name is cut off with an ellipsis.
    top.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    configButton = smallButton("Config", 0xFF606060);
    top.addView(configButton);
    final ImageView fold = new ImageView(this);
    fold.setImageResource(R.drawable.unfold_less);
    fold.setPadding(6 * dp, 6 * dp, 6 * dp, 6 * dp);
    top.addView(fold, new LinearLayout.LayoutParams(40 * dp, 40 * dp));
    // The fold image acts as a button; attachControls hooks it up, and toggleFold hides or shows
    // the track row and the status line.
    foldButton = fold;
    topPanel = top;
    // The title row serves as both topPanel and menuPanel; applyTheme recolours it through
    // topPanel.
    menuPanel = top;
    root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    // pages, with the splash panel and the touch overlay above them
    final FrameLayout main = new FrameLayout(this);
    mainPanel = main;
    // Zero height with weight 1 makes the page frame take all the vertical space the fixed rows
    // leave.
    root.addView(main, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    final LinearLayout progress = new LinearLayout(this);
    progress.setOrientation(LinearLayout.VERTICAL);
    progress.setGravity(Gravity.CENTER);
    progress.setBackgroundColor(0xFF000000);
    // A FrameLayout stacks the ring image and the logo on top of each other, both filling the
    // ring's 200 by 230 dp box.
    final FrameLayout ring = new FrameLayout(this);
    final ImageView ringImage = new ImageView(this);
    ringImage.setImageResource(R.drawable.progress_ring);
    ring.addView(ringImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    final ImageView logo = new ImageView(this);
    logo.setImageResource(R.drawable.stracks_logo);
    ring.addView(logo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    progress.addView(ring, new LinearLayout.LayoutParams(200 * dp, 230 * dp));
    progressRing = ringImage;
    progressLogo = logo;
    final ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
    progress.addView(bar, new LinearLayout.LayoutParams(200 * dp, 10 * dp));
    progressBar = bar;
    final TextView label = new TextView(this);
    label.setText("sTracks");
    label.setTextColor(0xFFC0C0C0);
    label.setTextSize(22);
    label.setGravity(Gravity.CENTER);
    progress.addView(label);
    progressLabel = label;
    // the splash is the loading panel that a track load (TrackUpdater) hides when it is done
    progressPanel = loadingProgress = progress;
    // The progress panel goes into the frame first and the overlay after it, so the overlay draws
    // above the splash and the pages.
    main.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Starts hidden and half-transparent; turnScreenOff makes it opaque and visible to darken the
    // screen until a touch.
    final View overlay = new View(this);
    overlay.setBackgroundColor(0x40000000);
    overlay.setVisibility(View.GONE);
    main.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    overlayView = overlay;

    // track row: start/stop, lap, track time
    final LinearLayout track = new LinearLayout(this);
    track.setOrientation(LinearLayout.HORIZONTAL);
    track.setGravity(Gravity.CENTER_VERTICAL);
    track.setBackgroundColor(0xFF202020);
    startButton = smallButton("Start", 0xFF008020);
    track.addView(startButton);
    lapButton = smallButton("Lap", 0xFF806000);
    track.addView(lapButton);
    trackTimeText = new TextView(this);
    trackTimeText.setTextColor(Color.WHITE);
    trackTimeText.setTextSize(20);
    trackTimeText.setGravity(Gravity.END);
    trackTimeText.setPadding(0, 0, 10 * dp, 0);
    track.addView(trackTimeText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    trackPanel = track;
    bottomPanel = track;
    // statusView is the track time text; updateState shows it only while a track is active or a
    // track file exists.
    statusView = trackTimeText;
    root.addView(track, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    // status line: GPS and sensors, hints
    statusLine = new TextView(this);
    statusLine.setTextColor(0xFFB0B0B0);
    statusLine.setTextSize(15);
    statusLine.setPadding(10 * dp, 2 * dp, 10 * dp, 2 * dp);
    statusLine.setSingleLine(true);
    statusLine.setEllipsize(TextUtils.TruncateAt.END);
    statusPanel = statusLine;
    root.addView(statusLine);

    // second screen: big logo between two bars, shown from the main menu (item 9)
    final LinearLayout second = new LinearLayout(this);
    second.setOrientation(LinearLayout.VERTICAL);
    second.setGravity(Gravity.CENTER_HORIZONTAL);
    second.setVisibility(View.GONE);
    // The second screen starts GONE and, like the page frame, takes weight 1; its two bars and its
    // middle get click listeners in attachControls.
    secondTopPanel = coloredBar(0xFF3050A0, "sTracks");
    second.addView(secondTopPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    final LinearLayout secondMiddle = new LinearLayout(this);
    secondMiddle.setGravity(Gravity.CENTER);
    final ImageView secondLogo = new ImageView(this);
    secondLogo.setImageResource(R.drawable.stracks_logo);
    secondMiddle.addView(secondLogo, new LinearLayout.LayoutParams(100 * dp, 100 * dp));
    secondImage = secondLogo;
    secondLayout = secondMiddle;
    second.addView(secondMiddle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    secondBottomPanel = coloredBar(0xFF3050A0, "");
    second.addView(secondBottomPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    secondPanel = second;
    root.addView(second, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

    // The inset is applied after setContentView, once root is the activity's content view.
    setContentView(root);
    applyStatusBarInset(root);
  }

  /**
   * Makes a white-text button in the given colour, not forced to upper case, 44 dp high with 3 dp
   * margins. The map page later lowers the height to 34 dp through getLayoutParams, which works
   * only because the params are set here.
   */
  private Button smallButton(final String text, final int color) {
    final Button b = new Button(this);
    b.setText(text);
    b.setTextColor(Color.WHITE);
    b.setBackgroundColor(color);
    b.setAllCaps(false);
    final int dp = dpToPx(1);
    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 44 * dp);
    lp.setMargins(3 * dp, 3 * dp, 3 * dp, 3 * dp);
    b.setLayoutParams(lp);
    return b;
  }

  /**
   * A centred, white-text bar at least 40 dp tall, used for the top and bottom of the second
   * screen.
   */
  private TextView coloredBar(final int color, final String text) {
    final TextView t = new TextView(this);
    t.setBackgroundColor(color);
    t.setTextColor(Color.WHITE);
    t.setTextSize(20);
    t.setGravity(Gravity.CENTER);
    t.setText(text);
    t.setMinHeight(dpToPx(40));
    return t;
  }

  /** Reads the page and field layout from the preferences; missing values take the defaults. */
  public final void readLayout() {
    // All layout values live in one private preferences file, the same one saveFieldLayout writes,
    // under the keys view_enabledN, field_P_C and page_colorN.
    final SharedPreferences p = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
    // A clone, so later edits of views cannot change VIEW_NAMES.
    views = VIEW_NAMES.clone();
    viewEnabled = new boolean[VIEW_NAMES.length];
    for (int i = 0; i < VIEW_NAMES.length; i++) viewEnabled[i] = p.getBoolean("view_enabled" + i, VIEW_DEFAULTS[i]);
    fieldIds = new int[DATA_PAGES][CELLS];
    for (int i = 0; i < DATA_PAGES; i++)
      for (int j = 0; j < CELLS; j++) fieldIds[i][j] = p.getInt("field_" + i + "_" + j, DEFAULT_FIELDS[i][j]);
    presetColors = PAGE_COLORS;
    viewColors = new int[VIEW_NAMES.length];
    // Every page colour defaults to PAGE_COLORS[0][1], opaque black.
    for (int i = 0; i < VIEW_NAMES.length; i++) viewColors[i] = p.getInt("page_color" + i, PAGE_COLORS[0][1]);
    specialField = p.getInt("special_field", 0);
    // With no stored zoom, mapZoom keeps whatever value it already had.
    mapZoom = p.getInt("map_zoom", mapZoom);
    mapOrientation = p.getInt("map_orientation", 0);
    // Each load of the layout unlocks the display.
    displayLocked = false;
  }

  /**
   * Background colour per page kind, indexed like VIEW_NAMES; empty until readLayout runs.
   */
  public int[] viewColors = new int[0];

  /**
   * Writes exactly the keys readLayout reads, looping over the current array lengths; apply
   * commits the edit without waiting for the disk write.
   */
  @Override
  public final void saveFieldLayout() {
    final SharedPreferences.Editor ed = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE).edit();
    for (int i = 0; i < viewEnabled.length; i++) ed.putBoolean("view_enabled" + i, viewEnabled[i]);
    for (int i = 0; i < fieldIds.length; i++)
      for (int j = 0; j < fieldIds[i].length; j++) ed.putInt("field_" + i + "_" + j, fieldIds[i][j]);
    for (int i = 0; i < viewColors.length; i++) ed.putInt("page_color" + i, viewColors[i]);
    ed.putInt("special_field", specialField);
    ed.putInt("map_zoom", mapZoom);
    ed.putInt("map_orientation", mapOrientation);
    ed.apply();
  }

  /**
   * (Re)builds the pager from the enabled views: pageTitles, pageViews, pageColors and pageEnabled
   * describe the shown pages in order.
   */
  @Override
  public final void setupViews() {
    // The kind of the page shown before the rebuild is read before flagsToPages replaces
    // pageKinds, because pageType uses the old array.
    final int shown = pageType(currentPage);
    // Plain assignment: pageEnabled and viewEnabled are the same array, so a change through either
    // shows in both.
    pageEnabled = viewEnabled;
    flagsToPages();
    // Without a pager, only the page arrays are rebuilt.
    if (pager == null) return;
    final ViewPagerAdapter adapter = new ViewPagerAdapter(this, pageViews);
    pager.setAdapter(adapter);
    pager.setOffscreenPageLimit(1);
    final int n = pageCount();
    // the page shown before stays shown while it is enabled
    currentPage = 0;
    // If the old kind is still enabled, currentPage becomes its new index; for example, with kinds
    // {0, 1, 3, 4, 5} and the map shown before, currentPage is 2. Otherwise it stays 0.
    for (int i = 0; i < n; i++) if (pageKinds[i] == shown) currentPage = i;
    // a pager of more than two pages starts in the middle of its positions, so it can be swiped round both ways
    pager.setCurrentItem((n > 2 ? 50 * n : 0) + currentPage, false);
  }

  /**
   * Collects the enabled kinds in VIEW_NAMES order and builds a fresh view for each, filling all
   * four page arrays at the same indices.
   */
  private void flagsToPages() {
    final ArrayList<Integer> kinds = new ArrayList<>();
    for (int i = 0; i < viewEnabled.length; i++) if (viewEnabled[i]) kinds.add(i);
    // With no page enabled, Data 1 is shown, so the pager is never empty.
    if (kinds.isEmpty()) kinds.add(0);
    final int n = kinds.size();
    pageKinds = new int[n];
    pageTitles = new String[n];
    pageViews = new View[n];
    // Each entry holds the page's chosen colour and the default black.
    pageColors = new int[n][2];
    for (int i = 0; i < n; i++) {
      pageKinds[i] = kinds.get(i);
      pageTitles[i] = views[pageKinds[i]];
      pageColors[i][0] = viewColors[pageKinds[i]];
      pageColors[i][1] = PAGE_COLORS[0][1];
      // buildPage moves the shared map and chart views into the new pages, so pages from an
      // earlier build lose them.
      pageViews[i] = buildPage(pageKinds[i]);
    }
  }

  /** Number of shown pages. */
  public final int pageCount() {
    return pageTitles.length;
  }

  /** Index of the shown page at a pager position. */
  public final int pageAt(final int position) {
    // Maps any pager position, negative ones included, to a page index: with n = 5, position 252
    // gives 2 and position -1 gives ((-1 % 5) + 5) % 5 = 4. With no pages it gives 0.
    final int n = pageCount();
    return n == 0 ? 0 : ((position % n) + n) % n;
  }

  /** Kind of the page at a pager position (3 is the map). */
  @Override
  public final int pageType(final int position) {
    // Gives kind 0 before any pages exist.
    return pageKinds.length == 0 ? 0 : pageKinds[pageAt(position)];
  }

  /**
   * Kinds 0 to 2 are data pages and 3 is the map; kind 4 gets the altitude chart, 5 the speed
   * chart, and any other kind the heart rate chart.
   */
  private View buildPage(final int kind) {
    if (kind < DATA_PAGES) return buildDataPage(kind);
    if (kind == 3) return buildMapPage();
    final ChartView chart = kind == 4 ? altitudeChart : kind == 5 ? speedChart : heartRateChart;
    final LinearLayout page = new LinearLayout(this);
    page.setOrientation(LinearLayout.VERTICAL);
    page.setBackgroundColor(viewColors[kind]);
    final TextView title = new TextView(this);
    title.setText(views[kind]);
    title.setTextColor(0xFFC0C0C0);
    title.setTextSize(17);
    title.setGravity(Gravity.CENTER);
    page.addView(title);
    // A view can have only one parent, and adding it while it still has one throws
    // IllegalStateException, so the shared chart is first taken out of its old page.
    detach(chart);
    page.addView(chart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    // The heart rate page also holds the cadence chart below it; weight 1 on both splits the
    // height in half.
    if (kind == 6) {
      detach(cadenceChart);
      page.addView(cadenceChart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }
    // Long press code 2 marks chart pages; data page titles use 0 and the status line uses 1.
    page.setOnLongClickListener(new LayoutLongClickListener((sTracksActivity)this, 2));
    return page;
  }

  /**
   * Removes a view from its parent, if it has one, so it can be added somewhere else.
   */
  private static void detach(final View v) {
    if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
  }

  private View buildDataPage(final int kind) {
    final int dp = dpToPx(1);
    final LinearLayout page = new LinearLayout(this);
    page.setOrientation(LinearLayout.VERTICAL);
    page.setBackgroundColor(viewColors[kind]);
    // CELLS / 2 rows, each with weight 1, share the page height evenly; inside a row the two cells
    // with weight 1 take half the width each.
    for (int r = 0; r < CELLS / 2; r++) {
      final LinearLayout row = new LinearLayout(this);
      row.setOrientation(LinearLayout.HORIZONTAL);
      for (int c = 0; c < 2; c++) {
        final DataView cell = new DataView(this, null);
        cell.setBackgroundColor(0xFF181818);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(dp, dp, dp, dp);
        // One TrackMenuHandler per cell handles click, long click and touch, knowing the page kind
        // (row) and the cell index (column); for example, r = 2, c = 1 gives column 5.
        final TrackMenuHandler h = new TrackMenuHandler();
        h.root = this;
        h.row = kind;
        h.column = 2 * r + c;
        h.anchor = cell;
        cell.setOnClickListener(h);
        cell.setOnLongClickListener(h);
        cell.setOnTouchListener(h);
        row.addView(cell, lp);
        // Stored so refreshCell can reach the cell; a rebuild replaces the entry with the new
        // view.
        cells[kind][2 * r + c] = cell;
      }
      page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }
    final TextView title = new TextView(this);
    title.setText(views[kind]);
    title.setTextColor(0xFF909090);
    title.setGravity(Gravity.CENTER);
    title.setOnLongClickListener(new LayoutLongClickListener((sTracksActivity)this, 0));
    page.addView(title);
    // Filled at once, so the page shows values before the next updateDisplay.
    refreshDataPage(kind);
    return page;
  }

  private View buildMapPage() {
    final int dp = dpToPx(1);
    final FrameLayout page = new FrameLayout(this);
    // The one map view is reused: it is taken out of any earlier map page first.
    detach(mapView);
    page.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    final sTracksActivity a = (sTracksActivity) this;
    // topLabel, logoView and bottomLabel are created again on every build, so these fields always
    // point at the newest map page.
    topLabel = new TextView(this);
    topLabel.setTextColor(Color.BLACK);
    topLabel.setTextSize(15);
    topLabel.setPadding(6 * dp, 2 * dp, 6 * dp, 2 * dp);
    topLabel.setOnClickListener(new MapControlListener(a, 3));
    page.addView(topLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    final LinearLayout bottom = new LinearLayout(this);
    bottom.setGravity(Gravity.CENTER_VERTICAL);
    logoView = new ImageView(this);
    logoView.setVisibility(View.GONE);
    logoView.setOnClickListener(new MapControlListener(a, 2));
    bottom.addView(logoView, new LinearLayout.LayoutParams(60 * dp, 20 * dp));
    bottomLabel = new TextView(this);
    bottomLabel.setTextColor(Color.BLACK);
    bottomLabel.setTextSize(12);
    bottomLabel.setOnClickListener(new MapControlListener(a, 1));
    bottom.addView(bottomLabel);
    page.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    // button column at the right edge: action codes of MapControlListener
    final LinearLayout buttons = new LinearLayout(this);
    buttons.setOrientation(LinearLayout.VERTICAL);
    final String[] labels = {"+", "-", "Home", "View", "Maps", "Radar", "Find", "Zoom", "Field"};
    // Codes are paired with the labels by index; the button with code 21 ("Maps") is kept as
    // anchorView.
    final int[] actions = {23, 22, 17, 20, 21, 16, 18, 0, 14};
    for (int i = 0; i < labels.length; i++) {
      final Button b = smallButton(labels[i], 0xC0303030);
      b.setTextSize(13);
      b.getLayoutParams().height = 34 * dp;
      b.setOnClickListener(new MapControlListener(a, actions[i]));
      buttons.addView(b);
      if (actions[i] == 21) anchorView = b;
    }
    // in edit mode these three step the selected map setting and commit it
    final LinearLayout picker = new LinearLayout(this);
    final String[] pl = {"<", "OK", ">"};
    // Codes 13, 14 and 15 go to the "<", "OK" and ">" buttons.
    final int[] pa = {13, 14, 15};
    for (int i = 0; i < 3; i++) {
      final Button b = smallButton(pl[i], 0xC0303030);
      b.getLayoutParams().height = 34 * dp;
      b.setOnClickListener(new MapControlListener(a, pa[i]));
      picker.addView(b);
    }
    buttons.addView(picker);
    mapButtons = buttons;
    // The button column sits at the right edge, centred vertically over the map.
    page.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    return page;
  }

  // ******************** values ********************

  /** Fills label, value and unit of a field id into fieldText; false for an unknown id. */
  public final boolean fieldValue(final int id, final String[] out) {
    // unitSystem 1 selects imperial. The factors convert metric values: 10000 m of trackDistance
    // gives 10000 / 1000 * 0.621371192 = 6.21 mi, or 10.00 km in metric.
    final boolean imperial = unitSystem == 1;
    final double km = imperial ? 0.621371192 : 1.0;   // km to mi
    final double m = imperial ? 3.280839895 : 1.0;    // m to ft
    final String dist = imperial ? "mi" : "km", alt = imperial ? "ft" : "m", spd = imperial ? "mph" : "km/h";
    // Lap values are differences from the totals stored at the lap start.
    final long lapTime = trackTime - lapStartTime;
    final double lapDist = trackDistance - lapStartDistance;
    final int lapPoints = trackPointCount - lapStartPoint;
    // The label comes from fieldNames when the id is in range, otherwise it is empty; the unit is
    // cleared on each call, so cases that set no unit leave it empty.
    out[0] = id >= 0 && fieldNames != null && id < fieldNames.length ? fieldNames[id] : "";
    out[2] = "";
    String v;
    switch (id) {
      case 0: v = ""; break;
      case 1: v = format("%.2f", trackDistance / 1000 * km); out[2] = dist; break;
      case 2: v = formatDurationHms(trackTime); break;
      case 3: v = formatDurationHms(pauseTime); break;
      case 4: v = formatDurationHms(breakTime); break;
      case 5: v = formatDurationHms(trackActive ? currentTime - trackBeginTime : 0); break;
      // Multiplying by 3.6 turns metres per second into km/h: 5 m/s gives 18.0 km/h, or 11.2 mph.
      case 6: v = format("%.1f", speed * 3.6 * km); out[2] = spd; break;
      case 7: v = format("%.1f", speedAvg * 3.6 * km); out[2] = spd; break;
      case 8: v = format("%.1f", speedMax * 3.6 * km); out[2] = spd; break;
      // An altitude of -9999.0 is shown as "---".
      case 9: v = getAltitude() == -9999.0 ? "---" : format("%.0f", getAltitude() * m); out[2] = alt; break;
      case 10: v = format("%.0f", getClimb() * m); out[2] = alt; break;
      // altitudeSource picks the descent slot: 2 uses slot 2, 1 uses slot 0, and any other value
      // uses slot 1.
      case 11: v = format("%.0f", altitudeStats.descent[altitudeSource == 2 ? 2 : altitudeSource == 1 ? 0 : 1] * m); out[2] = alt; break;
      case 12: v = format("%d", getGradient()); out[2] = "%"; break;
      case 13: v = format("%d", gradientMin); out[2] = "%"; break;
      case 14: v = format("%d", gradientMax); out[2] = "%"; break;
      case 15: v = format("%d", lapCount); break;
      case 16: v = formatDurationHms(lapTime); break;
      case 17: v = format("%d", trackPointCount); break;
      case 18: v = format("%d/%d", satellitesInFix, satelliteCount); break;
      case 19: v = currentLocation == null ? "---" : format("%.0f", currentLocation.getAccuracy() * m); out[2] = alt; break;
      case 20: v = format("%d", batteryLevel()); out[2] = "%"; break;
      // A temperature of -100 or below is shown as "---"; in imperial units 20 C becomes 20 * 1.8
      // + 32 = 68.0 F.
      case 21: v = temperature <= -100 ? "---" : format("%.1f", imperial ? temperature * 1.8 + 32 : temperature); out[2] = imperial ? "F" : "C"; break;
      case 22: v = format("%d", heartRate); out[2] = "bpm"; break;
      case 23: v = format("%d", heartRateAvg); out[2] = "bpm"; break;
      case 24: v = format("%d", heartRateMax); out[2] = "bpm"; break;
      // Integer percent of the user's maximum: heartRate 150 with userHrateMax 190 gives 100 * 150
      // / 190 = 78; without a maximum it shows 0.
      case 25: v = format("%d", userHrateMax > 0 ? 100 * heartRate / userHrateMax : 0); out[2] = "%"; break;
      case 26: v = format("%.1f", wheelSpeed * 3.6 * km); out[2] = spd; break;
      case 27: v = currentLocation == null || homeLocation == null ? "---" : format("%.2f", currentLocation.distanceTo(homeLocation) / 1000 * km); out[2] = dist; break;
      case 28: v = format("%.1f", pressure); out[2] = "hPa"; break;
      case 29: v = format("%.0f", energy); out[2] = "kJ"; break;
      case 30: v = format("%d", power); out[2] = "W"; break;
      case 31: v = format("%.0f", powerAvg); out[2] = "W"; break;
      case 32: v = format("%d", maxPower); out[2] = "W"; break;
      case 33: v = format("%.0f", cadence); out[2] = "rpm"; break;
      case 34: v = format("%.0f", cadenceAvg); out[2] = "rpm"; break;
      case 35: v = format("%.0f", cadenceMax); out[2] = "rpm"; break;
      case 36: v = new SimpleDateFormat("HH:mm").format(new Date()); break;
      case 37: v = format("%.2f", lapDist / 1000 * km); out[2] = dist; break;
      case 38: v = format("%.0f", (getClimb() - lapStartClimb) * m); out[2] = alt; break;
      // Example: 5000 m in a lap time of 1,800,000 gives 3600 * 5000 / 1800000 = 10.0 km/h; a zero
      // lap time shows 0.
      case 39: v = format("%.1f", lapTime > 0 ? 3600.0 * lapDist / lapTime * km : 0); out[2] = spd; break;
      // Lap averages divide the growth of each running sum by the points since the lap start; with
      // no points yet they show 0.
      case 40: v = format("%d", lapPoints > 0 ? (heartRateSum - lapHeartRateSum) / lapPoints : 0); out[2] = "bpm"; break;
      case 41: v = format("%.0f", lapPoints > 0 ? (powerSum - lapPowerSum) / lapPoints : 0); out[2] = "W"; break;
      case 42: v = format("%.0f", lapPoints > 0 ? (cadenceSum - lapCadenceSum) / lapPoints : 0); out[2] = "rpm"; break;
      // The special field replaces its label with the name of the chosen value.
      case 43: out[0] = SPECIAL_NAMES[specialField]; v = specialValue(); break;
      case 44: v = format("%d", heartRateZone()); break;
      case 45: v = format("%.2f", wheelDistance / 1000 * km); out[2] = dist; break;
      case 46: v = format("%.0f", hrr); break;
      case 47: v = format("%.1f", rmssd); out[2] = "ms"; break;
      case 48: v = format("%.2f", lnRmssd); break;
      case 49: v = format("%.0f", rmssdScore); break;
      case 50: v = format("%.1f", sdnn); out[2] = "ms"; break;
      case 51: v = format("%.1f", pnn50); out[2] = "%"; break;
      case 52: v = format("%d", artefacts); break;
      case 53: v = format("%d", hrvt); out[2] = "bpm"; break;
      case 54: v = format("%.2f", courseDistance / 1000 * km); out[2] = dist; break;
      case 55: v = format("%.2f", courseDistanceLeft / 1000 * km); out[2] = dist; break;
      case 56: v = format("%.0f", courseAscentLeft * m); out[2] = alt; break;
      case 57: v = courseClosestDistance == -9999.0 ? "---" : format("%.0f", courseClosestDistance * m); out[2] = alt; break;
      case 58: v = format("%.2f", courseLength / 1000 * km); out[2] = dist; break;
      case 59: v = format("%.0f", courseAscent * m); out[2] = alt; break;
      // coursePauseTime is multiplied by 1000 before formatting.
      case 60: v = formatDurationHms(coursePauseTime * 1000L); break;
      default:
        // Ids 61 to 74 map to developer values 0 to 13; any other unknown id returns false, and
        // out[1] is left as it was.
        if (id < 61 || id > 74) return false;
        v = developerValue(id - 61);
    }
    out[1] = v;
    return true;
  }

  /**
   * Picks the value named by SPECIAL_NAMES[specialField]; both distances are divided by 1000 and
   * shown with two decimals.
   */
  private String specialValue() {
    switch (specialField) {
      case 0: return format("%.1f", torque);
      case 1: return format("%.1f", pressureSeaLevel);
      case 2: return format("%.1f", pitch);
      case 3: return format("%.1f", maxPitch);
      case 4: return format("%.0f", secondaryClimb);
      case 5: return format("%.2f", raceDist / 1000);
      default: return format("%.2f", challengeDist / 1000);
    }
  }

  /**
   * Fourteen raw values in index order, each shown with one decimal; for example, id 61 shows
   * locationCount and id 74 shows simulatedSpeed.
   */
  private String developerValue(final int i) {
    final double[] raw = {locationCount, gpsDistance, distClimbFall[0], distClimbFall[1], distClimbFall[2], currentElevation,
        raceTime, altitudeValues[0], altitudeValues[1], altitudeValues[2], calibration, lastTimerTime / 1000, indoorMode,
        simulatedSpeed};
    return format("%.1f", raw[i]);
  }

  /** Heart rate zone 1 to 5 by percent of the maximum heart rate: below 60, 70, 80, 90 percent, or above. */
  public final int heartRateZone() {
    // Gives 0 when the heart rate or the maximum is unknown. Example: 150 of 190 is 78 percent,
    // which falls in zone 3.
    if (heartRate <= 0 || userHrateMax <= 0) return 0;
    final int pct = 100 * heartRate / userHrateMax;
    return pct < 60 ? 1 : pct < 70 ? 2 : pct < 80 ? 3 : pct < 90 ? 4 : 5;
  }

  private int batteryLevel() {
    // Registering a null receiver returns the current sticky battery intent without registering
    // anything.
    final Intent b = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (b == null) return 0;
    final int scale = b.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    // Level as a percent of scale: level 45 with scale 100 gives 45; a scale of 0 or below gives
    // 0.
    return scale > 0 ? 100 * b.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / scale : 0;
  }

  private void refreshDataPage(final int kind) {
    for (int j = 0; j < CELLS; j++) refreshCell(kind, j);
  }

  @Override
  public final void refreshCell(final int row, final int column) {
    // Only data pages have cells.
    if (row < 0 || row >= DATA_PAGES) return;
    final DataView cell = cells[row][column];
    if (cell == null) return;
    // An unknown field id falls back to id 0, which shows an empty value.
    if (!fieldValue(fieldIds[row][column], fieldText)) fieldValue(0, fieldText);
    cell.topText = fieldText[0];
    cell.mainText = fieldText[1];
    // times are laid out around the centre; other values end left of their unit
    cell.centered = fieldText[1].indexOf(':') != -1;
    // An empty unit is passed as null.
    cell.bottomText = fieldText[2].equals("") ? null : fieldText[2];
    // A different background marks the cells while edit mode is on.
    cell.setBackgroundColor(editMode ? 0xFF303048 : 0xFF181818);
    // The cell texts are set directly, so the cell must be redrawn to show them.
    cell.invalidate();
  }

  @Override
  public final void refreshFields() {
    for (int i = 0; i < DATA_PAGES; i++) refreshDataPage(i);
  }

  /** Shows the values of the visible page and the track row. */
  @Override
  public final void updateDisplay() {
    // Does nothing while state is 0; off the main thread it re-posts itself and returns.
    if (state == 0 || offMainThread(this::updateDisplay)) return;
    trackTimeText.setText(trackActive ? formatDurationHms(trackTime) + "   " + format("%.2f km", trackDistance / 1000) : "");
    statusLine.setText(statusText());
    if (pageKinds.length == 0) return;
    // Only the page under the pager's current item is refreshed, found through pageType on the
    // pager position.
    final int kind = pageType(pager.getCurrentItem());
    if (kind < DATA_PAGES) refreshDataPage(kind);
    else if (kind == 3) {
      if (!mapUpdatesPaused) mapView.postInvalidate();
    } else {
      altitudeChart.invalidate();
      speedChart.invalidate();
      heartRateChart.invalidate();
      cadenceChart.invalidate();
    }
  }

  @Override
  public final void updateDisplay(final boolean full) {
    // A full update refreshes the cells of every data page, hidden ones included, before the
    // normal update.
    if (full && state != 0) refreshFields();
    updateDisplay();
  }

  /** A track file is replayed in a worker thread (StatusViewHolder): its view updates go to the main thread. */
  private boolean offMainThread(final Runnable update) {
    // On the main thread it returns false and the caller goes on. Otherwise it posts the same
    // update through handler, and when that runs on the main thread this check passes.
    if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) return false;
    handler.post(update);
    return true;
  }

  private String statusText() {
    final StringBuilder sb = new StringBuilder();
    // The status line reads GPS, satellites in fix / visible, then heart rate, power and track
    // name when present, for example "GPS 7/12   HR 140".
    sb.append(gpsAvailable || currentLocation != null ? "GPS " : "GPS -- ");
    sb.append(satellitesInFix).append('/').append(satelliteCount);
    if (heartRate > 0) sb.append("   HR ").append(heartRate);
    if (power > 0) sb.append("   PWR ").append(power);
    if (!trackName.equals("")) sb.append("   ").append(trackName);
    return sb.toString();
  }

  /** Brings the buttons and flags in line with the recording state. */
  @Override
  public final void updateState() {
    if (offMainThread(this::updateState)) return;
    // currentTrack follows trackWriter on each state update.
    currentTrack = trackWriter;
    // a recording goes on in the background only with location access
    stateConfirmed = checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    // Before createLayout the buttons do not exist, so only the flags are set.
    if (startButton == null) return;
    // Three states: running shows Stop, active but not running shows Resume, otherwise Start.
    startButton.setText(trackRunning ? "Stop" : trackActive ? "Resume" : "Start");
    startButton.setBackgroundColor(trackRunning ? 0xFFA00000 : 0xFF008020);
    lapButton.setEnabled(trackRunning);
    statusView.setVisibility(trackActive || trackFile.exists() ? View.VISIBLE : View.GONE);
    titleText.setText(trackActive ? trackName : "sTracks");
    // The screen is kept on only while a recording is running.
    if (trackRunning) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  public final void updateStatus() {
    if (statusLine != null) statusLine.setText(statusText());
  }

  @Override
  public final void refreshStatus() {
    updateStatus();
    if (mapView != null) mapView.updateInfoText();
  }

  @Override
  public final void updatePage() {
    updatePage(currentPage);
  }

  /** Rebuilds a shown page, e.g. after the pager changed its height. */
  @Override
  public final void updatePage(final int page) {
    // page is an index into the shown pages, not a pager position; out-of-range values are
    // ignored.
    if (page < 0 || page >= pageKinds.length) return;
    final int kind = pageKinds[page];
    if (kind < DATA_PAGES) refreshDataPage(kind);
    else if (kind == 3) mapView.postInvalidate();
    else pageViews[page].invalidate();
  }

  @Override
  public final void updateViews() {
    refreshFields();
    updateState();
    updateDisplay();
  }

  @Override
  public final void refreshViews() {
    refreshViews(true);
  }

  /** Redraws the page contents; a full refresh also rebuilds the pager from the enabled views. */
  @Override
  public final void refreshViews(final boolean full) {
    // A full refresh rebuilds the pager first, so the updates below reach the new pages.
    if (full) setupViews();
    updateViews();
  }

  @Override
  public final void refreshView() {
    updateDisplay(true);
  }

  @Override
  public final void refreshTrack() {
    if (trackOverlay != null) trackOverlay.refresh();
    if (mapView != null) mapView.postInvalidate();
    updateDisplay();
  }

  @Override
  public final void updateTrackView() {
    // The redraw flag is set before the map is invalidated, so the next draw rebuilds the track.
    if (trackOverlay != null) {
      trackOverlay.redrawNeeded = true;
      mapView.postInvalidate();
    }
  }

  @Override
  public final void updateTrackStats() {
    updateState();
    updateDisplay(true);
  }

  @Override
  public final void resetLapStats() {
    // Later lap averages are counted from this point index.
    lapStartPoint = trackPointCount;
  }

  /** Resets the fields of a shown data page to the default fields. */
  @Override
  public final void applyChoice(final int page) {
    // Ignores indexes that are out of range or not data pages; the defaults are cloned so later
    // edits cannot change DEFAULT_FIELDS.
    if (page < 0 || page >= pageKinds.length || pageKinds[page] >= DATA_PAGES) return;
    fieldIds[pageKinds[page]] = DEFAULT_FIELDS[pageKinds[page]].clone();
    saveFieldLayout();
    refreshFields();
  }

  /** Resets the pages: default views, fields and colours. */
  @Override
  public final void resetPages() {
    // Clones keep VIEW_DEFAULTS and DEFAULT_FIELDS unchanged by later edits; the new settings are
    // saved, then the pager is rebuilt.
    viewEnabled = VIEW_DEFAULTS.clone();
    for (int i = 0; i < DATA_PAGES; i++) fieldIds[i] = DEFAULT_FIELDS[i].clone();
    for (int i = 0; i < viewColors.length; i++) viewColors[i] = PAGE_COLORS[0][1];
    saveFieldLayout();
    setupViews();
  }

  // ******************** editing ********************

  /** The special field (id 43) shows one of several further values; this picks which. */
  @Override
  public final void selectSpecialField() {
    final DialogBuilder db = new DialogBuilder(this, fieldNames[43]);
    // choiceKind is set before the dialog opens, so the activity's item listener (this cast to
    // OnClickListener) reads the picked index as a special field choice.
    choiceKind = 1;
    db.setItems(SPECIAL_NAMES, (android.content.DialogInterface.OnClickListener) this);
    db.showDialog(false);
  }

  /** Double tap on a data cell (10): ends edit mode, or offers to lock the display. */
  @Override
  public final void performAction(final int action) {
    // Only action 10 is handled; other codes are ignored.
    if (action != 10) return;
    vibrate();
    if (editMode) {
      editMode = false;
      refreshFields();
      // Hint 6 tells the user that a double tap ended edit mode.
      showHint(6);
      return;
    }
    // Title and message are German when the language is "Deutsch", otherwise English.
    final DialogBuilder db = new DialogBuilder(this, language.equals("Deutsch") ? "Anzeige sperren ?" : "Lock display ?");
    db.message = HINTS[8][language.equals("Deutsch") ? 1 : 0];
    // OK runs DialogActionListener action 4; Cancel has no listener and only closes the dialog.
    db.setSecondButton(okLabel, new app.handlers.DialogActionListener(this, 4));
    db.setFirstButton(cancelLabel, null);
    db.showDialog(false);
  }

  @Override
  public final void handleLongPress() {
    // A long press counts as interaction; while the display is locked it also shows the locked
    // hint.
    lastInteractionTime = System.currentTimeMillis();
    if (displayLocked) showHint(1);
  }

  /**
   * Each hint is a pair of English and German text; showHint picks the column by language.
   */
  public static final String[][] HINTS = {
      {"Long press a field to choose its value.", "Feld lange dr\u00fccken, um den Wert zu w\u00e4hlen."},
      {"Display locked.", "Anzeige gesperrt."},
      {"Edit mode on: long press the page title to reset its fields.", "Bearbeiten an: Seitentitel lange dr\u00fccken setzt die Felder zur\u00fcck."},
      {"Switch on edit mode (Config) to reset the fields.", "Bearbeiten (Config) einschalten, um die Felder zur\u00fcckzusetzen."},
      {"Switch on edit mode (Config) for the help page.", "Bearbeiten (Config) einschalten f\u00fcr die Hilfe."},
      {"Switch on edit mode (Config) to change the page colour.", "Bearbeiten (Config) einschalten, um die Farbe zu \u00e4ndern."},
      {"Double tap: edit mode off.", "Doppeltipp: Bearbeiten aus."},
      {"Edit mode off.", "Bearbeiten aus."},
      {"A long press on Config unlocks it.", "Config lange dr\u00fccken entsperrt sie."}};

  public final void showHint(final int hint) {
    final int lang = language.equals("Deutsch") ? 1 : 0;
    // An index past the end falls back to hint 0.
    showNotice(HINTS[hint < HINTS.length ? hint : 0][lang], false);
  }

  // ******************** display ********************

  @Override
  public final void applyBrightness() {
    final WindowManager.LayoutParams lp = getWindow().getAttributes();
    // 0 leaves the brightness to the system
    lp.screenBrightness = displayBrightness <= 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : displayBrightness / 100f;
    getWindow().setAttributes(lp);
  }

  /** The display style colours the panels: 1 and 3 are dark, 2 and 4 light. */
  @Override
  public final void applyTheme() {
    // Styles 1 and 3 are dark, any other style light.
    final boolean dark = menuStyle == 1 || menuStyle == 3;
    final int bar = dark ? 0xFF202020 : 0xFFD0D0D0;
    final int text = dark ? Color.WHITE : Color.BLACK;
    // Before createLayout there are no panels to colour.
    if (topPanel == null) return;
    topPanel.setBackgroundColor(bar);
    trackPanel.setBackgroundColor(bar);
    titleText.setTextColor(text);
    trackTimeText.setTextColor(text);
    statusLine.setBackgroundColor(bar);
    statusLine.setTextColor(dark ? 0xFFB0B0B0 : 0xFF404040);
  }

  /** Applies a display style by name (Holo/Material, Light/Dark). */
  @Override
  public final void applyTheme(final String theme) {
    final boolean light = theme.contains("Light");
    // Example: "Material Light" gives style 4 and "Holo Dark" gives style 1.
    menuStyle = theme.startsWith("Material") ? (light ? 4 : 3) : (light ? 2 : 1);
    applyTheme();
  }

  /** Turns the display dark until the next touch. */
  public final void turnScreenOff(final String reason) {
    writeLog("turn screen off: " + reason);
    // Counts as interaction, so the timer starts from now.
    lastInteractionTime = currentTime;
    overlayView.setVisibility(View.VISIBLE);
    // The overlay turns opaque black; its touch listener handles the touch that brings the screen
    // back.
    overlayView.setBackgroundColor(0xFF000000);
    overlayView.setOnTouchListener(new TouchListener((sTracksActivity) this, 0));
  }

  /** Writes a note into the track file and optionally shows it. */
  public final void addTrackNote(final String note, final boolean show) {
    // Written to the track file, with an "N " prefix, only while a track writer exists; the log
    // always gets the note.
    if (trackWriter != null) trackWriter.writeLine("N " + note);
    writeLog("note: " + note);
    if (show) showNotice(note, false);
  }

  public final void showError(final String title, final String message) {
    showMessage(title, message, 0);
  }

  // ******************** map ********************

  /** Applies the map settings to the map view (source, zoom, overlay). */
  @Override
  public final void setMapMode(final int mode) {
    mapMode = mode;
    if (mapView == null) return;
    // Source first, then mapName is read from the view and the zoom is applied.
    mapView.setMapSource(mapTileSource);
    mapName = mapView.mapName;
    mapView.setZoomAndRefresh(mapZoom);
    // The overlay and the map view are linked both ways.
    trackOverlay.mapView = mapView;
    mapView.overlay = trackOverlay;
  }

  @Override
  public final void refreshOverlays() {
    if (trackOverlay == null) return;
    // Copies the map display settings into the overlay, then redraws it.
    trackOverlay.showLabels = mapShowWaypoints;
    trackOverlay.showGrid = mapSrtm3Points;
    trackOverlay.showExtraPoints = mapCalibrationPoints;
    trackOverlay.trackColor = mapTrackColor;
    trackOverlay.refresh();
  }

  public final void setMapType(final String type) {
    mapTileSource = type;
    setMapMode(mapMode);
  }

  /** The "Default" entry of the map type menu: the map settings dialog. */
  public final void showMapOptions() {
    showMapDialog();
  }

  /** 0 fixed (north up), 1 navigation (direction of travel up), 2 compass (heading up). */
  public final void setViewMode(final int mode) {
    viewIndex = mode;
    mapOrientation = mode;
    trackOverlay.showCompass = mode == 2;
    // Fixed mode resets the map rotation to north up.
    if (mode == 0) mapView.setRotation(0);
    // mapOrientation is one of the saved layout values, so it is stored at once.
    saveFieldLayout();
  }

  /** Info mode -1 to 2: what the map's top label shows (nothing, map, position, course). */
  public final void updateInfo() {
    // A negative infoMode hides the top label; infoMode 1 without a location leaves its old text.
    if (infoMode < 0) {
      topLabel.setVisibility(View.GONE);
      return;
    }
    topLabel.setVisibility(View.VISIBLE);
    if (infoMode == 0) mapView.updateInfoText();
    else if (infoMode == 1 && currentLocation != null)
      topLabel.setText(format("%.5f / %.5f", currentLocation.getLatitude(), currentLocation.getLongitude()));
    else if (infoMode == 2)
      topLabel.setText(format("Course %.2f / %.2f km", courseDistance / 1000, courseLength / 1000));
  }

  /** 0 stops following the position, a positive speed follows it again. */
  public final void setAnimSpeed(final float speed) {
    animationSpeed = speed;
    // A positive speed turns on auto-centring and centres at once; 0 only stops it.
    trackOverlay.autoCenter = speed > 0;
    if (speed > 0) trackOverlay.centerOn(currentLocation);
  }

  public final void setAnimSpeed(final int speed) {
    setAnimSpeed((float) speed);
  }

  /** Gives a seek bar in a small dialog some room at its ends. */
  public final void addOverlay(final View view, final int padding) {
    // The left and right padding grow by the given amount on top of what is there, while top and
    // bottom are replaced by it.
    view.setPadding(view.getPaddingLeft() + padding, padding, view.getPaddingRight() + padding, padding);
  }

  public final void pauseMapUpdates() {
    mapUpdatesPaused = true;
  }

  /** Long press on the map: resumes following the position and centres on it. */
  public final void onLongPress() {
    // Clearing both flags lets map updates and following resume; the centring itself runs later,
    // posted as RunnableTask 3.
    mapUpdatesPaused = false;
    trackOverlay.panned = false;
    vibrate();
    handler.post(new app.handlers.RunnableTask(this, 3));
    showNotice("Center", false);
  }

  public static final String[] PICKER_NAMES = {"Track Width", "Course Width", "Point Width"};

  /** Outside edit mode the picker buttons select a map line width to edit: 0 track, 1 course, 2 point. */
  public final void showPicker(final int n) {
    // Copies the current widths into selectedValues, so edits change only those copies until
    // commit stores them.
    selectedIndex = n;
    selectedValues[0] = mapTrackWidth;
    selectedValues[1] = mapCourseWidth;
    selectedValues[2] = mapPointWidth;
    editMode = true;
    refreshField(n);
  }

  /** Shows and applies the edited value of a map line width. */
  public final void refreshField(final int n) {
    // Only indexes 0 to 2 name a width.
    if (n > 2) return;
    topLabel.setVisibility(View.VISIBLE);
    topLabel.setText(PICKER_NAMES[n] + ":  " + selectedValues[n]);
    // All three overlay widths are set to half their edited values, for example a width of 6 gives
    // 3.0f.
    trackOverlay.lineWidth = 0.5f * selectedValues[0];
    trackOverlay.auxLineWidth = 0.5f * selectedValues[1];
    trackOverlay.markerRadius = 0.5f * selectedValues[2];
    trackOverlay.redrawNeeded = true;
    mapView.postInvalidate();
  }

  public final void commit() {
    // The edited widths become the saved settings; saveConfig(true) stores them and hint 7 reports
    // that edit mode is off.
    mapTrackWidth = selectedValues[0];
    mapCourseWidth = selectedValues[1];
    mapPointWidth = selectedValues[2];
    editMode = false;
    topLabel.setText("");
    saveConfig(true);
    showHint(7);
  }

  // ******************** charts ********************

  public final void createCharts() {
    // The altitude chart gets four series and each other chart two, one colour per series.
    altitudeChart = newChart(0xFF0000C0, 0xFF00A000, 0xFFA00000, 0xFF808080);
    speedChart = newChart(0xFF00A0FF, 0xFFFFA000);
    heartRateChart = newChart(0xFFFF4040, 0xFFFFA0A0);
    cadenceChart = newChart(0xFF40C040, 0xFFA0FFA0);
  }

  private ChartView newChart(final int... colors) {
    final ChartView c = new LineChartView(this, null);
    // Each series gets a 3 dp line width.
    for (final int color : colors) c.addSeries(3.0f * dpToPx(1), color, 0);
    c.setBackgroundColor(0xFF000000);
    c.autoLabels = true;
    return c;
  }

  public final void toggleFold() {
    // folded is true when the panels are visible now and are about to be hidden.
    final boolean folded = trackPanel.getVisibility() == View.VISIBLE;
    trackPanel.setVisibility(folded ? View.GONE : View.VISIBLE);
    statusPanel.setVisibility(folded ? View.GONE : View.VISIBLE);
    // The layout update is posted so it runs after the visibility change: code 2 after folding, 3
    // after unfolding.
    handler.post(new LayoutUpdater(this, folded ? 2 : 3));
  }

  /** Attaches the screen's listeners (the splash has finished). */
  public final void attachControls() {
    // Needs createLayout done and the pager set, since both are used here; the cast requires this
    // object to be an sTracksActivity.
    final sTracksActivity a = (sTracksActivity) this;
    menuButton.setOnClickListener(a);
    lapButton.setOnClickListener(a);
    configButton.setOnClickListener(new ClickListener(a, 0));
    // Long presses on Config and on the title go to LongClickListener codes 0 and 1.
    configButton.setOnLongClickListener(new LongClickListener(0, this));
    titleText.setOnLongClickListener(new LongClickListener(1, this));
    titleText.setOnClickListener(new MenuClickListener(a, 1));
    startButton.setOnClickListener(new MapControlListener(a, 19));
    startButton.setOnLongClickListener(a);
    trackTimeText.setOnClickListener(new ClickListener(a, 1));
    foldButton.setOnClickListener(a);
    pager.addOnPageChangeListener(new LayoutScrollListener(this));
    statusLine.setOnLongClickListener(new LayoutLongClickListener(a, 1));
    secondTopPanel.setOnClickListener(new MenuClickListener(a, 0));
    secondBottomPanel.setOnClickListener(new MenuClickListener(a, 2));
    secondLayout.setOnClickListener(a);
    // Touches on the overlay go to TouchListener code 0, the same code turnScreenOff uses; pager
    // touches use code 1.
    overlayView.setOnTouchListener(new TouchListener(a, 0));
    pager.setOnTouchListener(new TouchListener(a, 1));
  }
}
