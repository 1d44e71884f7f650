// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which cannot be had:
// only the members the app calls. No map is drawn.
package com.google.android.maps;

public abstract class Overlay {
}
