/*
 * A map marker item that carries a store location record. Its title and snippet are read from the
 * record's name and full address at construction, so the record must not be null there.
 */
package com.lannezo.mobidines.components.ui.maps;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.lannezo.mobidines.components.vo.StoreLocationVo;

public class LocationOverlayItem extends OverlayItem {

	private StoreLocationVo locationInfo = null;
	
	public LocationOverlayItem(GeoPoint point, StoreLocationVo locationInfo) {
		super(point, locationInfo.getName(), locationInfo.getFullAddress());
		this.locationInfo = locationInfo;

	}
	
	public StoreLocationVo getLocationInfo(){
		return this.locationInfo;
	}
	
	/**
	 * Replaces only the stored record; the title and snippet set at construction keep their old
	 * values.
	 */
	public void setLocationInfo(StoreLocationVo loc){
		this.locationInfo = loc;
	}

}
