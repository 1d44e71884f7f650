/*
 * Shows a set of store locations as map markers and lets the user pick one to open in another
 * screen. Each store with coordinates goes into one of four marker overlays, chosen by whether it
 * is open and whether it has a non-blank message. The map centres on the favourite store, or else
 * on the first store with coordinates. Tapping a marker pans to it and shows a balloon with the
 * store's name and address. The balloon's select button records the store in shared app data and
 * starts the activity class passed in the intent. A one-second timer removes the balloon after a
 * few ticks; the timer is cancelled in onStop and replaced in onRestart.
 */
package com.lannezo.mobidines;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.ui.TransparentPanel;
import com.lannezo.mobidines.components.ui.maps.LocationMarkerOverlay;
import com.lannezo.mobidines.components.ui.maps.LocationOverlayItem;
import com.lannezo.mobidines.components.ui.maps.MapBalloon;
import com.lannezo.mobidines.components.ui.maps.OnLocationMarkerTapListener;
import com.lannezo.mobidines.components.vo.StoreLocationVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapLocationViewerActivity extends MapActivity {
	
	private MapView mapView = null;
	private MapBalloon noteBaloon = null;
	private List<Overlay> mapOverlays;
	private LocationMarkerOverlay overlayClosePromotionLocations;
	private LocationMarkerOverlay overlayOpenPromotionLocations;
	private LocationMarkerOverlay overlayClosedLocations;
	private LocationMarkerOverlay overlayOpenLocations;
	private Drawable locationOpen;
	private Drawable locationClosed;
	private Drawable locationPromotionOpen;
	private Drawable locationPromotionClose;
	/**
	 * Static, so it outlives any one instance; onCreate reads it once, and a null or empty list
	 * leaves the map with no markers.
	 */
	private static ArrayList<StoreLocationVo> locationList = null;
	private MapController mapControl = null;
	private Timer hideBalloonTimer = new Timer();
	/**
	 * Number of timer ticks since the balloon was last shown or last removed; showBalloon resets
	 * it to zero.
	 */
	private long balloonTimerCount = 0;
	/**
	 * Compared against the tick count; with one-second ticks the balloon is removed on the fourth
	 * tick after it was shown.
	 */
	private int balloonHideTime = 4; //seconds
	private TransparentPanel mapFooter;
	
	private Date selectedDate = null;
	private Class activityToCall = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.map_location_viewer);

		mapView = (MapView) findViewById(R.id.map_location_viewer_map);
		mapView.setBuiltInZoomControls(true);
		mapView.displayZoomControls(true);
		mapControl = mapView.getController();

		mapFooter = (TransparentPanel) findViewById(R.id.tp_map_footer);

		// Each extra must really be a Date and a Class, or the casts below throw
		// ClassCastException.
		if (this.getIntent().getExtras() != null
				&& this.getIntent().getExtras().size() > 0) {
			Object tmpDate = this.getIntent().getExtras().get("DEFAULT_SHOW_DATE");
			if (tmpDate != null){
				selectedDate = (Date)tmpDate;
			}
			Object tmpActivity = this.getIntent().getExtras().get("ACTIVITY_TO_CALL");
			if (tmpActivity != null){
				activityToCall = (Class)tmpActivity;
			}
		}
		
		if (this.getIntent().getExtras() != null){
			if (this.getIntent().getBooleanExtra("oneLocation", false)){
				mapFooter.setVisibility(View.GONE);
			}
		}
		
		// Checked before any overlay or balloon is built, so a missing target class stops the
		// screen outright.
		if (activityToCall == null){
			throw new RuntimeException("Intent must receive EXTRA parameter ACTIVITY_TO_CALL with the activity.class name to call when the location is selected on map.");
		}

		Button showListButton = (Button) findViewById(R.id.map_location_viewer_showlist_button);
		showListButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Finishing only returns to whichever activity started this one; nothing is passed
				// back.
				finish();
			}
		});

		mapOverlays = mapView.getOverlays();

		locationOpen = this.getResources().getDrawable(R.drawable.map_marker_ticketing);
		locationClosed = this.getResources().getDrawable(R.drawable.map_marker_no_ticketing);
		locationPromotionOpen = this.getResources().getDrawable(R.drawable.map_marker_promotion_open);
		locationPromotionClose = this.getResources().getDrawable(R.drawable.map_marker_promotion_close);

		// All four overlays share the same tap handling and differ only in their marker drawable.
		overlayOpenLocations = new LocationMarkerOverlay(locationOpen);
		overlayOpenLocations.setOnLocationMarkerTapListener(new OnLocationMarkerTapListener() {
					public void onMarkerTap(LocationOverlayItem tapItem) {
						showBalloon(tapItem);
					}
				});
		
		overlayClosedLocations = new LocationMarkerOverlay(locationClosed);
		overlayClosedLocations.setOnLocationMarkerTapListener(new OnLocationMarkerTapListener() {
					public void onMarkerTap(LocationOverlayItem tapItem) {
						showBalloon(tapItem);
					}
				});

		overlayOpenPromotionLocations = new LocationMarkerOverlay(locationPromotionOpen);
		overlayOpenPromotionLocations
				.setOnLocationMarkerTapListener(new OnLocationMarkerTapListener() {
					public void onMarkerTap(LocationOverlayItem tapItem) {
						showBalloon(tapItem);
					}
				});

		overlayClosePromotionLocations = new LocationMarkerOverlay(locationPromotionClose);
		overlayClosePromotionLocations
				.setOnLocationMarkerTapListener(new OnLocationMarkerTapListener() {
					public void onMarkerTap(LocationOverlayItem tapItem) {
						showBalloon(tapItem);
					}
				});		
		
		
		if(locationList!= null && locationList.size() > 0){
			
			StoreLocationVo centerAtLocation = null;
			// The favourite store from the database, if any, takes priority over list order when
			// choosing where to centre.
			StoreLocationVo favLocation = DBManager.getInstance().getFavoriteLocation(this);
			
			for (int idx = 0; idx < locationList.size(); idx++) {
				StoreLocationVo locationInfo = locationList.get(idx);
				// a store without coordinates has no marker
				if (locationInfo.getLatitude() == null || locationInfo.getLatitude().length() == 0 ||
						locationInfo.getLongitude() == null || locationInfo.getLongitude().length() == 0)
					continue;
	
				// GeoPoint takes integer microdegrees. For example, latitude 40.4168 becomes
				// 40416800; the int cast truncates toward zero.
				double lat = Double.parseDouble(locationInfo.getLatitude());
				double lng = Double.parseDouble(locationInfo.getLongitude());
				GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	
	
				LocationOverlayItem overlayitem = new LocationOverlayItem(point, locationInfo);
				// Open with a message goes to open-promotion, open without one to open, closed
				// with a message to closed-promotion, otherwise closed. A message of only spaces
				// counts as none.
				if (locationInfo.isOpen()) 
				{
					if (locationInfo.getMessage() != null && locationInfo.getMessage().trim().length() > 0) 
					{
						overlayOpenPromotionLocations.addOverlay(overlayitem);
					} 
					else
					{
						overlayOpenLocations.addOverlay(overlayitem);
					}
				}
				else
				{
					if (locationInfo.getMessage() != null && locationInfo.getMessage().trim().length() > 0) {
						overlayClosePromotionLocations.addOverlay(overlayitem);
					}
				    else
				    {
				    	overlayClosedLocations.addOverlay(overlayitem);
				    }
				}
				
				if(locationInfo.getLatitude() != null && locationInfo.getLatitude().length() > 0 &&
						locationInfo.getLongitude() != null && locationInfo.getLongitude().length() > 0){

					// Once the favourite is matched, later stores cannot replace it, since the
					// null check below then fails. For stores A, B (favourite), C: the centre
					// becomes A, then B, and stays B.
					if(favLocation != null && favLocation.getId().equals(locationInfo.getId())){
						centerAtLocation = locationInfo;
					}
					
					if(centerAtLocation == null){
						centerAtLocation = locationInfo;
					}
					
				}
			}
			
			if(centerAtLocation != null){
				double lat = Double.parseDouble(centerAtLocation.getLatitude());
				double lng = Double.parseDouble(centerAtLocation.getLongitude());
				GeoPoint p = new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
				// Zoom is set first so the animation ends at street-level zoom on the chosen
				// store.
				mapControl.setZoom(14);
				mapControl.animateTo(p);
			}
			
		}
		
		// Only overlays that hold markers are added. Overlays are drawn in list order, so
		// promotion markers are drawn over plain ones.
		if (overlayOpenLocations.size() > 0) {
			mapOverlays.add(overlayOpenLocations);
		}
		if (overlayClosedLocations.size() > 0) {
			mapOverlays.add(overlayClosedLocations);
		}
		if (overlayOpenPromotionLocations.size() > 0) {
			mapOverlays.add(overlayOpenPromotionLocations);
		}
		if (overlayClosePromotionLocations.size() > 0) {
			mapOverlays.add(overlayClosePromotionLocations);
		}
	
		// balloon
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it joins the map only when showBalloon adds it.
		noteBaloon = (MapBalloon) layoutInflater.inflate(R.layout.map_balloon,null);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 100);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		noteBaloon.setLayoutParams(layoutParams);
		
		//Setup one timer that runs at recurring 1 second intervals
		//Used to count the time the balloon is visible to automatically hide it
		hideBalloonTimer.schedule(new HideBalloonTimeTask(), 0, 1000);
		
	}

	class HideBalloonTimeTask extends TimerTask {
		//Hides the balloon once its visible time has elapsed
		public void run() {
			// Views may only be touched on the UI thread. Running the count here also keeps it on
			// the same thread as the reset in showBalloon.
			runOnUiThread(new Runnable() {
				public void run() {
					balloonTimerCount++;
					if(noteBaloon!=null){
						if(balloonTimerCount >= balloonHideTime){
							try{
								// This runs every fourth tick even when the balloon is not
								// attached; the catch absorbs any failure from that.
								mapView.removeView(noteBaloon);						
							}catch(Exception e){
								//empty catch to prevent error if view was just removed by user click
							}
							balloonTimerCount = 0;
						}
					}
				}
			});
		}
	}
	
	private void showBalloon(LocationOverlayItem tapItem) {
		// here we come when an overlay item is tapped
		mapControl.animateTo(tapItem.getPoint());
		// A view that already has a parent cannot be added again, so the balloon is detached first
		// and re-added at the new point.
		mapView.removeView(noteBaloon);
		noteBaloon.setVisibility(LinearLayout.VISIBLE);

		final TextView textmsg = (TextView)noteBaloon.findViewById(R.id.map_balloon_location_name);
		textmsg.setText(tapItem.getLocationInfo().getName());

		final TextView textmsg1 = (TextView)noteBaloon.findViewById(R.id.map_balloon_location_address);
		textmsg1.setText(tapItem.getLocationInfo().getFullAddress());

		ImageView selectButton = (ImageView) noteBaloon
				.findViewById(R.id.map_balloon_select_button);
		// The tag carries the tapped store to the click handler, because the same balloon view is
		// reused for every marker.
		selectButton.setTag(tapItem.getLocationInfo());
		selectButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StoreLocationVo selectedLocation = (StoreLocationVo) v.getTag();
				
				// Shared app data is updated before the next screen starts, so it can read the
				// selected store from there too.
				BaseActivity.getAppSharedData().setSelectedStore(selectedLocation);
				showLocationScreen(selectedLocation);
			}
		});

		int balloonWidht = 200;
		// 100 dp converted to pixels; at density 1.5 this gives 150 px.
		final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		int ballonHeight = (int)px;
		// Before the map has been measured its width is 0, so the fallback 200 px is kept. A 480
		// px wide map gives 475.
		if (mapView.getWidth() > 0) {
			balloonWidht = mapView.getWidth() - 5;
		}
		
		//Reset balloon hide timer
		balloonTimerCount = 0;
		
		// BOTTOM_CENTER anchors the balloon's bottom centre on the marker's point, so it sits
		// above the marker.
		mapView.addView(noteBaloon, new MapView.LayoutParams(balloonWidht, ballonHeight, tapItem.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
	}

	private void showLocationScreen(StoreLocationVo selectedLocation) {
		Intent myIntent = new Intent(this, activityToCall);
	    myIntent.putExtra("selectedLocation", selectedLocation);
	    // The date is passed on only if one came in, so the next screen sees the same default
	    // date.
	    if (selectedDate != null){
	    	myIntent.putExtra("DEFAULT_SHOW_DATE", selectedDate);
	    }
	    this.startActivity(myIntent);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// We return false, because we are not displaying routes on the Map
		return false;
	}

	/**
	 * Must be called before the activity is created, since onCreate builds the markers from this
	 * list only once.
	 */
	public static void setLocationList(ArrayList<StoreLocationVo> locations) {
		// we store our list locally
		locationList = locations;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The list is cleared only when the activity is finishing, so a stop caused by moving to
		// the background keeps it.
		if (isFinishing())
			locationList = null;
		
		//Cancel timer
		hideBalloonTimer.cancel();
		hideBalloonTimer.purge();
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the one-second ticks that onStop cancelled, so the balloon again hides by
		// itself after the activity returns.
		hideBalloonTimer = new Timer();
		hideBalloonTimer.schedule(new HideBalloonTimeTask(), 0, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
