/*
 * Shows one waypoint on a tile map, set up entirely from the launching intent's extras: language,
 * waypoint name and position, home position, tile server host, zoom, and the folders for map tiles
 * and elevation data. onCreate reads those extras, builds a MapLayer and a MapOverlay that point
 * at each other, adds the map to the layout, and hooks the buttons to WayPointButtonListener
 * instances. It then centers the map on the waypoint. When an elevation file path is given, it
 * also creates an Srtm3Loader with downloading switched off and starts a BackgroundTask. The
 * listeners, the map, the overlay, the loader and the task each receive this activity as a
 * constructor argument.
 */
package com.cyratia.activity;

import app.dialog.SimpleDialogFragment;
import app.dialog.ToastBuilder;
import app.handlers.MapLayer;
import app.handlers.Srtm3Loader;
import app.map.TileMapView;
import app.tracks.MapOverlay;
import app.tracks.ToastRunnable;
import app.tracks.WayPointButtonListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.AppHelper;

import com.cyratia.stracks.R;
import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.share.compat.Activity;

import java.io.File;

public class WayPointMapActivity extends Activity {

	public static final int DEFAULT_MODE = 0;
	
	// current instance and Handler
	
	public WayPointMapActivity activity = this;
	
	/**
	 * Created while the activity object is constructed, so it posts to the main thread's looper;
	 * showMessage uses it so toasts can be requested from any thread.
	 */
	public final Handler uiHandler = new Handler();

	// global variables
	
	public String language="English", cancelLabel="Cancel", applyLabel="Apply", searchLabel="Search", addressLabel="Address";
	public String cityLabel="City", streetLabel="Street";
	
	/**
	 * Replaced in onCreate by the "waypoint_xserver_host" extra whenever extras exist, and becomes
	 * null if that extra is missing.
	 */
	public String serverName = "xserver.example";
	public final int serverPort = 9668;
	
	/**
	 * Required: when there are no extras or no maps path extra, onCreate shows a message and calls
	 * finish.
	 */
	public String mapsPath;
	public File mapsDir;
	
	// waypoint data
	  
	public String waypointName = "", title;
	public boolean isNewWaypoint = false;
	public boolean developerMode=false;
	
	/**
	 * mapLocation is always set by onCreate, falling back to the map's default center;
	 * homeLocation stays null unless the extras give a non-zero home latitude or longitude.
	 */
	public Location mapLocation, homeLocation;

  // user data
  
	public String userName = "";

	// activity elements
  
	public TextView titleView;
	public ImageButton buttonMyLocation, buttonSearch, buttonHome;
	public TextView firstTextView, secondTextView;
	public ImageView markerImageView;
	
	// map variables
	
	public MapLayer mapView;
	public MapOverlay waypointOverlay;
  
	public Display display;
	/**
	 * Pixel width of the default display, used to size the overlay's minSpan; for example, 1080
	 * pixels gives a minSpan of 18.
	 */
	public int screenWidth;

  // SRTM3 elevation data
  
  public String srtm3Path;
  public String srtm3Url;
  /**
   * Stays null without the SRTM3 path extra; then srtmTask also stays null and onCreate starts no
   * background task.
   */
  public File srtm3File = null;
  public Srtm3Loader srtmTask = null;

  // create bitmap with custom color
  
	public final Bitmap tintBitmap(int bitmapId, int red, int green, int blue, float alpha){
		
		// Builds a same-sized ARGB_8888 copy of the resource in which every pixel takes the given
		// solid color and keeps only its shape through the alpha channel.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
		Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		Paint tintPaint = new Paint();
		// Zero weights drop the source color, so each output channel equals its constant offset;
		// output alpha is source alpha times the factor, capped at 255. With a factor of 2.5,
		// alpha 100 becomes 250 and alpha 120 is capped at 255.
		float matrixValues[] = {
				0,0,0,0,red,
				0,0,0,0,green,
				0,0,0,0,blue,
				0,0,0,alpha,0
		};
		tintPaint.setColorFilter(new android.graphics.ColorMatrixColorFilter(new android.graphics.ColorMatrix(matrixValues)));
		canvas.drawBitmap(bitmap, 0, 0, tintPaint);

		return mask;
	}

