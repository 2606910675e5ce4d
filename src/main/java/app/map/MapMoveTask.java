/*
 * Captures a target latitude, longitude, zoom and scale so that a later run call passes them
 * unchanged to the map's animateTo.
 */
package app.map;

public final class MapMoveTask implements Runnable {
    public final TileMapView map;
    public final double lat;
    public final double lon;
    public final int zoom;
    public final float scale;

    public MapMoveTask(TileMapView map, double lat, double lon, int zoom, float scale) {
        this.map = map;
        this.lat = lat;
        this.lon = lon;
        this.zoom = zoom;
        this.scale = scale;
    }

    @Override
    public final void run() {
        map.animateTo(this.lat, this.lon, this.zoom, this.scale);
    }
}
