package app.handlers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;

import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksLayout;

import app.dialog.DelayedLayoutRunnable;
import app.map.CanvasLayer;
import app.map.TileMapView;
import overlay.OverlaySimplifier;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * The TrackOverlay class draws the GPS track, markers, waypoints, a compass, a coordinate grid and altitude tiles on top of a TileMapView.
 * It implements the CanvasLayer interface so it is drawn whenever the map is redrawn
 */
public final class TrackOverlay implements CanvasLayer
{
	/**
	 * Raw dots per inch, not a scale factor; sizes below divide it by 160, so 320 dpi doubles
	 * every width and radius.
	 */
	public final float density; // dpi of display
	/**
	 * Each list holds Location objects, except waypointNames, which holds the String label at the
	 * same index as in waypoints.
	 */
	public final Vector trackPoints, simplifiedPoints, alerts, waypoints, waypointNames, overlayPoints, routeB, routeA; // track, alerts, waypoints, etc.
	public Location gpsLocation, recordedLocation, markerLocation, destination; // positions: actual GPS location, recorded track position, marker location, destination location
	public double accuracy, minLongitude, maxLongitude, minLatitude, maxLatitude; // GPS accuracy in meters, bounds for whole track
	public boolean panned, tileMode, autoCenter, redrawNeeded, showLabels, showCompass, showGrid, showExtraPoints; // flags for several states
	public int trackColor, auxColor, maxPoints; // colors, max. number of points before the track is simplified
	public float defaultWidth, lineWidth, auxLineWidth, markerRadius; // line widths, marker radius
	public final Paint paint; // paint used for drawing
	public final Path arrowPath, trackPath; // contains arrow and track drawing commands
	public boolean simplifyDisabled; // if true, GPS track will not be simplified
	public Bitmap positionIcon, waypointIcon; // images for GPS position and waypoint
	public final sTracksLayout layout; // primary layout
	public File tileDirectory; // directory for altitude map tiles
	public String selectedTile; // currently selected tile
	public TileMapView mapView; // MapView displaying the overlay data

	/** Constructs a <code>TrackOverlay</code>
	 * @param layout the primary layout
	 * @param activity the activity used to get the display density
	 */
	public TrackOverlay(sTracksActivity layout, sTracksActivity activity)
	{
		// get primary layout
		this.layout = layout;
	
		// set defaults
		positionIcon = null;
		waypointIcon = null;
		markerLocation = null;
		destination = null;
		panned = false;
		tileMode = false;
		redrawNeeded = false;
		showLabels = true;
		showCompass = false;
		showGrid = false;
		showExtraPoints = false;
		maxPoints = 1000;
		defaultWidth = 25;
		simplifyDisabled = false;
		
		// get dpi
		density = activity.getResources().getDisplayMetrics().densityDpi;
		
		// init lists
		trackPoints = new Vector();
		simplifiedPoints = new Vector();
		alerts = new Vector();
		waypoints = new Vector();
		waypointNames = new Vector();
		overlayPoints = new Vector();
		routeB = new Vector();
		routeA = new Vector();
		
		// init locations
		gpsLocation = null;
		recordedLocation = null;
		accuracy = 0;
		
		// set auto center
		autoCenter = true;

		// set line widths, marker and arrow radius
		lineWidth = 5.5F;
		auxLineWidth = 8;
		markerRadius = 6;

		// set default track color
		trackColor = Color.RED;
		auxColor = Color.BLUE;

		// reset bounds
		minLongitude = 180;
		maxLongitude = -180;
		minLatitude = 90;
		maxLatitude = -90;
		
		// init paint
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1);

