// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which cannot be had:
// only the members the app calls. No map is drawn.
package com.google.android.maps;

public class MapController {

	private int zoom = 1;
	private GeoPoint center = null;

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
