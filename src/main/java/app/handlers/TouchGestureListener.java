/*
 * Turns touches on a map into taps, double taps, long presses and two-finger rotate-and-zoom, for
 * the main layout's map (mode 0) or a waypoint map. Single-finger timing uses timers: a long-press
 * MapTimerTask after 750 ms and a single-tap MapTimerTask 150 ms after a quick lift. A double tap
 * launches a ShareExportTask with the first tap's position. A second finger starts a pinch that
 * rotates and scales the map view live; the final lift turns the scale into a zoom level and
 * launches a PellaVanTask. All gesture state lives in fields and is reset per gesture.
 */
package app.handlers;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.map.MapTimerTask;
import app.tracks.PellaVanTask;

import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.stracks.sTracksLayout;

import java.util.Timer;

public final class TouchGestureListener implements View.OnTouchListener {

    /**
     * Mode 0 treats target as an sTracksLayout; any other mode treats it as a MapLayer whose
     * activity is a WayPointMapActivity.
     */
    public final int mode;
    public final KeyEvent.Callback target;
    // false while the display is locked (DialogActionListener 4)
    public boolean enabled = true;

    /**
     * Pending 750 ms long-press timer, or null when none is pending.
     */
    public Timer longPressTimer;
    /**
     * Pending 150 ms single-tap timer, or null when none is pending.
     */
    public Timer tapTimer;
    /**
     * Pointer ids of the first and second finger, -1 until set.
     */
    public int pointerId1;
    public int pointerId2;
    /**
     * Time and position of the last first tap, used to spot a double tap; a time of 0 means no tap
     * is waiting.
     */
    public long lastTapTime;
    public float lastTapX;
    public float lastTapY;
    /**
     * Down position of the first finger, the reference for the move and tap tolerances.
     */
    public float startX;
    public float startY;
    /**
     * True from a two-finger down on distinct points until the final ACTION_UP.
     */
    public boolean rotating;
    /**
     * Finger angle when the second finger went down; rotation is measured against it.
     */
    public double lastAngle;
    public double prevAngle;
    public double startAngle;
    /**
     * Map zoom when the pinch began, otherwise -1.
     */
    public int zoomLevel;

    /**
     * Finger distance when the second finger went down; scale is the current distance divided by
     * it.
     */
    public double startDistance;
    public int zoomStart;
    public float scale;