		// create track and arrow path
		float arrowRadius = (density / 160.0F) * (lineWidth * 1.1F);
		trackPath = new Path();
		arrowPath = new Path();
		// The arrow points along +x with its tip at (2r, 0) and a notch at (-r, 0), so drawArrow
		// only has to translate and rotate it.
		arrowPath.moveTo(-1 * arrowRadius, 0);
		arrowPath.lineTo(-2.0F * arrowRadius, 2.0F * arrowRadius);
		arrowPath.lineTo(2.0F * arrowRadius, 0);
		arrowPath.lineTo(-2.0F * arrowRadius, -2.0F * arrowRadius);
		arrowPath.close();
	}
	
	/**
	 * Cleared before any early return, so a clear() arriving while this frame is drawn still
	 * requests the next frame.
	 */
	@Override
	public final void draw(Canvas canvas)
	{
		redrawNeeded = false;
		if (canvas == null) return;

		// draw altitude tiles if in tile mode
		if (tileMode)
		{
			// get current bounds (index 0 is the minimum, index 1 the maximum)
			double[] latBounds = new double[2], lonBounds = new double[2];
			mapView.fillViewBounds(latBounds, lonBounds);

			// calculate range
			double rangeX = lonBounds[1] - lonBounds[0];
			// Degree tiles are only drawn when 0.5 to 50 degrees of longitude are visible; outside
			// that range nothing is drawn in tile mode.
			if (!(rangeX < 0.5) && !(rangeX > 50))
			{
				// get bounding lat and lon values
				int minLat = (int) Math.floor(latBounds[0] + 0.5) - 1;
				int maxLat = (int) Math.floor(latBounds[1] + 0.5) + 1;
				int minLon = (int) Math.floor(lonBounds[0] + 0.5) - 1;
				int maxLon = (int) Math.floor(lonBounds[1] + 0.5) + 1;
				
				// prepare line buffer
				float lines[] = new float[8 * ((maxLon-minLon+1) + (maxLat-minLat+1))];
				int pos = 0;

				// prepare point
				Point p = new Point();
					
				// add horizontal lines
				for (double i = minLat; i <= maxLat; i++)
				{
					mapView.latLonToPoint(i, minLon, p);
					lines[pos++] = p.x;
					lines[pos++] = p.y;
					mapView.latLonToPoint(i, maxLon, p);
					lines[pos++] = p.x;
					lines[pos++] = p.y;
				}

				// add vertical lines
				for (double i = minLon; i <= maxLon; i++)
				{
					mapView.latLonToPoint(minLat, i, p);
					lines[pos++] = p.x;
					lines[pos++] = p.y;
					mapView.latLonToPoint(maxLat, i, p);
					lines[pos++] = p.x;
					lines[pos++] = p.y;
				}

				// draw lines
				paint.setARGB(128, 32, 32, 32);
				// Narrower visible ranges (more zoomed in) get thicker degree lines.
				if (rangeX < 10) 
					paint.setStrokeWidth(3);
				else if (rangeX < 20)
					paint.setStrokeWidth(2);
				else
					paint.setStrokeWidth(1);
				canvas.drawLines(lines, 0, pos, paint);
					
				// get altitude tile list
				File[] list = tileDirectory.listFiles();
		
				// loop through files and paint tiles in list
				for (int i = 0; i < list.length; i++)
				{
					String name = list[i].getName();
					if (name.endsWith(".hgt.zip"))
					{
						name = name.replace(".hgt.zip", "");
						drawTile(canvas, name, false);
					}
				}
		
				// draw selected tile last
				drawTile(canvas, selectedTile, true);
			}
		}
		
		// draw compass if enabled
		if (showCompass)
		{
			// get center and radius
			int width = mapView.viewWidth;
			float centerX = mapView.bufferWidth / 2;
			float centerY = mapView.bufferHeight / 2;
			float radius = 0.4F * (float)width;

			// draw background circle
			canvas.save();
			canvas.translate(centerX, centerY);
			if (mapView.isSatelliteMap())
				paint.setARGB(64, 255, 255, 64);
			else
				paint.setARGB(32, 64, 64, 255);
			paint.setStyle(Style.FILL);
			canvas.drawCircle(0, 0, radius, paint);
			
			// draw compass arrows
			if (mapView.isSatelliteMap())
				paint.setARGB(255, 255, 255, 255);
			else
				paint.setARGB(128, 0, 0, 0);
			float arrowLen1 = 0.75F * radius;
			paint.setStrokeWidth(5);
			canvas.drawLine(-arrowLen1, 0, arrowLen1, 0, paint);
			canvas.drawLine(0, -arrowLen1, 0, arrowLen1, paint);
			drawArrow(canvas, 0, 0, -arrowLen1, 0, 0);
			drawArrow(canvas, 0, 0, arrowLen1, 0, 0);
			drawArrow(canvas, 0, 0, 0, -arrowLen1, 0);
			drawArrow(canvas, 0, 0, 0, arrowLen1, 0);
				
			// draw compass circle
			if (mapView.isSatelliteMap())
				paint.setARGB(255, 255, 255, 255);
			else
				paint.setARGB(192, 0, 0, 0);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawCircle(0, 0, radius, paint);
			
			// draw cardinal direction characters
			float textSize1 = width / 18;
			paint.setStyle(Style.FILL);
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(textSize1);
			// The rotations add up, so each letter is placed another 90 degrees clockwise from the
			// previous one.
			canvas.rotate(0);
			canvas.drawText("N", 0, -radius + textSize1, paint);
			canvas.rotate(90);
			canvas.drawText("E", 0, -radius + textSize1, paint);
			canvas.rotate(90);
			canvas.drawText("S", 0, -radius + textSize1, paint);
			canvas.rotate(90);
			canvas.drawText("W", 0, -radius + textSize1, paint);

			// restore transformation
			canvas.restore();
		}

		// prepare arrow polygon
		float arrowRadius = (density / 160.0F) * (lineWidth * 1.1F);
		// Rebuilt on every frame because lineWidth and density may have changed since
		// construction.
		arrowPath.rewind();
		arrowPath.moveTo(-1 * arrowRadius, 0);
		arrowPath.lineTo(-2.0F * arrowRadius, 2.0F * arrowRadius);
		arrowPath.lineTo(2.0F * arrowRadius, 0);
		arrowPath.lineTo(-2.0F * arrowRadius, -2.0F * arrowRadius);
		arrowPath.close();

		// draw coordinate grid if enabled (only at higher zoom levels)
		if (showGrid && mapView.zoomLevel > 15)
		{
			// get current bounds (index 0 is the minimum, index 1 the maximum)
			double[] latBounds = new double[2], lonBounds = new double[2];
			mapView.fillViewBounds(latBounds, lonBounds);
			
			// extend bounds by the visible range
			double add1, add2;
			// Each bound is pushed out by one full visible span, so crosses still cover the screen
			// after a small pan.
			add1 = (lonBounds[1] - lonBounds[0]);
			add2 = (latBounds[1] - latBounds[0]);
			lonBounds[0] -= add1;
			lonBounds[1] += add1;
			latBounds[0] -= add2;
			latBounds[1] += add2;
			
			// calculate ranges
			double rangeX = lonBounds[1] - lonBounds[0];
			double rangeY = latBounds[1] - latBounds[0];
			// Caps how many 1/1200-degree steps may be visible, which bounds the size of the cross
			// buffer. For example, a 1080 px view gives 4 * 10 = 40 steps of latitude and 80 of
			// longitude.
			float minRange = 4.0F * (float)(mapView.viewWidth / 100);
			if (mapView.isSatelliteMap())
				paint.setARGB(255, 255, 255, 200);
			else
				paint.setARGB(128, 64, 64, 64);
			// Stroke width scales with view width. For example, 1080 px gives 10 / 2.5 + 0.5,
			// which truncates to 4 px.
			paint.setStrokeWidth((int)(((float)(mapView.viewWidth/100) / 2.5) + 0.5));
			
			// only paint grid if ranges are ok
			if (rangeY > 0 && rangeX > 0 && rangeY / 1200.0 < minRange && rangeX / 1200.0 < 2.0F * minRange)
			{
				// prepare line buffer
				double minX = Math.floor((lonBounds[0] * 1200.0) + 0.5) / 1200.0;
				double minY = Math.floor((latBounds[0] * 1200.0) + 0.5) / 1200.0;
				// Each cross is two lines of 4 floats. The +2 on each axis covers the rounded
				// start and the inclusive end.
				float lines[] = new float[8 * ((int)((lonBounds[1] - minX) * 1200.0 + 2.0) * (int)((latBounds[1] - minY) * 1200.0 + 2.0))];
				int pos = 0;

				// prepare point
				Point p = new Point();
					
				// half size of a grid cross in pixels
				float offset = (float)(mapView.viewWidth / 100);

				// add a cross for every 1/1200 of a degree
				for (double lat = minY; lat <= latBounds[1]; lat += 1.0 / 1200.0)
					for (double lon = minX; lon <= lonBounds[1]; lon += 1.0 / 1200.0)
					{
						mapView.latLonToPoint(lat, lon, p);
						lines[pos++] = p.x - offset;
						lines[pos++] = p.y;
						lines[pos++] = p.x + offset;
						lines[pos++] = p.y;
						lines[pos++] = p.x;
						lines[pos++] = p.y - offset;
						lines[pos++] = p.x;
						lines[pos++] = p.y + offset;
					}

				// draw lines
				canvas.drawLines(lines, 0, pos, paint);

				// draw center cross hair
				if (gpsLocation != null)
				{
					// get center point and snap to grid
					double centerX = Math.floor((gpsLocation.getLongitude() * 1200.0) + 0.5) / 1200.0;
					double centerY = Math.floor((gpsLocation.getLatitude() * 1200.0) + 0.5) / 1200.0;

					// draw lines
					mapView.latLonToPoint(centerY, centerX, p);
					paint.setColor(Color.RED);
					canvas.drawLine(p.x - offset, p.y, p.x + offset, p.y, paint);
					canvas.drawLine(p.x, p.y - offset, p.x, p.y + offset, paint);
				}
			}
		}

		// draw marker if present
		if (markerLocation != null)
		{
			if (positionIcon != null)
			{
				// draw position icon
				Point p = new Point();
				mapView.locationToPoint(markerLocation, p);
				drawIcon(canvas, p.x, p.y, positionIcon, true);
			}
			else
			{
				// draw enlarged marker and restore radius afterwards
				float radius = markerRadius;
				markerRadius = 1.25F * radius;
				drawMarker(canvas, markerLocation, 0x807080FF);
				markerRadius = radius;
			}
		}

		// draw destination if present and distance is large enough
		if (destination != null && (gpsLocation != null || recordedLocation != null))
		{
			// draw destination marker if distance between destination and last location is large enough
			Location startLoc  = (gpsLocation != null ? gpsLocation : recordedLocation);
			Point p1 = new Point();
			mapView.locationToPoint(startLoc, p1);
			Point p2 = new Point();
			mapView.locationToPoint(destination, p2);
			double distance = Math.hypot(p1.x - p2.x, p1.y - p2.y);
			// The thresholds are in screen pixels: the marker appears beyond 30 px, and the line
			// and arrow appear beyond 120 px.
			if (distance > 30)
				drawMarker(canvas, destination, 0xFF00C800);
			
			// draw direction vector if distance between destination and last location is large enough
			if (distance > 120)
			{
				// calculate screen coordinates of start and end
				Point start = new Point();
				mapView.locationToPoint(startLoc, start);
				Point end = new Point();
				mapView.locationToPoint(destination, end);

				// draw direction line
				paint.setColor(0xFF00C800);
				paint.setStrokeWidth(5);
				canvas.drawLine(start.x, start.y, end.x, end.y, paint);

				// draw arrow at end of line
				float radius = (density / 160.0F) * (markerRadius * 2.0F);
				drawArrow(canvas, start.x, start.y, end.x, end.y, radius);
			}
		}

		// draw GPS marker if present, otherwise draw extra track
		if (tileMode)
		{
			// draw location if available
			if (gpsLocation != null)
				drawMarker(canvas, gpsLocation, 0x80C80000);
		}		
		else
		{
			// set track color
			int color = trackColor;
			// Without a live GPS fix, the arrow on the last track segment shows the heading
			// instead of the red position dot.
			boolean arrow = false;
			
			// draw location if available
			if (gpsLocation != null)
			{
				drawAccuracyCircle(canvas, gpsLocation);
				drawMarker(canvas, gpsLocation, 0xFFF00000);
			}
			else
				arrow = true;
			
			// draw first route
			if (!routeA.isEmpty())
				drawTrack(canvas, routeA, auxColor, auxLineWidth, false);
	
			// draw second route
			if (!routeB.isEmpty())
				drawTrack(canvas, routeB, auxColor, auxLineWidth, false);
	
			// draw actual track
			if (!simplifiedPoints.isEmpty())
				drawTrack(canvas, simplifiedPoints, color, lineWidth, false);
			// Drawn after the simplified part, so the live points appear on top and carry the
			// direction arrow.
			if (!trackPoints.isEmpty())
				drawTrack(canvas, trackPoints, color, lineWidth, arrow);
	
			// get starting point
			Location startLoc = null;
			if (!simplifiedPoints.isEmpty())
				startLoc = (Location)simplifiedPoints.firstElement();
			else if (!trackPoints.isEmpty())
				startLoc = (Location)trackPoints.firstElement();

			// draw location marker
			drawMarker(canvas, gpsLocation, 0x80C80000);

			// draw last marker
			Location lastLoc = null;
			if (!trackPoints.isEmpty())
				lastLoc = (Location)trackPoints.lastElement();
			else if (!simplifiedPoints.isEmpty())
				lastLoc = (Location)simplifiedPoints.lastElement();
			// Without a fix, the accuracy circle is drawn around the last recorded point.
			// recordPoint sets accuracy to 0, so the circle is skipped until a new accuracy
			// arrives.
			if (arrow)
				drawAccuracyCircle(canvas, lastLoc);
			else
				drawMarker(canvas, gpsLocation, 0x80C80000);
			
			// draw alerts
			drawPoints(canvas, alerts, 0xFFFFFF80);
			
			// draw waypoints if enabled
			if (showLabels && waypointIcon != null && mapView.zoomLevel >= 10)
			{
				// draw waypoints
				int textSize = mapView.viewHeight / 40;
				// The two iterators move in step and rely on waypoints and waypointNames having
				// the same length and order.
				Iterator iter1 = waypoints.iterator();
				Iterator iter2 = waypointNames.iterator();
				while (iter1.hasNext())
				{
					// get location and text
					Location location = (Location)iter1.next();
					String text = (String)iter2.next();
					if (text.equals("Home")) continue;
					// Skips waypoints within 50 m of the marker, so a waypoint icon does not cover
					// the marker icon.
					if (markerLocation != null && markerLocation.distanceTo(location) < 50) continue;
		
					// draw waypoint
					Point p = new Point();
					mapView.locationToPoint(location, p);
					drawIcon(canvas, p.x, p.y - 10, waypointIcon, false);
					
					// draw text if zoom level is above 13
					if (mapView.zoomLevel > 13)
					{
						paint.setStyle(Style.FILL);
						paint.setTextAlign(Align.LEFT);
						paint.setTextSize(textSize);
						if (mapView.isSatelliteMap())
							paint.setColor(Color.YELLOW);
						else
							paint.setColor(Color.BLUE);
						canvas.drawText(text, p.x + textSize / 2, p.y - textSize / 3, paint);
					}
				}
			}
	
			// draw extra points if enabled
			if (showExtraPoints)
				drawPoints(canvas, overlayPoints, 0x6400C800);
		}
	}

	/** 
	 * Tells the map that a redraw is needed
	 */
	@Override
	public final void clear()
	{
		redrawNeeded = true;
	}

	/** 
	 * Tells the map if a redraw is needed
	 */
	@Override
	public final boolean isActive()
	{
		return(redrawNeeded);
	}

	/**
	 * Adds a point to a vector and updates the bounding box
	 * @param v vector the point is added to
	 * @param location point
	 * @param checkDistance update the bounding box
	 * @param centerMap center the map on the point
	 */
	public final void addPoint(Vector v, Location location, boolean checkDistance, boolean centerMap)
	{
		// add point only to routes or pass checks
		if (v != waypoints && !v.isEmpty())
		{
			// Points closer than 1 m to the previous point are dropped. Waypoints are exempt, so
			// two waypoints may share a spot.
			if (location.distanceTo((Location)v.lastElement()) < 1) return;
		}

		// adjust bounds if needed
		double lon = location.getLongitude();
		double lat = location.getLatitude();
		if (checkDistance)
		{
			if (lon < minLongitude) minLongitude = lon;
			if (lat < minLatitude) minLatitude = lat;
			if (lon > maxLongitude) maxLongitude = lon;
			if (lat > maxLatitude) maxLatitude = lat;
		}
		
		// add point to track list
		synchronized (v)
		{
			v.add(location);
		}

		// center only if not panned and if auto center is enabled
		if (!panned && centerMap && autoCenter)
		{
			TileMapView tileMap = mapView;
			// Keeps the current map rotation while animating to the new point.
			float rotation = tileMap.unusedRotation;
			if (showCompass)
				tileMap.setCenter(lat, lon);
			else
				tileMap.animateTo(lat, lon, -1, rotation);
		}
	}

	/**
	 * Adds a location to the track list and adjusts the bounding box if necessary.
	 * Skips the location if it is less than one meter away from the last location.
	 * @param location the last GPS position
	 */
	public final void recordPoint(Location location)
	{
		// get coordinates and return if we have none
		if (location == null) return;
		recordedLocation = location;

		// add point if it is not the same as the last point
		Vector v = trackPoints;
		addPoint(v, location, true, true);

		// reset accuracy after a point has been recorded
		accuracy = 0;
		// Clearing the fix lets draw() switch to showing the arrow and the recorded point until
		// the next location update.
		gpsLocation = null;
		
		// simplify if we exceed maxPoints and autosimplify is enabled
		if (maxPoints > 0 && v.size() >= maxPoints)
			simplifyTrack(trackPoints, simplifiedPoints);
		
		// tell map to redraw
		redrawNeeded = true;
	}

	/**
	 * Draws a circle representing the current accuracy
	 * @param canvas the current canvas used to draw on
	 * @param location the last GPS position
	 */
	public final void drawAccuracyCircle(Canvas canvas, Location location)
	{
		// return if we have no location
		if (location == null) return;
		
		// get screen coordinates from geographic position
		Point p = new Point();
		mapView.locationToPoint(location, p);
		
		// calculate radius
		float radius = (float)((float)accuracy * mapView.tileMath.worldSize / 40075016.686);
		radius = (float)(radius / Math.cos(Math.toRadians(location.getLatitude())));
		if (radius < 12.0F) return;
		
		// draw circle
		if (mapView.isSatelliteMap())
			paint.setARGB(48, 255, 255, 96);
		else
			paint.setARGB(32, 96, 96, 255);
		paint.setStyle(Style.FILL);
		canvas.drawCircle(p.x, p.y, radius, paint);
		
		// draw circle boundary
		if (mapView.isSatelliteMap())
			paint.setARGB(255, 255, 255, 96);
		else
			paint.setARGB(255, 96, 96, 255);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawCircle(p.x, p.y, radius, paint);	
	}

	/**
	 * Draws an arrow pointing from (x1, y1) towards (x2, y2), r pixels before (x2, y2)
	 * 
	 * @param canvas the current canvas used to draw on
	 * @param x1 x-coordinate of the start of the arrow in screen coordinates
	 * @param y1 y-coordinate of the start of the arrow in screen coordinates
	 * @param x2 x-coordinate of the end of the arrow in screen coordinates
	 * @param y2 y-coordinate of the end of the arrow in screen coordinates
	 * @param r distance in pixels between the arrow and the end point
	 */
	public final void drawArrow(Canvas canvas, float x1, float y1, float x2, float y2, float r)
	{
		// calculate magnitude angle
		double dx = x2 - x1, dy = y2 - y1;
		// Converts the segment direction to degrees for Canvas.rotate, which turns clockwise on
		// screen where y points down.
		float angle =  (float)(Math.atan2(dy, dx) * 180.0 / Math.PI);

		// draw arrow in right position
		double length = Math.hypot(dx, dy), adjust = length - r;
		// Moves along the segment from (x1, y1) and stops r pixels before (x2, y2). With r = 0 the
		// arrow shape sits on the end point.
		float x = (float)(dx * adjust / length);
		float y = (float)(adjust * dy / length);
		paint.setStyle(Style.FILL);
		canvas.save();
		canvas.translate(x1 + x, y1 + y);
		canvas.rotate(angle);
		canvas.drawPath(arrowPath, paint);
		canvas.restore();
	}

	/**
	 * Draws an image
	 * 
	 * @param canvas the current canvas used to draw on
	 * @param x x-coordinate of the center of the icon in screen coordinates
	 * @param y y-coordinate of the center of the icon in screen coordinates
	 * @param image bitmap
	 * @param transparent apply a color filter to the image
	 */
	public final void drawIcon(Canvas canvas, int x, int y, Bitmap image, boolean transparent)
	{
		// calculate offset for center of icon
		int w = image.getWidth(), h = image.getHeight();

		// prepare color modification
		float[] matrix;
		// On satellite maps, red and green are boosted 2.5 times to brighten the icon. Otherwise
		// only blue is kept, at 75% alpha.
		if (mapView.isSatelliteMap())
			matrix = new float[] {
				2.5f, 0, 0, 0, 0,
				0, 2.5f, 0, 0, 0,
				0, 0, 1.0f, 0, 0,
				0, 0, 0, 1.0f, 0
			};
		else
			matrix = new float[] {
				0, 0, 0, 0, 0,
				0, 0, 0, 0, 0,
				0, 0, 1.0f, 0, 0,
				0, 0, 0, 0.75f, 0
			};
			
		// The filter is built every call but only used when transparent is true; otherwise the
		// bitmap is drawn unfiltered.
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(new ColorMatrix(matrix));
		Paint paint = new Paint();
		paint.setColorFilter(colorFilter);
			
		// draw bitmap
		if (transparent)
			canvas.drawBitmap(image, x - w / 2, y - h / 2, paint);
		else
			canvas.drawBitmap(image, x - w / 2, y - h / 2, null);
	}
	
	/**
	 * Draws a track at the current position of the MapView
	 * 
	 * @param canvas the current canvas used to draw on
	 * @param v vector of points
	 * @param color line color
	 * @param width line width
	 * @param drawArrowHead draw arrow head at last recorded position
	 */
	public final void drawTrack(Canvas canvas, Vector v, int color, float width, boolean drawArrowHead)
	{
		// calculate line width in pixels
		int lineWidth = (int)(((width * (density / 160.0F)) + 0.5F));

		// add track path
		Point p1 = null, p2 = null;
		trackPath.rewind();
		synchronized (v)
		{
			Iterator iter = v.iterator();
						
			// add first point
			while (iter.hasNext())
			{
				// get location and translate into screen coordinates
				Location location = (Location)iter.next();
				p2 = new Point();
				mapView.locationToPoint(location, p2);
						
				// create simple path
				if (p1 == null)
					trackPath.moveTo(p2.x, p2.y);
				else
				{
					// skip line if we draw on top of previous marker
					if (p2.x == p1.x && p2.y == p1.y) continue;
					trackPath.lineTo(p2.x, p2.y);
				}
				
				// update first point
				if (iter.hasNext())
					p1 = p2;
			}
		}

		// draw track using Path directly
		paint.setColor(color);
		paint.setStrokeWidth(lineWidth);
		paint.setStyle(Style.STROKE);
		
		// query the visible bounds
		double[] max = new double[2], min = new double[2];
		mapView.fillViewBounds(min, max);
		canvas.drawPath(trackPath, paint);
					
		// draw direction arrow at last position
		if (drawArrowHead && (p1 != null && p2 != null))
			drawArrow(canvas, p1.x, p1.y, p2.x, p2.y, 0);
	}

	/**
	 * Draws a filled point with the specified color at the specified location
	 * 
	 * @param canvas the current canvas used to draw on
	 * @param location the last GPS position
	 * @param color the fill color
	 */
	public final void drawMarker(Canvas canvas, Location location, int color)
	{
		// return if we have no location
		if (location == null) return;

		// get screen coordinates from geographic position
		Point p = new Point();
		mapView.locationToPoint(location, p);

		// calculate dot radius in pixels
		int dotRadius = (int)(((markerRadius * (density / 160.0F)) + 0.5F));
								
		// draw filled dot with outline in currentColor
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		canvas.drawCircle(p.x, p.y, dotRadius, paint);
		if (mapView.isSatelliteMap())
			paint.setColor(Color.WHITE);
		else
			paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setStyle(Style.STROKE);
		canvas.drawCircle(p.x, p.y, dotRadius, paint);
	}
	
	/**
	 * Draws points with the specified color on the map
	 * 
	 * @param canvas the current canvas used to draw on
	 * @param points vector of points
	 * @param color the fill color
	 */
	public final void drawPoints(Canvas canvas, Vector points, int color)
	{
		// return if list is empty
		if (points.isEmpty()) return;
		
		// get screen coordinates from geographic position
		Point p = new Point();
		
		// calculate dot radius in pixels
		int dotRadius = (int)(((markerRadius * (density / 160.0F)) + 0.5F));
		
		// Held while iterating, so a point added from another thread cannot break the iterator.
		synchronized (points)
		{
			// draw all points in points vector
			Iterator iter = points.iterator();
			while (iter.hasNext())
			{
				// get screen position
				Location location = (Location)iter.next();
				mapView.locationToPoint(location, p);
							
				// draw filled dot with outline in currentColor
				paint.setStrokeWidth(2);
				if (mapView.isSatelliteMap())
					paint.setColor(Color.WHITE);
				else
					paint.setColor(color);
				paint.setStyle(Style.FILL);
				canvas.drawCircle(p.x, p.y, dotRadius, paint);
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(1);
				paint.setStyle(Style.STROKE);
				canvas.drawCircle(p.x, p.y, dotRadius, paint);
			}
		}
	}

	/**
	 * Draws a tile at the specified location
	 * 
	 * @param canvas the current canvas used to draw on
	 * @param name the current tile filename
	 * @param highlight draw the tile highlighted
	 */
	public final void drawTile(Canvas canvas, String name, boolean highlight)
	{
		// return if tile name is undefined
		if (name == null) return;
		if (name.equals("")) return;
		
		// get min and max lat and lon values
		int minLat = Integer.parseInt(name.substring(1, 3));
		if (name.substring(0, 1).equals("S")) minLat = -minLat;
		int minLon = Integer.parseInt(name.substring(4, 7));
		if (name.substring(3, 4).equals("W")) minLon = -minLon;
		int maxLat = minLat + 1;
		int maxLon = minLon + 1;
		
		// get screen coordinates of corners
		Path path = new Path();
		Point southWest = new Point();
		mapView.latLonToPoint(minLat, minLon, southWest);
		path.moveTo(southWest.x, southWest.y);
		Point southEast = new Point();
		mapView.latLonToPoint(minLat, maxLon, southEast);
		path.lineTo(southEast.x, southEast.y);
		// The tile's on-screen width sets the label size, so the label scales with zoom.
		int width = southEast.x - southWest.x;
		Point p = new Point();
		mapView.latLonToPoint(maxLat, maxLon, p);
		path.lineTo(p.x, p.y);
		mapView.latLonToPoint(maxLat, minLon, p);
		path.lineTo(p.x, p.y);
		path.close();
	
		// draw tile
		paint.setStyle(Style.FILL);
		paint.setARGB(100, 150, 150, 150);
		if (highlight) paint.setARGB(128, 255, 0, 0);
		canvas.drawPath(path, paint);
		paint.setStrokeWidth(2);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.BLUE);
		canvas.drawPath(path, paint);
		
		// draw name in center
		mapView.latLonToPoint(minLat + 0.5, minLon + 0.5, p);
		paint.setStyle(Style.FILL);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize((int)((float)width / 4.5F));
		paint.setColor(Color.rgb(255, 255, 128));
		canvas.drawText(name, p.x, p.y, paint);
	}

	/**
	 * Requests a redraw, simplifies the track if needed and zooms to its bounds
	 */
	public final void refresh()
	{
		// tell mapView to redraw
		redrawNeeded = true;
		
		// optimize track only if autooptimize is enabled
		if (maxPoints > 0 && trackPoints.size() > 100)
			simplifyTrack(trackPoints, simplifiedPoints);
		
		// zoom to new bounds
		fitToBounds();
	}

	/**
	 * Resets the bounding box
	 */
	public final void resetBounds()
	{
		minLongitude = 180;
		maxLongitude = -180;
		minLatitude = 90;
		maxLatitude = -90;
	}

	/**
	 * Centers MapView on the specified location
	 * @param location location
	 */
	public final void centerOn(Location location)
	{
		if (location == null) return;
		double lon = location.getLongitude();
		double lat = location.getLatitude();
		float rotation;
		TileMapView tileMap = mapView;
		rotation = tileMap.unusedRotation;
		// With the compass shown, the map jumps to the point instead of animating.
		if (showCompass)
			tileMap.setCenter(lat, lon);
		else
			tileMap.animateTo(lat, lon, -1, rotation);
	}

	/** 
	 * Updates the current GPS location and centers the map there
	 * @param location location
	 * @param addToTrack not used
	 */
	public final void updateLocation(Location location, boolean addToTrack)
	{
		// do nothing if location or map view is missing
		if (location == null || mapView == null) return;
		gpsLocation = location;
		accuracy = location.getAccuracy();
		
		// center to current location if it is not already centered or panned
		if (!panned && autoCenter)
		{
			double[] currentCenter = new double[2];
			TileMapView tileMap = mapView;
			tileMap.fillCenter(currentCenter);
			double lat = currentCenter[0];
			double lon = currentCenter[1];
			Location currentLocation = new Location(LocationManager.GPS_PROVIDER);
			currentLocation.setLatitude(lat);
			currentLocation.setLongitude(lon);
			// Only re-centers when the fix is more than 3 m from the current map center, which
			// ignores small jitter.
			if (location.distanceTo(currentLocation) > 3)
			{
				if (showCompass)
				{
					// set center directly if it lies within the valid range
					double newLat = location.getLatitude();
					double newLon = location.getLongitude();
					// Only latitudes within ±85 degrees are accepted, keeping the center inside
					// the Mercator map area.
					if (!(newLon < -180) && !(newLon > 180) && !(newLat < -85) && !(newLat > 85))
					{
						tileMap.centerLatDeg = newLat;
						tileMap.centerLonDeg = newLon;
					}
				}
				else
					tileMap.animateTo(location.getLatitude(), location.getLongitude(), -1, tileMap.rotation);
			}
		}
	}

	/**
	 * Simplifies the current track by removing unneeded displayed track points
	 */
	public final void simplifyTrack(Vector points, Vector simplifiedPoly)
	{
		// return if processing is disabled
		if (simplifyDisabled) return;
		
		// are there enough points?
		int count = points.size();
		// With fewer than 3 points there is nothing between two end points to remove.
		if (count < 3) return;
		
		// convert track to polyline
		Location[] poly = new Location[count];
		synchronized (points)
		{
			// Copies and empties the list under one lock, so points added afterwards start a new
			// live segment.
			points.toArray(poly);
			points.clear();
		}
		
		// simplify polyline and save simplified version
		OverlaySimplifier simplifier = new OverlaySimplifier(this, poly, simplifiedPoly, count);
		simplifier.start();
	}
	
	/**
	 * Centers MapView on the track and update zoom level if necessary
	 */
	public final void fitToBounds()
	{
		if (tileMode)
		{
			// count tiles
			File[] list = tileDirectory.listFiles();
			if (list.length == 0) return;

			// go through map tiles and calculate spatial boundaries
			double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
			for (int i = 0; i < list.length; i++)
			{
				String name = list[i].getName();
				if (!name.endsWith(".hgt.zip")) continue;
				name = name.replace(".hgt.zip", "");
				
				int tileMinLat = Integer.parseInt(name.substring(1, 3));
				if (name.substring(0, 1).equals("S")) tileMinLat = -tileMinLat;
				int tileMinLon = Integer.parseInt(name.substring(4, 7));
				if (name.substring(3, 4).equals("W")) tileMinLon = -tileMinLon;
				int tileMaxLat = tileMinLat + 1;
				int tileMaxLon = tileMinLon + 1;
				
				if (tileMinLon < minLon) minLon = tileMinLon;
				if (tileMaxLon > maxLon) maxLon = tileMaxLon;
				if (tileMinLat < minLat) minLat = tileMinLat;
				if (tileMaxLat > maxLat) maxLat = tileMaxLat;
			}
			
			// display spatial boundaries
			String message = String.format("[%.0f --- %.0f] x [%.0f --- %.0f]", minLon, maxLon, minLat, maxLat);
			layout.showMessage(message, false);
			
			// center map to bounding box
			mapView.zoomToBox(minLat-0.5, minLon-0.5, maxLat+0.5, maxLon+0.5);
		}
		else
		{
			// zoom map to route if available and return
			if (trackPoints.isEmpty() && routeB.isEmpty() && simplifiedPoints.isEmpty() && routeA.isEmpty())
			{
				if (gpsLocation != null)
				{
					// Sets an action for the map to run after a 100 ms delay.
					mapView.pendingAction = new DelayedLayoutRunnable(27, this);
					mapView.actionDelay = 100;
					mapView.animateTo(gpsLocation.getLatitude(), gpsLocation.getLongitude(), 15, mapView.rotation);
				}
			}
			else
				mapView.zoomToBox(minLatitude, minLongitude, maxLatitude, maxLongitude);
		}
	}
}