	// setup image buttons
	
	public final void setupButtons(){
		// Needs mapView to exist already, because the icon tint depends on whether a satellite map
		// is shown.
		int red, green, blue;
		if (mapView.isSatelliteMap()){
			red = 255; green = 255; blue = 128; // bright yellow
		} else {
			red = 96; green = 96; blue = 96; // dark grey
		}

    ImageButton button;
    // These two buttons from the shared layout are hidden on this screen.
    button = (ImageButton) findViewById(R.id.button_europe);
    button.setVisibility(View.GONE);
    button = (ImageButton) findViewById(R.id.button_germany);
    button.setVisibility(View.GONE);
    
    button = (ImageButton) findViewById(R.id.button_myloc);
    // The location icon uses a stronger alpha factor than the other icons, which makes its
    // half-transparent parts more opaque.
    button.setImageBitmap(tintBitmap(R.drawable.icon_myloc, red, green, blue, 2.5f));
		// Each listener gets this activity and an index; the indexes 0 to 5 are used here, and
		// onCreate uses 6 and 7 for the cancel and apply buttons.
		button.setOnClickListener(new WayPointButtonListener(this, 0));
		buttonMyLocation = button;
		
		buttonSearch = (ImageButton) findViewById(R.id.button_search);
		buttonSearch.setImageBitmap(tintBitmap(R.drawable.icon_search, red, green, blue, 1.0f));
		buttonSearch.setOnClickListener(new WayPointButtonListener(this, 1));
		
		buttonHome = (ImageButton) findViewById(R.id.button_home);
		buttonHome.setImageBitmap(tintBitmap(R.drawable.icon_home, red, green, blue, 1.0f));
		buttonHome.setOnClickListener(new WayPointButtonListener(this, 2));
		
		button = (ImageButton) findViewById(R.id.button_plus);
		button.setOnClickListener(new WayPointButtonListener(this, 3));
		button = (ImageButton) findViewById(R.id.button_minus);
		button.setOnClickListener(new WayPointButtonListener(this, 4));
		button = (ImageButton) findViewById(R.id.button_mode);
		button.setOnClickListener(new WayPointButtonListener(this, 5));
	}

	// show message on the ui thread
	
	public final void showMessage(String msg){
	  // The toast is only built here; the posted runnable shows it on the handler's thread.
	  ToastBuilder toast = new ToastBuilder(this, msg);
	  uiHandler.post(new ToastRunnable(toast, 2));
	}


	// on create activity

  @Override
	public final void onCreate(Bundle savedInstanceState){
		// Any extras that are absent keep the field defaults and the local defaults declared
		// below.
		super.onCreate(savedInstanceState);

		AppHelper.versionCode(this);
		setContentView(R.layout.waypoint_map);

		// The status bar inset is applied only from this API level upward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			applyStatusBarInset(findViewById(R.id.main_back_layout));
		}

		activity = this;
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		android.graphics.Point screenSize = new android.graphics.Point();
		display.getSize(screenSize);
		screenWidth = screenSize.x;

		SimpleDialogFragment.defaultTheme = 2;
		
	  // get activity parameters
		
		Intent intent = getIntent();

    // set SRTM3 URL
    
    if (intent.hasExtra("waypoint_srtm3_url")){
      // Read directly from the intent, so it is set even when the other extras are absent.
      srtm3Url = intent.getStringExtra("waypoint_srtm3_url");
    }

		Bundle extras = intent.getExtras();
		// The zoom of 12 survives only when there are no extras; with extras, a missing
		// "waypoint_zoom" key reads as 0.
		double latitude  = 0, longitude = 0, altitude = 0;
		double homeLat = 0, homeLon = 0, homeAlt = 0;
		int zoom = 12;
		
