/*
 * Callback that LocationMarkerOverlay calls with the item whose marker was tapped.
 */
package com.lannezo.mobidines.components.ui.maps;

public interface OnLocationMarkerTapListener {

	public void onMarkerTap(LocationOverlayItem item);
	
}