    public TouchGestureListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
        this.pointerId1 = -1;
        this.pointerId2 = -1;
        this.zoomStart = 0;
        this.lastTapTime = 0;
        this.lastTapX = 0;
        this.lastTapY = 0;
        this.rotating = false;
        this.zoomLevel = -1;
        this.scale = 1.0f;
    }

    // --- Event Handler ---

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // While disabled, every event is consumed and nothing else runs.
        if (!enabled) return true;
        boolean consumed = false;

        int touchIndex;
        int touchVar1;

        int action = event.getActionMasked(); // Precompute the action
        int pointerCount = event.getPointerCount();
        int pointerIndex = event.getActionIndex();
        long eventTime = event.getEventTime();

        if (longPressTimer != null) {
            // Cancel long-press detection on lift or when more than one finger touches
            if (action == MotionEvent.ACTION_UP || pointerCount > 1) {

                longPressTimer.cancel();
                longPressTimer = null;
            }
        }

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                pointerId1 = event.getPointerId(pointerIndex);
                startX = event.getX(pointerIndex);
                startY = event.getY(pointerIndex);

                // currentZoom gives 0 in any mode other than 0.
                zoomStart = currentZoom();

                // Start long-press timer
                longPressTimer = new Timer();
                // MapTimerTask 0 fires after 750 ms unless a lift, a second finger or a move of
                // more than 25 px cancels the timer first.
                MapTimerTask ttt1 = new MapTimerTask(0, this);
                longPressTimer.schedule(ttt1, 750);

                // --- Double-tap detection ---
                double tapDistance = Math.hypot(startX - lastTapX, startY - lastTapY);
                // A down within 300 ms of the last recorded tap counts as the second tap.
                int tapTag = (eventTime - lastTapTime < 300) ? 1 : 0;

                if (tapTag != 0) {
                    if (tapTimer != null) {
                        tapTimer.cancel();
                        tapTimer = null;
                    }
                    // lastTapTime is reset here, so the lift of this second tap cannot schedule a
                    // single-tap timer.
                    lastTapTime = 0;
                    // Only a second tap closer than 50 px launches the task. Example: a first tap
                    // at (100, 200) and a second at (130, 240) are exactly 50 px apart, so nothing
                    // is launched.
                    if (tapDistance < 50) {
                        touchIndex = (int) lastTapX;
                        touchVar1 = (int) lastTapY;
                        switch (mode) {

                            case 0:
                                // Mode 0 launches ShareExportTask action 0; other modes launch
                                // action 2.
                                new ShareExportTask(this, touchIndex, touchVar1, 0).launch();
                                break;

                            default:
                                new ShareExportTask(this, touchIndex, touchVar1, 2).launch();
                                break;
                        }
                    }
                } else {
                    // Otherwise this down becomes the reference for the next double tap and for
                    // the lift's tap test.
                    lastTapTime = eventTime;
                    lastTapX = startX;
                    lastTapY = startY;
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                // --- Cancel pending tap and long-press timers ---
                if (tapTimer != null) {
                    tapTimer.cancel();
                }
                tapTimer = null;

                if (longPressTimer != null) {
                    longPressTimer.cancel();
                }
                longPressTimer = null;

                // Only the newest extra finger is tracked; a third finger replaces the second.
                pointerId2 = event.getPointerId(pointerIndex);

                // --- Prepare rotation mode ---
                touchIndex = event.findPointerIndex(pointerId1);
                touchVar1 = event.findPointerIndex(pointerId2);
                if (touchIndex != -1 && touchVar1 != -1) {
                    float x1 = event.getX(touchIndex);
                    float y1 = event.getY(touchIndex);
                    float x2 = event.getX(touchVar1);
                    float y2 = event.getY(touchVar1);

                    double vectorY = y2 - y1;
                    double vectorX = x2 - x1;
                    double angle = Math.atan2(vectorY, vectorX);
                    double distance = Math.hypot(vectorX, vectorY);

                    // Fingers at the same point give no angle, so rotation does not start.
                    if (distance > 1.0E-6) {
                        rotating = true;
                        switch (mode) {

                            // Mode 0 also pauses map updates and sets ignoreRotate; ignoreRotate
                            // is cleared again at the final ACTION_UP.
                            case 0:
                                ((sTracksLayout)target).pauseMapUpdates();
                                ((sTracksLayout)target).ignoreRotate = true;
                                // lastAngle and startAngle stay fixed for the whole gesture, while
                                // prevAngle follows each move.
                                lastAngle = angle;
                                prevAngle = angle;
                                startDistance = distance;
                                zoomLevel = ((sTracksLayout)target).mapView.zoomLevel;
                                startAngle = ((sTracksLayout)target).mapView.rotation;

                                break;

                            default:
                                lastAngle = angle;
                                prevAngle = angle;
                                startDistance = distance;
                                zoomLevel = ((WayPointMapActivity) ((MapLayer)target).activity).mapView.zoomLevel;
                                startAngle = ((WayPointMapActivity) ((MapLayer)target).activity).mapView.rotation;
                                break;
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // A single finger moving more than 25 px from its down point cancels both pending
                // timers, so a drag counts as neither a tap nor a long press.
                if (pointerCount == 1 && (longPressTimer != null || tapTimer != null)) {
                    touchIndex = pointerIndex;
                    float x = event.getX(touchIndex);
                    float y = event.getY(touchIndex);

                    if (Math.hypot(x - startX, y - startY) > 25) {

                        if (longPressTimer != null) {
                            longPressTimer.cancel();
                        }
                        longPressTimer = null;

                        if (tapTimer != null) {
                            tapTimer.cancel();
                        }
                        tapTimer = null;
                    }
                }

                // --- Handle rotation ---
                if (rotating) {

                    // If rotating is set but only one finger remains, the move is still consumed
                    // without changing the map.
                    if (pointerCount >= 2) {
                        touchIndex = event.findPointerIndex(pointerId1);
                        touchVar1 = event.findPointerIndex(pointerId2);
                        if (touchIndex != -1 && touchVar1 != -1) {
                            float x1 = event.getX(touchIndex);
                            float y1 = event.getY(touchIndex);
                            float x2 = event.getX(touchVar1);
                            float y2 = event.getY(touchVar1);

                            double vectorY = y2 - y1;
                            double vectorX = x2 - x1;
                            double angle = Math.atan2(vectorY, vectorX);
                            double distance = Math.hypot(vectorY, vectorX);

                            if (distance > 1.0E-6) {
                                double deltaAngle;
                                double stepAngle;

                                switch (mode) {

                                    case 0:
                                        // The rotation is startAngle plus the total twist since
                                        // the second finger went down. Example: a finger vector
                                        // turning from 0 to 90 degrees in atan2 terms gives -90,
                                        // so the map is set to startAngle - 90.
                                        deltaAngle = Math.toDegrees(lastAngle - angle);
                                        stepAngle = Math.toDegrees(prevAngle - angle);
                                        // Scale is relative to the starting distance: fingers
                                        // moving from 200 px to 400 px apart give 2.0, applied to
                                        // the map view at once.
                                        scale = (float) (distance / startDistance);
                                        ((sTracksLayout)target).mapView.scale = scale;
                                        prevAngle = angle;
                                        ((sTracksLayout)target).mapView.setRotation((float) (startAngle + deltaAngle));

                                        break;

                                    default:
                                        deltaAngle = Math.toDegrees(lastAngle - angle);
                                        stepAngle = Math.toDegrees(prevAngle - angle);
                                        scale = (float) (distance / startDistance);
                                        ((WayPointMapActivity) ((MapLayer)target).activity).mapView.scale = scale;
                                        prevAngle = angle;
                                        ((WayPointMapActivity) ((MapLayer)target).activity).mapView.setRotation((float) (startAngle + deltaAngle));
                                        break;
                                }
                            }
                        }
                    }
                    consumed = true;
                }

                break;

            case MotionEvent.ACTION_UP:

                // A lift within 12 px of the down point and within 250 ms of the down schedules
                // MapTimerTask 1 after 150 ms; a following down within 300 ms cancels it as a
                // double tap.
                if (pointerCount == 1) {
                    touchIndex = pointerIndex;
                    float x = event.getX(touchIndex);
                    float y = event.getY(touchIndex);
                    if (Math.hypot(x - startX, y - startY) < 12) {
                        if (eventTime - lastTapTime < 250) {
                            tapTimer = new Timer();
                            MapTimerTask ttt = new MapTimerTask(1, this);
                            tapTimer.schedule(ttt, 150);

                        }
                    }
                }

                break;
        }

        // --- POST-Processing: apply the pinch scale as a zoom level change ---
        if (action == MotionEvent.ACTION_UP && rotating) {

            // Only the final ACTION_UP ends a pinch; lifting one of two fingers keeps it going.
            double d2;
            double d3;

            switch (mode) {
                case 0:
                    ((sTracksLayout)target).ignoreRotate = false;
                    d3 = zoomLevel;
                    // New zoom = log2(scale) + start zoom + 0.6 when enlarged or 0.4 otherwise,
                    // then truncated. From zoom 12, scale 2.0 gives 13.6, so 13; scale 0.5 gives
                    // 11.4, so 11; scale 1.3 gives about 12.98, so 12.
                    d2 = Math.log(scale) / Math.log(2.0) + d3 + ((scale > 1.0) ? 0.6 : 0.4);
                    new PellaVanTask(((sTracksLayout)target).mapView, (int) d2, 2).launch();
                    break;

                default:
                    d3 = zoomLevel;
                    d2 = Math.log(scale) / Math.log(2.0) + d3 + ((scale > 1.0) ? 0.6 : 0.4);
                    new PellaVanTask(((WayPointMapActivity) ((MapLayer)target).activity).mapView, (int) d2, 2).launch();
                    break;
            }

            // Cleared so the next pinch starts fresh.
            zoomLevel = -1;
            rotating = false;
            consumed = true;
        }

        return consumed;
    }

    public final void reset() {}

    /**
     * Only mode 0 reads the map zoom; every other mode reports 0.
     */
    public int currentZoom() {
        int zoom;
        switch (mode) {

            case 0:
                zoom = ((sTracksLayout)target).mapView.zoomLevel;
                break;

            default:
                zoom = 0;
                break;
        }
        return zoom;
    }
}
