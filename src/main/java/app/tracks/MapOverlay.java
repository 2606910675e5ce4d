/*
 * Map canvas layer that, at zoom level 16 or more and when the visible latitude span is small
 * enough, draws a grid of crosses every 1/1200 degree, then records the view's centre and draws
 * the dot and pin markers. Every draw reads the view's corner coordinates through computeBounds,
 * so mapView must be assigned before the first draw. The dirty flag links the three layer methods:
 * clear sets it, isActive reports it and draw resets it. The stored centre is what the waypoint
 * buttons later return as the selected point.
 */
package app.tracks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.cyratia.activity.WayPointMapActivity;

import app.map.CanvasLayer;
import app.map.TileMapView;

public final class MapOverlay implements CanvasLayer {
	public final WayPointMapActivity activity;

	public double centerLat, centerLon, altitude;  // location of center of map
	public double pinLat, pinLon;
	public double dotLat, dotLon;
	/**
	 * Grid cap counted in steps of 1/1200 degree: the grid is drawn only while the visible
	 * latitude span covers at most minSpan * 1.2 steps, 14.4 with the default 12.
	 */
	public float minSpan;
	
	public final Paint gridPaint;

	public Bitmap dotBitmap, pinBitmap;

 	public boolean dirty;
	public TileMapView mapView;

	public MapOverlay(final WayPointMapActivity activity)
	{
		this.activity = activity;
		centerLat = 0;
		centerLon = 0;
		altitude = 0;
		pinLat = 0;
		pinLon = 0;
		dotLat = 0;
		dotLon = 0;
		minSpan = 12f;
		dirty = false;
		gridPaint = new Paint();
		gridPaint.setDither(true);
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(0xFFFF0000);
		gridPaint.setStrokeJoin(Paint.Join.ROUND);
		gridPaint.setStrokeCap(Paint.Cap.ROUND);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1);
	}

	@Override
	public void draw(final Canvas canvas) {
		// Reset before the null check, so even a skipped draw counts as done.
		dirty = false;
		if (canvas == null) return;

		if (mapView.zoomLevel >= 16) {
			// Half-length of each cross arm in pixels; a 1080 px wide screen gives 10, and a
			// stroke width of (int)(10 / 2.5 + 0.5) = 4.
			final int size = activity.screenWidth / 100;

			double lon, lat;

			final double[] lons = new double[2];
			final double[] lats = new double[2];

			computeBounds(lats, lons);
			final double lon0 = lons[0];
			final double lon1 = lons[1];
			final double lat0 = lats[0];
			final double lat1 = lats[1];
			final double h = lat1 - lat0;
			// grid of crosses every 1/1200 degree (3 arc seconds)
			if (!(h / 0.0008333333333333334 > minSpan * 1.2f)) {

				if (mapView.isSatelliteMap()) gridPaint.setARGB(255, 255, 255, 200);
				else gridPaint.setARGB(128, 64, 64, 64);

				gridPaint.setStrokeWidth((int) (size / 2.5 + 0.5));

				// Both start values are rounded to the nearest grid line, so they can lie up to
				// half a step outside the view.
				final double lonStart = Math.floor(lon0 * 1200.0 + 0.5) / 1200.0;
				lat = Math.floor(lat0 * 1200.0 + 0.5) / 1200.0;
				// Rows times columns times 8 floats, as each cross is two segments of four
				// coordinates; the +2 per axis covers the rounded start and the last line at the
				// bound, e.g. a span of 10.3 steps gives 12 rows.
				final int size4 = (int) ((lat1 - lat) / 0.0008333333333333334 + 2) * ((int) ((lon1 - lonStart) / 0.0008333333333333334 + 2)) * 8;
				final float[] pts = new float[size4];
				int c = 0;
				final Point point = new Point();
				for (; lat <= lat1; lat += 0.0008333333333333334)
					for (lon = lonStart; lon <= lon1; lon += 0.0008333333333333334) {
						mapView.latLonToPoint(lat, lon, point);
						final float x = point.x;
						final float y = point.y;
						pts[c++] = x - size;
						pts[c++] = y;
						pts[c++] = x + size;
						pts[c++] = y;
						pts[c++] = x;
						pts[c++] = y - size;
						pts[c++] = x;
						pts[c++] = y + size;
					}
				// Only the c floats actually filled are drawn, so unused slots at the end of the
				// array are ignored.
				canvas.drawLines(pts, 0, c, gridPaint);
			}
		}

		final double[] lons = new double[2];
		final double[] lats = new double[2];
		computeBounds(lats, lons);
		centerLat = (lats[0] + lats[1]) / 2;
		centerLon = (lons[0] + lons[1]) / 2;

		// A zero latitude or longitude means unset, so a marker exactly on the equator or the
		// prime meridian is not drawn.
		if ((dotLat != 0) && (dotLon != 0))
			drawMarker(canvas, dotLat, dotLon, dotBitmap, true);
		if ((pinLat != 0) && (pinLon != 0))
			drawMarker(canvas, pinLat, pinLon, pinBitmap, false);
		}

	@Override
	public void clear() {
		dirty = true;
	}

	@Override
	public boolean isActive() {
		return dirty;
	}

	/**
	 * Highlighted markers are centred on the point and recoloured; others sit with their bottom
	 * centre on it, like a pin tip. On satellite maps the matrix multiplies red and green by 2.5;
	 * elsewhere it drops red and green, keeps blue and scales alpha to 0.75.
	 */
	public void drawMarker(final Canvas canvas, final double lat, final double lon, final Bitmap bmp, final boolean highlight) {
		final Point point = new Point();
		mapView.latLonToPoint(lat, lon, point);
		final int w = bmp.getWidth();
		final int h = bmp.getHeight();
		final Paint paint = new Paint();
		if (highlight) {
			final float[] mat;
			if (mapView.isSatelliteMap()) mat = new float[] { 2.5f, 0, 0, 0, 0, 0, 2.5f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 }; // satellite
			else mat = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0.75f, 0 };
			final ColorMatrix cm = new ColorMatrix(mat);
			final ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
		}
		canvas.drawBitmap(bmp, point.x - w / 2, highlight ? point.y - h / 2 : point.y - h, paint);
	}

	/**
	 * Reads the coordinates of the top-left and bottom-right pixels: lons gets left then right,
	 * lats gets bottom then top, so on a north-up view index 0 holds the smaller value.
	 */
	public void computeBounds(final double[] lats, final double[] lons) {
		final int w = mapView.getWidth();
		final int h = mapView.getHeight();
		final Location ll0 = mapView.locationAt(0, 0);
		final Location ll1 = mapView.locationAt(w - 1, h - 1);
		lons[0] = ll0.getLongitude();
		lons[1] = ll1.getLongitude();
		lats[0] = ll1.getLatitude();
		lats[1] = ll0.getLatitude();
	}
 }
