/*
 * Holds location items for a map overlay and passes marker taps to an optional listener. Every
 * item uses one marker image, anchored at its bottom center. Items enter only through addOverlay,
 * which appends the item and then calls populate so the base class re-reads size and createItem.
 */
package com.lannezo.mobidines.components.ui.maps;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;

public class LocationMarkerOverlay extends ItemizedOverlay<LocationOverlayItem> {

	private ArrayList<LocationOverlayItem> mOverlays = new ArrayList<LocationOverlayItem>();

	private OnLocationMarkerTapListener tapListener = null;
	
	public LocationMarkerOverlay(Drawable defaultMarker) {
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));
	}

	public void setOnLocationMarkerTapListener(OnLocationMarkerTapListener listener){
		this.tapListener = listener;
	}
	
	@Override
	protected LocationOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(LocationOverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected boolean onTap(int index) {
		if(tapListener != null && mOverlays != null && mOverlays.size() > 0)
			tapListener.onMarkerTap(mOverlays.get(index));
		// Returns true, so the tap counts as handled even when no listener is set.
		return true;
	}

}
