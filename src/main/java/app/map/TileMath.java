/*
 * Converts between latitude/longitude, Web Mercator world pixels and tile indices for one zoom
 * level. setZoom must run first, because every conversion depends on the worldSize and maxTile it
 * derives from tileSize. The tile and reverse conversions clamp their inputs or results to the
 * world's bounds.
 */
package app.map;

public final class TileMath {
    public int tileSize;
    public long worldSize;
    public long maxTile;
    public int zoom;

    public final double latToPixelY(double latDeg) {
        double sinLat = Math.sin(latDeg * 0.017453292519943295);
        // Mercator y runs from 0 at the top to 1 at the bottom, and the equator gives 0.5. At 90
        // degrees the log is infinite, so the clamp below pins the result to 0.
        double mercY = 0.5 - (Math.log((sinLat + 1.0) / (1.0 - sinLat)) / 12.566370614359172);
        double pixelY = mercY * worldSize;
        if (pixelY < 0.0) pixelY = 0.0;
        return pixelY > worldSize ? worldSize : pixelY;
    }

    public final long latToTileY(double latDeg) {
        double pixelY = latToPixelY(latDeg);
        if (pixelY < 0.0) pixelY = 0.0;
        return (long) Math.min(pixelY / tileSize, maxTile);
    }

    public final double lonToPixelX(double lonDeg) {
        // Not clamped. With tileSize 256 at zoom 2 (worldSize 1024), longitude 0 gives 512 and
        // longitude 200 gives about 1081.
        return (lonDeg + 180.0) / 360.0 * worldSize;
    }

    public final long lonToTileX(double lonDeg) {
        double pixelX = lonToPixelX(lonDeg);
        if (pixelX < 0.0) pixelX = 0.0;
        return (long) Math.min(pixelX / tileSize, maxTile);
    }

    public final double pixelXToLon(double pixelX) {
        if (pixelX < 0.0) pixelX = 0.0;
        if (pixelX > worldSize) pixelX = worldSize;
        return ((pixelX / worldSize) - 0.5) * 360.0;
    }

    public final double pixelYToLat(double pixelY) {
        if (pixelY < 0.0) pixelY = 0.0;
        if (pixelY > worldSize) pixelY = worldSize;
        double merc = 0.5 - (pixelY / worldSize);
        return 90.0 - (360.0 * Math.atan(Math.exp(-merc * 6.283185307179586)) / 3.141592653589793);
    }

    public final void setZoom(int level) {
        this.zoom = level;
        this.worldSize = (long) this.tileSize << level;
        // For example, tileSize 256 at zoom 3 gives worldSize 2048 and tile indices 0 to 7.
        this.maxTile = (1L << level) - 1;
    }

    public final long tileCount() {
        return 1L << this.zoom;
    }
}