		if (extras != null){
		  
		  // get developer mode switch
			
			developerMode = extras.getBoolean("waypoint_developer_mode", false);
			
			// language setting

			language = extras.getString("waypoint_language", language);
			
			// waypoint data
			
			waypointName = extras.getString("waypoint_name");
			isNewWaypoint = extras.getBoolean("waypoint_new");
			latitude  = extras.getDouble("waypoint_latitude", 0);
			longitude = extras.getDouble("waypoint_longitude", 0);
			altitude  = extras.getDouble("waypoint_altitude", 0);
			
			// home position
			
			homeLat = extras.getDouble("waypoint_home_latitude", 0);
			homeLon = extras.getDouble("waypoint_home_longitude", 0);
			homeAlt = extras.getDouble("waypoint_home_altitude", 0);

      // xServer data
      
      serverName = extras.getString("waypoint_xserver_host");
			userName = extras.getString("waypoint_user");
			extras.getString("waypoint_password"); // password is not used

			// map data
			
			zoom = extras.getInt("waypoint_zoom");
			srtm3Path = extras.getString("waypoint_srtm3_path"); // SRTM3 data
			if (srtm3Path != null){
			  srtm3File = new File(srtm3Path);
			}
			
			// maps data
			
			mapsPath = extras.getString("waypoint_maps_path");
			if (mapsPath != null){
			  mapsDir = new File(mapsPath);
			}
		}

		if (mapsPath == null){
      showMessage("Maps Folder undefined");
      finish();
		}
		
		// home location object
		
		homeLocation = null;
		// A home position of exactly 0,0 is treated as "no home", so homeLocation stays null.
		if (homeLat != 0 || homeLon != 0){
		  homeLocation = new Location("gps");
		  homeLocation.setLatitude(homeLat);
		  homeLocation.setLongitude(homeLon);
		  homeLocation.setAltitude(homeAlt);
		}
		
		// language data
		
    if (language.equals("Deutsch")){
      cancelLabel = "Abbrechen"; 
      applyLabel = "Übernehmen"; 
      searchLabel = "Suchen";
      addressLabel = "Adresse"; 
      cityLabel = "Stadt"; 
      streetLabel = "Straße"; 
    }
		
    // get buttons
    
    Button okCancel = (Button) findViewById(R.id.button_cancel);
		okCancel.setText(cancelLabel);
		okCancel.setOnClickListener(new WayPointButtonListener(this, 6));
		Button okApply = (Button) findViewById(R.id.button_apply);
		okApply.setText(applyLabel);
		okApply.setOnClickListener(new WayPointButtonListener(this, 7));
		
		// Without extras there is no caller to report back to, so cancel and apply are hidden.
		if (extras == null){
		  okCancel.setVisibility(Button.GONE);
		  okApply.setVisibility(Button.GONE);
		}

		// get title string 
		
		if (isNewWaypoint){
		  title = "Waypoint";
		} else {
			// Any name starting with "Home", such as "Home 2", is titled just "Home"; the same
			// test suppresses the pin further down.
			if (waypointName.startsWith("Home")){
			  title = "Home";
			} else {
			  title = waypointName;
			}
		}
		
		// get memory data

    Runtime.getRuntime().maxMemory();
    
		// build title view
		
		titleView = (TextView) findViewById(R.id.waypoint_titlebar);
		// The three colors run top to bottom as a vertical gradient behind the title text.
		int[] colors = new int[] { 0xFF5070A8, 0xFF003050, 0xFF204080 };
		GradientDrawable gDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        titleView.setBackground(gDraw);
		titleView.setText(title);

    // build map view
  
		firstTextView = (TextView) findViewById(R.id.text_view_line1);
		secondTextView = (TextView) findViewById(R.id.text_view_line2);		
		markerImageView = (ImageView) findViewById(R.id.image_view_marker);

		String defaultMapName;
		if (developerMode){
			defaultMapName = "GMap Road";
		} else {
			defaultMapName = "OSM Road";
		}
		
