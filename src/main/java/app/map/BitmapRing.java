/*
 * Holds two parallel arrays, long timestamps and Bitmaps, plus head, tail, count and hits counters
 * that all start at zero. clear() empties every slot and returns the counters to zero, so the ring
 * can be refilled from a fresh state.
 */
package app.map;

import android.graphics.Bitmap;

public final class BitmapRing {

    public final TileMapView owner;

    public long[] timestamps;

    public Bitmap[] bitmaps;

    public int head;

    public int tail;

    public int count;

    public int hits;

    public BitmapRing(TileMapView owner, int capacity) {
        this.owner = owner;
        this.timestamps = null;
        this.bitmaps = null;
        this.head = 0;
        this.tail = 0;
        this.count = 0;
        this.hits = 0;
        // Each array gets twice the requested capacity: a capacity of 8 yields 16 slots.
        int entries = capacity * 2;
        this.timestamps = new long[entries];
        this.bitmaps = new Bitmap[entries];
        this.head = 0;
        this.tail = 0;
        this.count = 0;
        this.hits = 0;
    }

    public final void clear() {
        int i = 0;
        while (true) {
            Bitmap[] bitmapArr = this.bitmaps;
            if (i >= bitmapArr.length) {
                break;
            }
            Bitmap bitmap = bitmapArr[i];
            if (bitmap != null)
            {
                // recycle() releases the bitmap's pixel memory, so nothing may draw these bitmaps
                // after clear().
                bitmap.recycle();
            }
            this.timestamps[i] = 0L;
            bitmapArr[i] = null;
            i += 1;
        }
        this.head = 0;
        this.tail = 0;
        this.count = 0;
        this.hits = 0;
    }
}
