/*
 * Renders a pannable, zoomable and rotatable tile map as an Android view, with an optional
 * weather-radar tile layer on top. Each onDraw fills a grid of tiles into an offscreen RGB_565
 * buffer, redrawing it only when the center, the tile offset, loading tiles or an active overlay
 * require it. The buffer is then drawn rotated, scaled and shifted by the current drag onto the
 * screen, with a crosshair over it. loadTile looks for each tile first in a BitmapRing memory
 * cache, then in a PNG file under the map folder, and otherwise starts a background download.
 * Move, zoom and rotate animations run as an invalidate loop inside onDraw that advances one step
 * per frame and commits the new center and zoom when it ends. onSizeChanged must run first, since
 * it sizes the tiles and creates the buffer bitmap and canvas that onDraw draws into.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.dialog.DelayedLayoutRunnable;
import app.handlers.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply the label, message and gesture hooks, and may override labelAt and debugLog.
 */
public abstract class TileMapView extends View {
	
	/**
	 * Printed on placeholder tiles only while cancelled is true and the count is above zero.
	 */
	public int markerCount = 0;
	public String radarTitle = null;
	public final String[] mapNames = new String[3];
	public String currentMapName = null;
    public int pendingSteps = 0;

    /**
     * Offset in screen pixels of the current drag from its touch-down point; onDraw shifts the
     * buffer by it, and panBy folds it into the center.
     */
    public float panX = 0, panY = 0;
    /**
     * Frame count and current frame of the running animation; animSteps 0 means no animation is
     * running.
     */
    public int animSteps = 0, animStep = 0;
    // Per-step latitude / longitude change of the running animation
    public double latStep = 0, lonStep = 0;
    /**
     * Per-frame pixel shift of the animation, in pixels of the starting zoom.
     */
    public float animDx = 0, animDy = 0;
    /**
     * zoomScale is the buffer scale during a zoom animation and grows by zoomStep each frame;
     * rotateStep is the number of degrees added per frame.
     */
    public float zoomScale = 1, zoomStep = 0, rotateStep = 0;
    /**
     * Zoom level applied by setZoom when the animation finishes.
     */
    public int animTargetZoom = -1;
    /**
     * Run once through handler after actionDelay ms, as soon as onDraw finds no animation running
     * or an animation finishes.
     */
    public Runnable pendingAction = null;
    public long actionDelay = 0;

    public boolean cancelled = false;
    public final Context context;
    public File cacheDir;

    // Map center
    public double centerLatDeg;
    public double centerLonDeg;

    // Center pixel and tile offsets of the last buffer redraw
    public double lastCenterX = 0, lastCenterY = 0;
    /**
     * Compared against the new tile offset in onDraw; callers reset them to 0 so that the next
     * comparison differs and the buffer is rebuilt.
     */
    public long lastTileX = 0, lastTileY = 0;
    /**
     * Recreated by resizeTiles with cacheLimit slots; setZoom and setMapSource clear them, because
     * the cache keys hold no zoom or source.
     */
    public BitmapRing primaryCache = null, radarCache = null;
    /**
     * loadTile starts no new download while this exceeds 64.
     */
    public final AtomicInteger activeThreads = new AtomicInteger(0);
    public int tileRequests = 0;

    /**
     * Entries line up by index with MAP_URL_FORMATS and MAP_MAX_ZOOMS; setMapSource selects all
     * three by one index.
     */
    public static final String[] MAP_NAMES = {
            "OSM Road",
            "OSM Terrain",
            "OSM Light",
            "HERE Road",
            "HERE Terrain",
            "HERE Satellite",
            "GMap Road",
            "GMap Terrain",
            "GMap Satellite",
    };
    /**
     * Passed unchanged from loadTile to TileDownloadTask together with the zoom and tile numbers.
     */
    public static final String[] MAP_URL_FORMATS = {
            "tile.openstreetmap.org/%d/%d/%d.png",
            "tile.opentopomap.org:443/%d/%d/%d.png",
            "basemaps.cartocdn.com/light_all/%d/%d/%d.png",
            "https://maps.hereapi.com/v3/base/mc/%d/%d/%d/png?size=256&style=explore.day&lang=en",
            "https://maps.hereapi.com/v3/base/mc/%d/%d/%d/png?size=256&style=topo.day&lang=en",
            "https://maps.hereapi.com/v3/base/mc/%d/%d/%d/png?size=256&style=explore.satellite.day&lang=en",
            "https://tile.googleapis.com/v1/2dtiles/%d/%d/%d",
            "https://tile.googleapis.com/v1/2dtiles/%d/%d/%d",
            "https://tile.googleapis.com/v1/2dtiles/%d/%d/%d",
            "httpx://%c.tile.openstreetmap.org/%d/%d/%d.png",
    };
    /**
     * Upper bound used by setZoom for the source with the same index.
     */
    public static final int[] MAP_MAX_ZOOMS = {
            19, 17, 19, 20, 20, 18, 20, 20, 20, 20
    };

    // Touch state
    public float downX, downY;
    public float lastX, lastY;
    /**
     * Time and position of the last move sample used for the fling velocity.
     */
    public long lastEventTime;
    /**
     * Fling velocity in pixels per millisecond, clamped to 7.5 on ACTION_UP.
     */
    public float flingVelocityX, flingVelocityY;
    /**
     * Set when a fling starts on ACTION_UP; animateTo does nothing while it is true.
     */
    public boolean dragging;

    // What to draw
    public float scale = 1.0f;
    /**
     * Drawn tile edge in pixels; onSizeChanged makes it a multiple of 128, and drawBuffer lowers
     * it by 128 when drawing fails.
     */
    public int tileSize = 512;
    public int tileSizePx = 512;
    public int zoomLevel = 15;
    public int maxZoom = 18;

    // Where to draw
    public int offsetX = 0, offsetY = 0;
    public int tileCols, tileRows;
    /**
     * Grid cell count, doubled in radar mode; it is the denominator of the loading label, and the
     * memory cache is searched only once half this many tiles are held.
     */
    public int cacheLimit = 0;
    /**
     * Number of tiles missing in the last buffer redraw; a nonzero value forces a redraw on every
     * frame.
     */
    public int loadingCount = 0;

