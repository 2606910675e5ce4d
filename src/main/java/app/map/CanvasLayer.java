/*
 * A canvas layer that draws, can be cleared and reports whether it is active.
 */
package app.map;

import android.graphics.Canvas;

public interface CanvasLayer {
    void draw(Canvas canvas);

    void clear();

    boolean isActive();
}
