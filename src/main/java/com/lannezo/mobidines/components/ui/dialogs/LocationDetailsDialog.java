package com.lannezo.mobidines.components.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lannezo.mobidines.BaseActivity;
import com.lannezo.mobidines.MainActivity;
import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.ui.maps.LocationMarkerOverlay;
import com.lannezo.mobidines.components.ui.maps.LocationOverlayItem;
import com.lannezo.mobidines.components.vo.StoreLocationVo;

import java.util.List;

/**
 * Shows the details of the selected store location on a map
 */
public class LocationDetailsDialog extends MapActivity {
	
	private LocationMarkerOverlay overlayLocationPosition;
	/**
	 * Replaced in onCreate by the resource text or the store's own number.
	 */
	private String phoneNumber = "N/A";
	
	private MapView mapView = null;
	private MapController mapControl = null;
	private List<Overlay> mapOverlays = null;
	
	private GeoPoint locationPoint = null;
	
	/**
	 * Used only to reach the shared app data holding the selected store.
	 */
	private BaseActivity appData = new BaseActivity();
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.location_details_dialog);
        
        //Load selected location
        StoreLocationVo location = appData.getAppSharedData().getSelectedStore();
               
        // prepares the map overlays
        // gets map view from the XML file and setups controls
        mapView = (MapView)findViewById(R.id.location_details_dialog_mapviewer);
        mapView.setBuiltInZoomControls(true);
        mapView.displayZoomControls(true);
        
        // gets map controllers
        mapControl = mapView.getController();
        mapOverlays = mapView.getOverlays();
        
        // The map is set up only when both coordinate strings are non-empty. Otherwise
        // locationPoint stays null and tapping the address does nothing. Non-numeric text makes
        // parseDouble throw NumberFormatException.
        if (location.getLatitude() != null && location.getLatitude().length() > 0 &&
        	location.getLongitude() != null && location.getLongitude().length() > 0) {
        	// location has valid coordinates, show it on the map
        	
        	// GeoPoints are Latitude and Longitude in microdegrees
        	double lat = Double.parseDouble(location.getLatitude());
        	double lng = Double.parseDouble(location.getLongitude());
        	// Degrees to integer microdegrees, truncated: 45.4215 becomes 45421500.
        	locationPoint = new GeoPoint((int) (lat * 1E6), (int) (1E6 * lng));
        	
		    mapControl.setZoom(15);
		    mapControl.animateTo(locationPoint);
		    
		    // create the location pinpoint
		    Drawable locationPin = getResources().getDrawable(R.drawable.map_marker_closed);
		    overlayLocationPosition = new LocationMarkerOverlay(locationPin);
		    
		    // add the location pin
		    overlayLocationPosition.addOverlay(new LocationOverlayItem(locationPoint, location));
		    
		    // add the overlays to the map control
		    mapOverlays.add(overlayLocationPosition);
        }
        
 
        // Filling location details
        
        // location name
        TextView nameText = (TextView)findViewById(R.id.location_details_dialog_location_name);
        nameText.setText(location.getName());
        
        // full address
        TextView addressText = (TextView)findViewById(R.id.location_details_dialog_location_address_text);
        addressText.setText(location.getFullAddress());
        
        LinearLayout locationAddressRow = (LinearLayout)findViewById(R.id.location_details_dialog_location_address_item);
        locationAddressRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Null when the store had no coordinates.
				if (locationPoint != null)
					mapControl.animateTo(locationPoint); 
			}
        });
        
        // phone number
        TextView phoneText = (TextView)findViewById(R.id.location_details_dialog_location_phone_text);
        
        // Shown when the store has no phone number; the call row then gets no click handler.
        phoneNumber = MainActivity.getInstance().getResources().getString(R.string.LocationDetailsDialog_onCreate_phoneNumber);
        if(location.getPhoneNumber() != null && location.getPhoneNumber().length() > 0) {
        	phoneNumber = location.getPhoneNumber();
	        LinearLayout callPhoneRow = (LinearLayout)findViewById(R.id.location_details_dialog_location_phone_item);
	        callPhoneRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// starts an intent to call the phone number
					try {
						// ACTION_CALL places the call directly and needs the CALL_PHONE
						// permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
				        callIntent.setData(Uri.parse("tel:" + phoneNumber));
				        startActivity(callIntent);
					} catch (ActivityNotFoundException e){
						// no activity can place the call, ignore it
					}
				}
	        });
        }
        
        phoneText.setText(this.phoneNumber);
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; no route is drawn here.
		return false;
	}

}