    // Buffer cache
    public int viewWidth = -1, viewHeight = -1;
    public int bufferWidth = -1, bufferHeight = -1;
    public Bitmap mapBitmap;
    public Canvas bufferCanvas;

    /**
     * Drawn into the buffer in centered-frame coordinates; while isActive returns true the buffer
     * is redrawn on every frame.
     */
    public CanvasLayer overlay;

    public float unusedRotation = 0;
    /**
     * Degrees; the canvas is rotated by -rotation, and rotationMatrix rotates by +rotation about
     * the view center to map touches into the map frame.
     */
    public float rotation = 0;
    public final Matrix rotationMatrix = new Matrix();
	
	// Measured view
	public int measuredWidth;

    public String tagText;
    public String subtitle;

    public int deletedCount = 0;
    public int unusedCount = 0;
	
	// Map info
    public final TileMath tileMath;
	public String mapName = "";
	public String mapUrlFormat = "";
	/**
	 * cacheDir plus the map name; tiles are stored under it as zoom/x.y.png.
	 */
	public String mapFolder = "";

    // Handler for delayed map actions
    public final Handler handler = new Handler();

    // Radar option
    public final String radarUrlBase = "https://tilecache.rainviewer.com/v2/radar/";
    public final int radarTileSize = 256;
    public final int radarColorScheme = 2;
    public final int radarSmooth = 1;  // 0/1

    public final Paint paint;

    /**
     * When false, loadTile serves only memory and disk hits and never downloads.
     */
    public boolean tileLoadingEnabled = true;
	public boolean radarMode = false;
    /**
     * Frame time as HH:mm for the top label.
     */
    public String radarTimeText = "";
    /**
     * Unix seconds of the radar frame, always a multiple of 600.
     */
    public long radarTimestamp = 0;
    /**
     * 0 is the latest frame and negative values are older 10-minute frames; only frame 0 uses
     * radarCache.
     */
    public int radarFrameOffset = 0;
    public final int radarDefaultZoom = 13;
    // The animation steps from offset -radarDefaultZoom to 0, one frame each
    public int radarFrameCount = radarDefaultZoom + 1;

    // Tile sources: keys (empty skips Google tiles), the file server used instead of https, counters
    public String gmapKey = "", hereApiKey = "";
    public final String[] gmapSessions = {"", "", ""};
    public String serverHost = null;
    public int serverPort = 9668;
    public String userAgent = null;
    public int errorCount = 0;
	
	public TileMapView(Context context, String name, File mapFolder) {
		super(context);
		new Timer();
		debugLog("MyMapView: init");
		paint = new Paint();
        this.context = context;

        if (name == null) {
            name = MAP_NAMES[0];
        }

        if (mapFolder == null) {
            mapFolder = this.context.getFilesDir();
        }
        radarTitle = null;
        markerCount = 0;

		// Initialize variables with defaults
		this.cacheDir = mapFolder;
        debugLog("MapView: create maps_folder");
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdir();
        }