    // Developer mode switches the initial tile source; the map is created with the maps folder
    // taken from the extras.
    mapView = new MapLayer(this, this, defaultMapName, mapsDir);
    mapView.setMapSource(defaultMapName);
    // The same object viewed as a TileMapView, so its server host and port can be set before the
    // first refresh.
    TileMapView tileMapView = mapView;
    tileMapView.serverHost = serverName;
    tileMapView.serverPort = serverPort;

    // initialize view
    
    tileMapView.setZoomAndRefresh(16);

    // initialize waypoint overlay
    
    waypointOverlay = new MapOverlay(this);
    // The map and the overlay are linked in both directions: the map draws through its overlay,
    // and the overlay reaches the map for centering.
    mapView.overlay = waypointOverlay;
    waypointOverlay.mapView = mapView;
    mapView.postInvalidate();
    
    waypointOverlay.dotBitmap = BitmapFactory.decodeResource(waypointOverlay.activity.getResources(), R.drawable.green_dot);
    waypointOverlay.pinBitmap = BitmapFactory.decodeResource(waypointOverlay.activity.getResources(), R.drawable.map_pin);
    
    // home location
    
    if (homeLocation != null){
      // The green dot marks the home position only when one was given.
      waypointOverlay.dotLat = homeLocation.getLatitude();
      waypointOverlay.dotLon = homeLocation.getLongitude();
    }

    // draw waypoint data
    
    waypointOverlay.minSpan = screenWidth/60f;
    
    // insert map view in layout
    
		LinearLayout mapLayout = (LinearLayout) findViewById(R.id.map_layout);
		// Index 0 places the map before the layout's other children.
		mapLayout.addView(mapView, 0);	
		
		// Runs only after mapView exists, because the icon tint depends on the map type.
		setupButtons();
		
    // set map location

    if (latitude == 0 && longitude == 0){
      // view center of default map
      double coords[] = new double[2];
      // A waypoint at exactly 0,0 counts as unset, so the map's default center is used, with
      // altitude 0.
      mapView.fillCenter(coords);
      latitude = coords[0]; 
      longitude = coords[1];
      altitude = 0;
    }
    
    mapLocation = new Location("map");
    mapLocation.setLatitude(latitude);
    mapLocation.setLongitude(longitude);
    mapLocation.setAltitude(altitude);

    // set pin position
    
		if (isNewWaypoint || waypointName.startsWith("Home")){
		  // no pin for new waypoints and home
		} else if (mapLocation != null){
			// The pin is placed only for an existing waypoint whose name does not start with
			// "Home".
			waypointOverlay.pinLat = mapLocation.getLatitude();
			waypointOverlay.pinLon = mapLocation.getLongitude();
			waypointOverlay.altitude = mapLocation.getAltitude();
		} else {
			waypointOverlay.pinLat = 0;
			waypointOverlay.pinLon = 0;
		}
		
		// The loader gets the waypoint location and the URL, but downloading is switched off for
		// it here.
		if (srtm3File != null){
	    // SRTM3 elevation loader
		  srtmTask = new Srtm3Loader(this, srtm3File, mapLocation, srtm3Url, 1);
		  srtmTask.downloadEnabled = false; // in waypoint activity
		}

		// set zoom level
		mapView.setZoomAndRefresh(zoom);

		// navigate to position
    waypointOverlay.altitude = mapLocation.getAltitude();
    // The center is set after the final zoom, so the waypoint ends up in the middle at that zoom
    // level.
    waypointOverlay.centerLat = mapLocation.getLatitude();
    waypointOverlay.centerLon = mapLocation.getLongitude();
    waypointOverlay.mapView.setCenter(waypointOverlay.centerLat, waypointOverlay.centerLon);
	
    // start task
    if (srtmTask == null) return;
    
    // Reached only when an elevation loader was created.
    BackgroundTask task = new BackgroundTask(17, this);
    task.execute();
	}

  @Override
  public final void onResume(){
    super.onResume();
  }

}
