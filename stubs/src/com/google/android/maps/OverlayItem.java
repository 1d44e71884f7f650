// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which cannot be had:
// only the members the app calls. No map is drawn.
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;
	/**
	 * Unlike the real OverlayItem, this stub has no getters for title or snippet.
	 */
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
