/*
 * Background task that runs one of two map jobs, chosen by kind: 0 continues a fling animation,
 * and any other value prunes the tile cache and old radar frame folders. Both jobs work directly
 * on the given TileMapView's fields and report through its debugLog.
 */
package app.map;

import app.dialog.BackgroundTask;

import java.io.File;

public final class MapCleanupTask extends BackgroundTask {
    public final int kind;
    public final TileMapView map;

    public MapCleanupTask(TileMapView map, int kind) {
        super(1);
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                continueFling();
                break;
            default:
                cleanupCache();
                break;
        }
    }

    /**
     * Each step moves the pan by the current velocity, then multiplies the velocity by 0.9875.
     * Speed therefore drops to about 4% by the 250-step cap. For example, 20 px per step falls
     * below the 1 px stop threshold after about 238 steps, roughly 1.2 s at 5 ms each.
     */
    public void continueFling() {
        int steps = 0;
        while (true) {
            TileMapView map = this.map;
            if (!map.dragging || !(Math.hypot(map.flingVelocityX, map.flingVelocityY) > 1.0)) {
                break;
            }
            map.panX += map.flingVelocityX;
            map.panY += map.flingVelocityY;
            map.flingVelocityX *= 0.9875f;
            map.flingVelocityY *= 0.9875f;
            map.postInvalidate();
            BackgroundTask.sleep(5);
            if (++steps >= 250) {
                break;
            }
        }

        // When motion ends, the accumulated pan offset is passed to panBy with its sign flipped.
        // All fling state is then zeroed so the next drag starts from rest.
        TileMapView map = this.map;
        map.panBy(-map.panX, -map.panY);
        map.panX = 0.0f;
        map.panY = 0.0f;
        map.flingVelocityX = 0.0f;
        map.flingVelocityY = 0.0f;
        map.dragging = false;
        map.postInvalidate();
    }

    public void cleanupCache() {
        TileMapView map = this.map;
        File dir = map.cacheDir;
        map.debugLog("map cleanup: " + dir.getPath());
        map.deletedCount = 0;
        map.unusedCount = 0;
        map.deleteStaleFiles(dir);

        long now = System.currentTimeMillis() / 1000L;
        File radarDir = new File(dir, "Radar");
        File[] children = radarDir.listFiles();
        if (children != null) {
            for (File folder : children) {
                if (!folder.isDirectory()) {
                    continue;
                }
                // Radar folders are named by their frame time in seconds.
                String folderName = folder.getName();
                // A non-numeric directory name makes parseInt throw, which ends the scan.
                long folderTime = Integer.parseInt(folderName);
                // A folder is kept while it lies within radarFrameCount ten-minute frames of now.
                // With 6 frames, anything older than 3600 s is deleted and counted in unusedCount.
                if (folderTime < now - (map.radarFrameCount * 600)) {
                    map.debugLog("delete folder: " + folderName);
                    TileMapView.deleteRecursive(folder);
                    map.unusedCount++;
                }
            }
        }

        if (map.deletedCount > 0) {
            map.debugLog("Map Cleanup: " + map.deletedCount + " files");
        }
        if (map.unusedCount > 0) {
            map.debugLog("Radar Cleanup: " + map.unusedCount + " folders");
        }
    }
}