        // An empty .nomedia file tells Android's media scanner to skip the folder's tile images; a
        // failure to create it is ignored.
        File noMediaFile = new File(this.cacheDir, ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                // ignored
            }
        }

        debugLog( "MapView: clean up");
        new MapCleanupTask(this, 1).execute();

		zoomLevel = 10;
		centerLatDeg = 49.555;
		centerLonDeg = 6.823;
        // The TileMath fields are set for zoom 0 with a world one tile wide, then setZoom moves it
        // to zoomLevel 10.
        int defaultBitmapSize = tileSize;
        TileMath tileMath = new TileMath();
        tileMath.tileSize = defaultBitmapSize;
        tileMath.zoom = 0;
        tileMath.worldSize = defaultBitmapSize;
        tileMath.maxTile = 0;
        this.tileMath = tileMath;
        tileMath.setZoom(zoomLevel);
		tileLoadingEnabled = true;
		
		setBackgroundColor(0xffbbbbbb);
		// setMapSource also sets maxZoom and mapFolder, and clamps zoomLevel to the new source's
		// limit.
		if (name != null) {
			setMapSource(name);
		}

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// densityDpi / 160 is the density factor, so the text is 20 dp, e.g. 480 dpi gives 3 and a
		// 60 px text size.
		float scale = context.getResources().getDisplayMetrics().densityDpi / 160.f;
		paint.setTextSize((int) (scale * 20 + 0.5));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(1);
	}
	
    /**
     * Locale.US keeps a dot as the decimal separator; any formatting exception yields an empty
     * string.
     */
    public static String formatSafe(String format, Object... args) {
		String ret = "";
		try {
			ret = String.format(Locale.US, format, args);
		} catch (Exception e) {
			// empty
		}
		return ret;
	}
	
	// Drawing related functions

    public final void updateInfoText() {
		int tagColor = 0xFF303030;
		String tagText;
		int subColor;
		String subtitle;
        double zoomLevel = this.zoomLevel;

		if (radarMode) {
			subtitle = " http://rainviewer.com ";
			subColor = 0xFFC40000;
		} else {
			if (mapName.startsWith("OSM")) {
				subtitle = "© OSM Contributors";
			} else if (mapName.startsWith("GMap")) {
			    subtitle = "LOGO:GOOGLE";
            } else if (mapName.startsWith("HERE")) {
                subtitle = "LOGO:HERE";
            } else {
				subtitle = "";
			}
			subColor = 0xFF303030;
		}

        if (scale != 1) {
            // Fractional zoom is log2(scale) plus the level, e.g. scale 1.5 at zoom 12 gives
            // 12.58.
            tagText = TextUtil.newBuilder(mapName).append(formatSafe("  %.2f", Math.log(scale) / Math.log(2.0) + zoomLevel)).toString();
        } else if (zoomScale != 1) {
            // Shows log2(zoomScale) minus 0.01 plus the level, e.g. zoomScale 1.5 at zoom 10 gives
            // 10.575, printed as "10.6".
            tagText = TextUtil.newBuilder(mapName).append(formatSafe("  %.1f", Math.log(zoomScale) / Math.log(2.0) - 0.01 + zoomLevel)).toString();
        } else if (radarMode) {
			// Red marks an older radar frame and dark gray the latest one.
			tagColor = (radarFrameOffset == 0 ? 0xFF303030 : 0xFFC40000);
			tagText = "Radar  " + radarTimeText;
		} else if (loadingCount > 0) {
			tagText = formatSafe("Loading  %d / %d", loadingCount, cacheLimit);
		} else {
			tagText = TextUtil.newBuilder(mapName).append(formatSafe("  %d ", (int) (zoomLevel + 0.5))).toString();
		}

        showTopLabel(tagText, tagColor);
        showBottomLabel(subtitle, subColor);
	}

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; listFiles
     * returns null for plain files, which stops the recursion.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        File[] files = fileOrDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursive(file);
            }
        }

        fileOrDirectory.delete();
    }
	
	public final void drawCrosshair(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		if (isSatelliteMap()) {
			paint.setColor(0xFFFFFF80);
		} else {
			paint.setColor(0xFF777777);
		}
		int cx = this.viewWidth / 2;
		int cy = viewHeight / 2;
		// Integer division before the float conversion, e.g. width 1080 gives a circle radius of
		// 18.
		float n = this.viewWidth / 60;
		canvas.save();
		canvas.translate(cx, cy);
		paint.setStrokeWidth(this.viewWidth / 640f);
		canvas.drawCircle(0, 0, n, paint);
		// The four lines run from the circle edge past the view edges, so the crosshair center
		// stays open.
		canvas.drawLine(-this.viewWidth, 0, -n, 0, paint);
		canvas.drawLine(n, 0, this.viewWidth, 0, paint);
		canvas.drawLine(0, -viewHeight, 0, -n, paint);
		canvas.drawLine(0, n, 0, viewHeight, paint);

		// Show current position (lat, lon)
        double cxp = tileMath.lonToPixelX(centerLonDeg);
        double cyp = tileMath.latToPixelY(centerLatDeg);
        // The pan is subtracted because dragging moves the map with the finger, so the point under
        // the crosshair lies panX pixels opposite the drag from the center.
        double lat = tileMath.pixelYToLat(cyp - panY);
        double lon = tileMath.pixelXToLon(cxp - panX);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		if (isSatelliteMap()) {
			paint.setColor(Color.rgb(255, 255, 128));
		} else {
			paint.setColor(Color.BLACK);
		}
		String text = labelAt(lat, lon);
		if (text != null)
			canvas.drawText(text, n + 2, -(n + 2), paint);
		canvas.restore();
	}

    /**
     * Returning null draws no coordinate text; subclasses may override it.
     */
    public String labelAt(double lat, double lon) {
        return null;
    }

    public void debugLog(String text) {
    }

    public abstract void showMessage(String message);

    /**
     * A true return consumes the event before the built-in panning runs.
     */
    public abstract boolean handleGesture(MotionEvent ev);

	public abstract void showTopLabel(String tagText, int tagColor);

	public abstract void showBottomLabel(String subtitle, int subColor);

    /**
     * Maps a view pixel to coordinates at the current zoom, without pan, scale or rotation; the
     * view's middle maps to the center.
     */
    public final Location locationAt(int x, int y) {
        double cx = tileMath.lonToPixelX(centerLonDeg);
        double cy = tileMath.latToPixelY(centerLatDeg);
        double lon = tileMath.pixelXToLon(cx - viewWidth / 2 + x);
        double lat = tileMath.pixelYToLat(cy - viewHeight / 2 + y);
		Location loc = new Location("map");
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		return loc;
	}
	
	// Converts a coordinate to a point in the buffer bitmap
	public final void latLonToPoint(double lat, double lon, Point pt) {
        double cx = tileMath.lonToPixelX(centerLonDeg);
        double cy = tileMath.latToPixelY(centerLatDeg);
        double cpx = tileMath.lonToPixelX(lon) - (cx - bufferWidth / 2);
        double cpy = tileMath.latToPixelY(lat) - (cy - bufferHeight / 2);
		pt.x = (int) (cpx + 0.5);
		pt.y = (int) (cpy + 0.5);
	}
	
	/**
	 * A null location leaves pt unchanged.
	 */
	public final void locationToPoint(Location loc, Point pt) {
		if (loc != null)
			latLonToPoint(loc.getLatitude(), loc.getLongitude(), pt);
	}
	
	/**
	 * Writes latitude to index 0 and longitude to index 1, including the drag offset.
	 */
	public final void fillCenter(double[] latLon) {
        double cx = tileMath.lonToPixelX(centerLonDeg);
        double cy = tileMath.latToPixelY(centerLatDeg);
        latLon[0] = tileMath.pixelYToLat(cy - panY);
        latLon[1] = tileMath.pixelXToLon(cx - panX);
	}
	
	// onDraw() draws the tiles to the offscreen buffer and then
	// draws the buffer to screen.
	@Override
	public final void onDraw(Canvas canvas) {
		final TileMath tm = tileMath;
		Paint paint = this.paint;

		updateInfoText();
		
		// Check if anything to draw
		double centerPx = tm.lonToPixelX(centerLonDeg);
        double centerPy = tm.latToPixelY(centerLatDeg);
		// First grid tile: the center tile minus half the grid, e.g. center tile 100 with 4
		// columns gives 98.
		long offsetTx = tm.lonToTileX(centerLonDeg) - tileCols / 2;
		long offsetTy = tm.latToTileY(centerLatDeg) - tileRows / 2;
		// Adjustment for even number of tiles
		if (tileCols % 2 == 0 && centerPx % tileSize > tileSize / 2)
			offsetTx++;
		if (tileRows % 2 == 0 && centerPy % tileSize > tileSize / 2)
			offsetTy++;
		// Buffer offset of the first tile, e.g. tileSize 512, bufferWidth 2048 and centerPx 51456
		// give 98*512-(51456-1024) = -256.
		int offsetPx = (int) (offsetTx * tileSize - (centerPx - bufferWidth / 2));
		int offsetPy = (int) (offsetTy * tileSize - (centerPy - bufferHeight / 2));
		offsetX = (offsetPx);
		offsetY = (offsetPy);
		
		// A redraw is needed whenever any tile was missing last time or the center or tile offset
		// changed.
		boolean bufferUnchanged = (loadingCount == 0 && centerPx == lastCenterX && centerPy == lastCenterY && offsetTx == lastTileX && offsetTy == lastTileY );
		
		// Tile map image is drawn on a buffer bitmap at first,
		// then the buffer bitmap is drawn to the Canvas.
		if (bufferUnchanged && (overlay == null || !overlay.isActive())) {
			updateInfoText();
		} else { // Redraw bufferBitmap
			bufferCanvas.drawColor(0xFFBBBBBB);
			paint.setStrokeWidth(this.viewWidth / 640f);
			paint.setTextAlign(Paint.Align.CENTER);
			lastTileX = offsetTx;
			lastTileY = offsetTy;
			lastCenterX = centerPx;
			lastCenterY = centerPy;
			loadingCount = 0;
			for (int cx = 0; cx < tileCols; cx++) {
				for (int cy = 0; cy < tileRows; cy++) {
					Canvas canvas1 = bufferCanvas;
					if (cx < 0 || cx >= tileCols || cy < 0 || cy >= tileRows)
						continue;
					int px = cx * tileSizePx;
					int py = cy * tileSizePx;
					long tx = offsetTx + cx;
					long ty = offsetTy + cy;
					// Tiles outside the world range are filled with the background color and never
					// loaded.
					if (tx < 0 || tx >= tm.tileCount() || ty < 0 || ty >= tm.tileCount()) {
						paint.setColor(0xffbbbbbb);
						paint.setStyle(Paint.Style.FILL);
						canvas1.drawRect(px, py, px + tileSize, py + tileSize, paint);
						continue;
					}
					Bitmap currentTile = loadTile(mapUrlFormat, mapFolder, zoomLevel, tx, ty, primaryCache, false);
					if (currentTile != null) {
						int sx = tileSizePx;
						int sy = tileSizePx;
						Rect dr = new Rect(px, py, px + sx, py + sy);
						canvas1.drawBitmap(currentTile, null, dr, null);
						// Without a ring cache the decoded bitmap is held nowhere else, so it is
						// recycled after drawing.
						if (primaryCache == null)
							currentTile.recycle();
					} else {
						loadingCount++;
						paint.setColor(0xffbbbbbb); // background color = 0xffbbbbbb
						paint.setStyle(Paint.Style.FILL);
						canvas1.drawRect(px, py, px + tileSize, py + tileSize, paint);
						paint.setColor(0xffdddddd);
						// Top-left corner of the tile
						double lon = tm.pixelXToLon(tx * tm.tileSize);
						double lat = tm.pixelYToLat(ty * tm.tileSize);
						String tileText = formatSafe("%d/%d/%d", this.zoomLevel, tx, ty);
						int lh = tileSize / 10;
						canvas1.drawText(this.mapName, px + tileSize / 2, py + tileSize / 2 - lh / 2 - lh, paint);
						canvas1.drawText(tileText, px + tileSize / 2, py + tileSize / 2 - lh / 2, paint);
						canvas1.drawText(formatSafe("%.6f", lat), px + tileSize / 2, py + tileSize / 2 - lh / 2 + lh, paint);
						canvas1.drawText(formatSafe("%.6f", lon), px + tileSize / 2, py + tileSize / 2 - lh / 2 + 2 * lh, paint);

						paint.setStyle(Paint.Style.STROKE);
						canvas1.drawRect(px, py, px + tileSize + 1, py + tileSize + 1, paint);
						if (cancelled && markerCount > 0) {
							canvas1.drawText(formatSafe("[ %d ]", markerCount), px + tileSize / 2, py + tileSize / 2 - lh / 2 + 3 * lh, paint);
						}
					}

					if (radarMode) {
						String url = radarUrlBase + radarTimestamp + "/" + radarTileSize + "/%d/%d/%d/" + radarColorScheme + "/" + radarSmooth + "_0.png";
						String folder = cacheDir.getPath() + "/Radar/" + radarTimestamp;
						// Only the latest frame goes through radarCache; older frames are decoded,
						// drawn and recycled each time.
						currentTile = loadTile(url, folder, zoomLevel, tx, ty, radarFrameOffset == 0 ? radarCache : null, true);
						if (currentTile != null) {
							int sx = tileSizePx;
							int sy = tileSizePx;
							Rect dr = new Rect(px, py, px + sx, py + sy);
							canvas1.drawBitmap(currentTile, null, dr, null);
							if (radarCache == null || radarFrameOffset < 0) {
								currentTile.recycle();
							}
						} else {
							loadingCount++;

							paint.setStyle(Paint.Style.FILL);
							paint.setColor(0xffff0000);
							String tileText = formatSafe("%d/%d", tx, ty);
							canvas1.drawText(tileText, px + tileSize / 2, py + tileSize / 2, paint);
						}
					}
				}
			}
			// Overlay coordinates are in the centered frame of latLonToPoint, while the bitmap is
			// drawn shifted by offsetX and offsetY, so the translation lines them up.
			if (overlay != null) {
				bufferCanvas.save();
				bufferCanvas.translate(-offsetX, -offsetY);
				overlay.draw(bufferCanvas);
				bufferCanvas.restore();
			}
			updateInfoText();
		}
		
		float bw = bufferWidth * scale;
		float bh = scale * bufferHeight;
		// The buffer is centered in the view plus the drag, scaled about its own corner, and
		// rotated about the view center.
		float bx = (viewWidth - bw) / 2 + panX;
		float by = (viewHeight - bh) / 2 + panY;
		canvas.save();
        canvas.rotate(-rotation, this.viewWidth / 2,
        	viewHeight / 2);
		canvas.scale(scale, scale, bx, by);
		drawBuffer(canvas, bx, by);
		canvas.restore();
		drawCrosshair(canvas);
		// Redraws every 250 ms while tiles are still loading and no drag is in progress, so
		// downloaded tiles appear.
		if (loadingCount > 0 && panX == 0 && panY == 0) {
			postInvalidateDelayed(250);
		}

		if (animSteps == 0) {
			if (pendingAction != null) {
				Runnable runNext = pendingAction;
				pendingAction = null;
				handler.postDelayed(new SwitchRunnable(runNext,0), actionDelay);
			}
			return;
		}
		bw = bufferWidth * zoomScale;
		bh = zoomScale * bufferHeight;
		bx = (viewWidth - bw) / 2;
		by = (viewHeight - bh) / 2;
		float stepOffset;
		// The per-frame shift is animDx times stepOffset, which is animStep doubled when zooming
		// in and halved when zooming out, e.g. frame 5 of a zoom-in shifts by 10 animDx.
		if (zoomStep < 0) {
			stepOffset = animStep * 0.5f;
		} else if (zoomStep > 0) {
			stepOffset = animStep * 2.0f;
		} else {
			stepOffset = animStep;
		}
		bx -= animDx * stepOffset;
		by -= stepOffset * animDy;
		canvas.save();
		canvas.rotate(-rotation, this.viewWidth / 2, viewHeight / 2);
		canvas.scale(zoomScale, zoomScale, bx, by);
		drawBuffer(canvas, bx, by);
		canvas.restore();
		drawCrosshair(canvas);
		zoomScale += zoomStep;
		// Skipping frame 0 adds rotateStep exactly animSteps times, reaching the full rotation
		// change on the last frame.
		if (animStep > 0)
			rotation += rotateStep;
		animStep++;
		// Frames 0 through animSteps are drawn, each one scheduling the next with invalidate.
		if (animStep <= animSteps) {
			invalidate();
			return;
		}
		// Animation finished
		setZoom(animTargetZoom);
		rotationMatrix.setRotate(rotation, this.viewWidth / 2,
                viewHeight / 2);
		centerLatDeg = latStep * animSteps + centerLatDeg;
		centerLonDeg = animSteps * lonStep + centerLonDeg;
		resetAnimation();
		if (pendingAction != null) {
			Runnable run = pendingAction;
			pendingAction = null;
			handler.postDelayed(new SwitchRunnable(run, 1), actionDelay);
		}
		postInvalidateDelayed(250);
	}
	
	// Draws the buffer bitmap; if that fails the tile size is reduced
	// and the buffer is rebuilt.
	public final void drawBuffer(Canvas canvas, float x, float y) {
		try {
			canvas.drawBitmap(mapBitmap, x + offsetX, y + offsetY, null);
		} catch (Exception e) {
			int bkupTileCols = tileCols;
			int bkupTileRows = tileRows;
			tileSize -= 128;
			this.tileSizePx = tileSize;
			showMessage(formatSafe("Resize Buffer: %d x %d x %d", bkupTileCols, bkupTileRows, tileSize));
            tileMath.tileSize = tileSize;
            tileMath.worldSize = tileSize << tileMath.zoom;
            tileMath.maxTile = (1L << tileMath.zoom) - 1;
			resizeTiles(bkupTileCols, bkupTileRows);
			lastTileX = 0; lastTileY = 0;
		}
	}

	/**
	 * Coordinates outside ±180 longitude or ±85 latitude are ignored, leaving the map unchanged.
	 */
	public final void setCenter(double lat, double lon) {
		// Avoid going to that far
		if (lon < -180 || lon > 180 || lat < -85 || lat > 85) {
			return;
		}
		centerLatDeg = lat;
		centerLonDeg = lon;
		postInvalidate();
	}

	/**
	 * Rounds the current time, less 60 s, down to 10 minutes and adds offset*600, e.g. 12:07:30
	 * with offset -1 gives 11:50.
	 */
	public final void setRadarTime(int offset) {
		Date date = new Date();
        long millis = date.getTime() / 1000;
		millis -= 60; // 0-1 minutes delay
		millis /= 600; // in 10 minute steps
		millis *= 600;
		millis += offset * 600;
		radarTimestamp = millis;
		Date frameDate = new Date(radarTimestamp * 1000);
		radarTimeText = TextUtil.formatDate("HH:mm", frameDate);
		radarFrameOffset = offset;
	}

	public final void resetAnimation() {
		animSteps = 0;
		animStep = 0;
		panX = 0F;
		panY = 0F;
		zoomScale = 1;
		zoomStep = 0;
		rotateStep = 0;
		animTargetZoom = zoomLevel;
	}
	
	/**
	 * Animates at most one zoom level and jumps the rest at once; -1 keeps the zoom, and the call
	 * does nothing while a drag, pan, scale or animation is active.
	 */
	public final void animateTo(double lat, double lon, int zoomLevel, float rotation) {
		if (viewWidth <= 0 || viewHeight <= 0)
			return;
		if (panX != 0 || panY != 0 || scale != 1 || zoomScale != 1 || dragging || animStep > 0)
			return;
		
		int zoomChange = 0;
		if (zoomLevel != -1)
			zoomChange = zoomLevel - this.zoomLevel;
		// force the buffer to be redrawn
		lastTileX = 0;
		lastTileY = 0;
		
		// If more than 1 level change needed, 
		if (zoomChange > 1) {
			setZoom(this.zoomLevel + zoomChange - 1);
			zoomChange = 1;

		}
		if (zoomChange < -1) {
			setZoom(this.zoomLevel + zoomChange + 1);
			zoomChange = -1;
		}
		// Calculate
		double startLat = centerLatDeg;
		double startLon = centerLonDeg;
		latStep = lat - startLat;
		lonStep = lon - startLon;
        double dx = tileMath.lonToPixelX(lon) - tileMath.lonToPixelX(startLon);
        double dy = tileMath.latToPixelY(lat) - tileMath.latToPixelY(startLat);
		double pixels = Math.hypot(dx, dy);
		animDx = (float) dx;
		animDy = (float) dy;
		// For far targets, e.g. 5000 px away, the center jumps by a factor of 0.6 in degrees and
		// MapMoveTask is posted with the real target.
		if (pixels > 2001) {
			// Jump so that only 2000 pixels are left to animate
			double factor = (pixels - 2000) / pixels;
			centerLatDeg = latStep * factor + startLat;
			centerLonDeg = factor * lonStep + startLon;
			postInvalidate();
			handler.post(new MapMoveTask(this, lat, lon, zoomLevel, rotation));
			return;
		}
		// Set animation variables
		float rotationDegree = rotation - this.rotation;
        // Takes the shorter turn, e.g. from 350 to 10 degrees gives -340 + 360 = 20.
        if (rotationDegree > 180) {
			rotationDegree -= 360;
		}
		if (rotationDegree < -180) {
			rotationDegree += 360;
		}
		if (zoomChange == 0 && pixels < 3 && Math.abs(rotationDegree) < 1 ) {
			postInvalidate();
			return;
		}
		// One frame per 25 px, at least one per 3 degrees of rotation, at least 20 with a zoom
		// change, clamped to 10 through 50; e.g. 600 px and 90 degrees give 30 frames.
		animSteps = (int) (pixels / 25);
		int rsteps = (int)((Math.abs(rotationDegree) / 3) + 0.5f);
		if (rsteps > animSteps)
			animSteps = rsteps;
		if (zoomChange != 0 && animSteps < 20)
			animSteps = 20;
		if (animSteps > 50)
			animSteps = 50;
		if (animSteps < 10)
			animSteps = 10;
		animStep = 0;
		rotateStep = rotationDegree / animSteps;
		zoomScale = 1;
		zoomStep = 0;
		animTargetZoom = this.zoomLevel;
		// Zooming in grows zoomScale toward 2 and zooming out shrinks it toward 0.5, matching one
		// zoom level.
		if (zoomChange > 0) {
			zoomStep = 1f / animSteps;
			animTargetZoom = this.zoomLevel + 1; 
		} else if (zoomChange < 0) {
			zoomStep = -0.5f / animSteps;
			animTargetZoom = this.zoomLevel - 1;
		} 
		latStep /= animSteps;
		lonStep /= animSteps;
		animDx /= animSteps;
		animDy /= animSteps;
		postInvalidate();
	}

	public final void animateRotation(float rotate) {
		animateTo(centerLatDeg, centerLonDeg, zoomLevel, rotate);
	}

	/**
	 * Counts the tiles covering the current view bounds at each level from fromZ to toZ inclusive;
	 * it returns 0 when fromZ is greater than toZ.
	 */
	public final long countTiles(int fromZ, int toZ) {
		TileMath tm = tileMath;
		double[] lonBounds = new double[2];
		double[] latBounds = new double[2];
		fillViewBounds(latBounds, lonBounds);
		long num = 0;
		for (int level = fromZ; level <= toZ; level++) {
			tm.setZoom(level);
			long minX = tm.lonToTileX(lonBounds[0]);
			long maxX = tm.lonToTileX(lonBounds[1]);
			long minY = tm.latToTileY(latBounds[1]);
			long maxY = tm.latToTileY(latBounds[0]);
			long numLevel = (maxY - minY + 1) * (maxX - minX + 1);
			num += numLevel;
		}
		tm.setZoom(zoomLevel);
		return num;
	}
	
	/**
	 * Counts files named x.y.png in mapFolder/level whose numbers fall inside the view's tile
	 * range at that level.
	 */
	public final long countCachedTiles(int fromZ, int toZ) {
		TileMath tm = tileMath;
		double[] lonBounds = new double[2];
		double[] latBounds = new double[2];
		fillViewBounds(latBounds, lonBounds);
		long num = 0;
		for (int level = fromZ; level <= toZ; level++) {
			tm.setZoom(level);
			long minX = tm.lonToTileX(lonBounds[0]);
			long maxX = tm.lonToTileX(lonBounds[1]);
			long minY = tm.latToTileY(latBounds[1]);
			long maxY = tm.latToTileY(latBounds[0]);
			String fomular = formatSafe("/%d", level);
			File cacheFolder = new File(mapFolder + fomular);
			if (!cacheFolder.exists()) {
				continue;
			}

			File[] list = cacheFolder.listFiles();
			for (File file : list) {
				String name = file.getName();
				int dot1 = name.indexOf(".");
				int dot2 = name.indexOf(".png");
				if (dot1 == -1 || dot2 == -1) {
					continue;
				}
				int tx = Integer.parseInt(name.substring(0, dot1));
				int ty = Integer.parseInt(name.substring(dot1 + 1, dot2));
				if (tx >= minX && tx <= maxX && ty >= minY && ty <= maxY) {
					num++;
				}
			}
		}
		tm.setZoom(zoomLevel);
		return num;
	}
	
	/**
	 * Recursively deletes .thr and .tag files and counts them in deletedCount; a .thr file is what
	 * makes loadTile skip a duplicate download.
	 */
	public final void deleteStaleFiles(File directory) {
        File[] fileLists = directory.listFiles();
		if (fileLists == null)
			return;
        for (File fileList : fileLists) {
			if (fileList.isDirectory()) {
				deleteStaleFiles(fileList);
				continue;
			}
			String name = fileList.getName();
			if (name.endsWith(".thr") || name. endsWith(".tag")) {
				fileList.delete();
				deletedCount++;
			}
		}
	}
	
	/**
	 * Bounds are taken at the current zoom, without pan, scale or rotation.
	 */
	public final void fillViewBounds(double[] lat, double[] lon) {
        double centerPixelX = tileMath.lonToPixelX(centerLonDeg);
        double centerPixelY = tileMath.latToPixelY(centerLatDeg);
		lon[0] = tileMath.pixelXToLon(centerPixelX - viewWidth / 2);
		lon[1] = tileMath.pixelXToLon(centerPixelX + viewWidth / 2);
		lat[1] /* top */ = tileMath.pixelYToLat(centerPixelY - viewHeight / 2); 
		lat[0] /* bottom */ = tileMath.pixelYToLat(centerPixelY + viewHeight / 2);
	}
	
	public final void zoomToBox(double minLat, double minLon, double maxLat,
			double maxLon) {
		double clat = (minLat + maxLat) / 2;
		double clon = (minLon + maxLon) / 2;
		// Widens the box to at least 0.001 degrees around its center, e.g. a single point at 49.5
		// becomes 49.4995 to 49.5005.
		double margin = 0.0005;

		if (minLat > clat - margin) minLat = clat - margin;
		if (maxLat < clat + margin) maxLat = clat + margin;
		if (minLon > clon - margin) minLon = clon - margin;
		if (maxLon < clon + margin) maxLon = clon + margin;
		
		int minZoom;
		// A box at (0,0) gets zoom 2; otherwise this finds the highest zoom down from maxZoom at
		// which the box fits in 90% of the view, ending at 0 if none fits.
		if (Math.abs(minLon) < 0.001 && Math.abs(maxLon) < 0.001 && Math.abs(minLat) < 0.001 && Math.abs(maxLat) < 0.001) {
			minZoom = 2;
		} else {
			double width = viewWidth * 0.9;
			double height = viewHeight * 0.9;
			if (width == 0 || height == 0) {
				// Before layout, the display size is used instead, at 90% width and 70% height.
				Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 		Point size = new Point();
		 		d.getSize(size);
		 		width = size.x * 0.9;
		 		height = size.y * 0.7;
		 	}
			for (minZoom = maxZoom; minZoom > 0; minZoom--) {
                tileMath.setZoom(minZoom);
                double tminx = tileMath.lonToPixelX(minLon);
                double tmaxx = tileMath.lonToPixelX(maxLon);
                double tminy = tileMath.latToPixelY(maxLat);
                double tmaxy = tileMath.latToPixelY(minLat);
				if (tmaxx - tminx < width && tmaxy - tminy < height)
					break;
			}
            tileMath.setZoom(zoomLevel);
		}
		// Runs DelayedLayoutRunnable 100 ms after the animation ends.
		pendingAction = new DelayedLayoutRunnable(1,this);
		actionDelay = 100;
		animateTo(clat, clon, minZoom, rotation);
	}

    /**
     * Returns a bitmap from memory or disk, or null while the tile is out of range or being
     * fetched; callers count null as loading.
     */
    public final Bitmap loadTile(String mapUrlFormat, String folder, int z, long tx, long ty, BitmapRing cache, boolean isRadar) {
        final TileMath tm = tileMath;
		if (tx < 0 || tx >= tm.tileCount()) {
			return null;
		}
		if (ty < 0 || ty >= tm.tileCount()) {
			return null;
		}
		Bitmap ret = null;
		String imageName = formatSafe("%d.%d.png", tx, ty);
		File imageFolder = new File(folder + "/" + z);
		File imageFile = new File(imageFolder, imageName);
		imageFolder.mkdirs();
		// Cache key from the tile numbers, e.g. tx 5, ty 3 gives 3*2^30+5; radar keys are negated.
		// Zoom and source are not part of it.
		long royal = (ty << 30) + tx;
		if (isRadar)
			royal = -royal;
		// Try get from memory cache
		if (cache != null && cache.tail >= (cacheLimit / 2)) {
			cache.count++;
			for (int i = 0; i < cache.bitmaps.length; i++) {
				int offset = (cache.head + i) % cache.bitmaps.length;
				Bitmap candidate = cache.bitmaps[offset];
				if (candidate == null) {
					break;
				}
				if (cache.timestamps[offset] == royal) {
					ret = candidate;
					break;
				}
			}
			if (ret != null)
				cache.hits++;
		}
		if (ret != null) {
			return ret;
		}

		long now = System.currentTimeMillis();

		if (imageFile.exists()) {
			ret = BitmapFactory.decodeFile(imageFile.getPath());
			if (ret == null) {
				debugLog("Decode Failed\n" + imageFile.getPath());
				// An undecodable file is deleted only if it is more than 100 ms old.
				if (imageFile.lastModified() < now - 100) {
					imageFile.delete();
				}
			}
		}
		if (ret != null) {
			if (cache != null) {
				// New entries go one slot before head, wrapping to the end, and the bitmap they
				// replace is recycled.
				cache.head--;
				if (cache.head < 0)
					cache.head = cache.bitmaps.length - 1;
				Bitmap old = cache.bitmaps[cache.head];
				if (old != null)
					old.recycle();
				cache.bitmaps[cache.head] = ret;
				cache.timestamps[cache.head] = royal;
				if (cache.tail < cache.bitmaps.length)
					cache.tail++;
			}
			return ret;
		}
		if (!tileLoadingEnabled)
			return null;
		if (activeThreads.get() > 64) {
			debugLog("Reached max active thread num.");
			return null;
		}
		// The .thr marker next to the target file means a download is already running for this
		// tile.
		File newFile = new File(imageFile.getPath() + ".thr");
		if (newFile.exists())
			return null;
		new TileDownloadTask(this, newFile, mapUrlFormat, z, tx, ty, imageFile).execute();
		return null;
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w == 0 || h == 0) {
			return;
		}

		viewWidth = w;
		viewHeight = h;

		// Tile size is round(w/128) - 2, at least 2, times 128, e.g. 1080 px gives 768 and 720 px
		// gives 512.
		tileSizePx = (int)(w / 128f + 0.5f) - 2;
		if (tileSizePx < 2)
			tileSizePx = 2;
        tileSizePx *= 128;
		tileSize = tileSizePx;
        tileMath.tileSize = tileSize;
        tileMath.worldSize = tileSize << tileMath.zoom;
        tileMath.maxTile = (1L << tileMath.zoom) - 1;
        if (w < 400)
			resizeTiles(3, 4);
		else if (w < 800)
			resizeTiles(4, 6);
		else if (w < 1000)
			resizeTiles(5, 7);
		else 
			resizeTiles(6, 9);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The buffer and caches are rebuilt only when the size changes; e.g. 6x9 tiles of 768 px give
	 * a 4608x6912 RGB_565 bitmap of about 64 MB.
	 */
	public final void resizeTiles(int cols, int rows) {
		tileCols = cols;
		tileRows = rows;
		int w = tileCols * tileSizePx;
		int h = tileRows * tileSizePx;
		if (w != bufferWidth || h != bufferHeight) {
			bufferWidth = w;
			bufferHeight = h;
			cacheLimit = tileCols * tileRows;
			primaryCache = new BitmapRing(this, cacheLimit);
			radarCache = new BitmapRing(this, cacheLimit);
			if (radarMode) {
				// Radar mode holds map and radar tiles, so the limit is doubled.
				cacheLimit *= 2;
			}
			if (mapBitmap != null) {
				mapBitmap.recycle();
			}
			mapBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			bufferCanvas = new Canvas(mapBitmap);
			if (overlay != null) {
				overlay.clear();
			}
			invalidate();
		}
	}
	
	@Override
	public final void setRotation(float rotation) {
		// Ignored during an animation, which sets rotation itself.
		if (animStep > 0)
			return;
		this.rotation = rotation;
		rotationMatrix.setRotate(rotation, viewWidth / 2, viewHeight / 2);
		this.postInvalidate();
	}
	
	@Override
	public final float getRotation() {
		return rotation;
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float xy[] = new float[2];
		xy[0] = ev.getX();
		xy[1] = ev.getY();
		// Maps the touch through the map's rotation so that pan deltas follow the rotated map.
		rotationMatrix.mapPoints(xy);
		ev.setLocation(xy[0], xy[1]);
		
		boolean ret = handleGesture(ev);
		if (ret) {
			return true;
		}
		
		float x = ev.getX();
		float y = ev.getY();
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Folds any leftover drag into the center before a new gesture begins.
			panBy(-panX, -panY);
			panX = panY = 0;
			flingVelocityY = flingVelocityX = 0;
			dragging = false;
			// use getEventTime() to make sure it the same time base as newly generated events
			long time = ev.getEventTime();
			downX = x;
			downY = y;
			lastEventTime = time;
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			time = ev.getEventTime();
			float v = (float) Math.hypot(flingVelocityX, flingVelocityY);
			float px = (float) Math.hypot(panX, panY);
			// Clamps the fling speed to 7.5 px/ms; a slow release or a drag under 10 px commits
			// the pan at once.
			if (v > 7.5f) {
				flingVelocityX *= 7.5f / v;
				flingVelocityY *= 7.5f / v;
			}
			if (v < 0.5f || px < 10) {
				panBy(-panX, -panY);
				panX = panY = 0;
				invalidate();
			} else {
				dragging = true;
				flingVelocityX *= 7f;
				flingVelocityY *= 7f;
				new MapCleanupTask(this, 0).execute();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			time = ev.getEventTime();
			float dx = x - lastX;
			float dy = y - lastY;
			float dt = time - lastEventTime;
			if (dt > 0 && Math.hypot(dx, dy) > 1) {
				// Velocity comes from the last sample that moved more than 1 px.
				flingVelocityX = (dx / dt);
				flingVelocityY = (dy / dt);
				lastEventTime = time;
				lastX = x;
				lastY = y;
			}
			panX = x - downX;
			panY = y - downY;
			invalidate();
			break;
		}
		return true;
	}
	
	/**
	 * Moves the center by a pixel delta at the current zoom.
	 */
	public final void panBy(float dx, float dy) {
		double cpx = tileMath.lonToPixelX(centerLonDeg);
		double cpy = tileMath.latToPixelY(centerLatDeg);
		cpx += dx;
		cpy += dy;
		centerLonDeg = tileMath.pixelXToLon(cpx);
		centerLatDeg = tileMath.pixelYToLat(cpy);
	}
	
	public final boolean isSatelliteMap() {
		return mapName.endsWith("Satellite");
	}
	
	public final void setZoomAndRefresh(int zoom) {
		setZoom(zoom);
		postInvalidate();
	}

	/**
	 * Clamps to 0 through maxZoom; the caches are cleared only on a real change, since their keys
	 * do not include the zoom.
	 */
	public final void setZoom(int zoom) {
		if (zoom < 0) {
			zoom = 0;
		}
		if (zoom > maxZoom) {
			zoom = maxZoom;
		}
		if (zoom == zoomLevel) {
			return;
		}
		if (primaryCache != null) {
			primaryCache.clear();
		}
		if (radarCache != null) {
			radarCache.clear();
		}
        this.zoomLevel = zoom;
        tileMath.setZoom(zoom);
	}
	
	/**
	 * Turning radar on doubles cacheLimit, selects the latest frame and sets zoom 6; turning it
	 * off while an older frame is shown reports a cancellation.
	 */
	public final void setRadarAnimating(boolean animating) {
		if (animating == radarMode)
			return;
		if (!animating && radarFrameOffset != 0)
			showMessage("Animation canceled.");
		if (animating) {
			cacheLimit = tileCols * 2 * tileRows;
			setRadarTime(0);
			setZoom(6);
		} else {
			cacheLimit = tileCols * tileRows;
		}

		radarMode = animating;
		lastTileX = 0; lastTileY = 0;
		postInvalidate();
	}

	/**
	 * Matches the name exactly; an unknown name selects index 0.
	 */
	public final void setMapSource(String mapName) {
		int index = -1;
		for (int i = 0; i < MAP_NAMES.length; i++) {
			if (mapName.equals(MAP_NAMES[i])) {
				index = i;
			}
		}
		if (index == -1) {
			index = 0;
		}
		this.mapName = MAP_NAMES[index];
		this.mapUrlFormat = MAP_URL_FORMATS[index];
		this.maxZoom = MAP_MAX_ZOOMS[index];
		this.mapFolder = cacheDir.getPath()+"/" + this.mapName;
		if (primaryCache != null) {
			primaryCache.clear();
		}
		this.tileRequests = 0;
		lastTileX = 0;
		lastTileY = 0;
		// Same-zoom calls leave the zoom unchanged unless it exceeds the new maxZoom, e.g. zoom 20
		// becomes 17 on OSM Terrain.
		setZoomAndRefresh(zoomLevel);
	}

}
