/*
 * Lists the store locations returned by a server search, and lets the user open one of them or
 * show them all on a map. onCreate sends a search request with blank criteria through ComManager.
 * The reply arrives in urlPostRequestCompleted, which checks for an error status, parses the XML
 * into locationList, and has populateList build one row per store on the UI thread. locationList
 * is shared with the map button, which passes whatever list the last reply produced. Tapping a row
 * stores that location in the shared app data and opens the details screen.
 */
package com.lannezo.mobidines;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.util.ArrayList;

import org.kxml2.io.KXmlParser;

public class LocationsListActivity extends BaseActivity {

	/**
	 * Null until the first reply is parsed, then replaced on each parsed reply.
	 */
	private ArrayList<StoreLocationVo> locationList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

		setContentView(R.layout.locations_list_activity);

		// Set background
		LinearLayout layout = (LinearLayout) findViewById(R.id.locations_list_main_layout);
		BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
		layout.setBackgroundDrawable(bd);

		// Search stores
		searchLocations(null, null, null);

		// The map button reads locationList at click time, so a tap before the search reply
		// arrives passes null.
		Button viewMapButton = (Button) findViewById(R.id.locations_list_showmap_button);
		viewMapButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MapLocationViewerActivity.setLocationList(locationList);
				Intent myIntent = new Intent(LocationsListActivity.this, MapLocationViewerActivity.class);
				myIntent.putExtra("ACTIVITY_TO_CALL", LocationDetailsActivity.class);
				startActivity(myIntent);

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}


	/**
	 * None of the three arguments is used. The form message is always built from empty strings and
	 * false, so every call runs the same default search.
	 */
	private void searchLocations(String zipCode, Double latitude, Double longitude) {
		// Show animation
		showWaitScreen();

		// The wait screen shown just above is closed at the start of urlPostRequestCompleted.
		PogoMessageParser messageParser = getMessageParser();

		// Build message data with default from search form
		String sendMessage = "<tns:PogoMessage xmlns:tns=\"http://www.lannezo.com/PogoComMessageSchema\" >" + messageParser.buildHeaderMessage("formSearch", getAppSharedData().getSelectedChannel().getChannelUserName(), getAppSharedData().getSelectedChannel().getChannelPassword(), getAppSharedData().getSelectedChannel().getChannelCode(), getAppSharedData().getSelectedChannel().getChannelVersion()) + "<MessageBody>" + messageParser.buildLocationSearchFormMessage("", "", "", "", false) + "</MessageBody></tns:PogoMessage>";
		// Do URL call
		ComManager.getInstance().doAsyncPostURL(sendMessage, this, 0, null, true, true);
	}

	/**
	 * Returns false on every error path, and true only after parsing succeeds and the list rebuild
	 * has been handed to the UI thread.
	 */
	@Override
	public boolean urlPostRequestCompleted(String data, int callId, Object context) {
		// Hide wait screen
		closeWaitScreen();
		// Check if there was an error and has a message
		if (data.indexOf("<MessageStatus>ERROR</MessageStatus>") > 0) {
			// No location found
			if (data.indexOf("Your search returned no results") > 0) {
				// The no-results text is matched inside an error reply, so that case gets its own
				// alert instead of the base class error handling.
				String warn2 = getResources().getString(R.string.LocationsListActivity_urlPostRequestCompleted_warn2);
				showAlert(warn2);
				return false;
			}
			// Check which error type to show
			super.urlPostRequestCompleted(data, callId, context);
			return false;
		}
		// Do parsing
		PogoMessageParser messageParser = getMessageParser();
		KXmlParser parser;
		try {
			// If the parser cannot be created, the exception message is shown and the current rows
			// and list stay untouched.
			parser = messageParser.createParser(data);
		} catch (Exception e) {
			showAlert(e.getMessage());
			return false;
		}
		try {
			// Both UI changes go through runOnUiThread, and the clearing is issued before
			// populateList, so old rows are gone before new ones are added.
			runOnUiThread(new Runnable() {
				public void run() {
					// Find parent list
					LinearLayout parentList = (LinearLayout) findViewById(R.id.locations_list_location_list);
					parentList.removeAllViews();
				}
			});

			// The old list is emptied before the parsed one replaces it; if parsing throws, the
			// alert is shown and locationList stays as this emptied list.
			if (locationList != null) {
				locationList.clear();
			}
			locationList = messageParser.parseStoreLocationsMessage(parser);
		} catch (Exception ex) {
			showAlert(ex.getMessage());
			return false;
		}

		runOnUiThread(new Runnable() {
			public void run() {
				populateList();
			}
		});

		return true;
	}

	/**
	 * Builds one inflated location_list_row per entry, or shows a single red notice when the list
	 * is null or empty.
	 */
	private void populateList() {
		// Find parent list
		LinearLayout parentList = (LinearLayout) findViewById(R.id.locations_list_location_list);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Check if there are locations
		if (locationList != null && locationList.size() > 0) {
			int idx = 0;
			StoreLocationVo locationInfo = null;
			View vi = null;
			// Load restaurant marker, if exist
			Bitmap restaurantMarker = getBitmapFromChannel("restaurant_marker.png");
			// Bitmap for a closed store
			Bitmap restaurantClosed = BitmapFactory.decodeResource(getResources(), R.drawable.restaurant_closed);

			// The channel marker and the closed-store bitmap are loaded once, before the loop, and
			// reused for every row.
			for (idx = 0; idx < locationList.size(); idx++) {
				// Get location info
				locationInfo = locationList.get(idx);

				// Create view
				vi = inflater.inflate(R.layout.location_list_row, null);
				// Store info with view to be retrieved later
				vi.setTag(locationInfo);
				// Set click action
				vi.setOnClickListener(new OnClickListener() {
					public void onClick(View vi) {
						// Each row carries its StoreLocationVo as its tag, so the listener reads
						// the location from the clicked view rather than from the loop variable.
						onListClick((StoreLocationVo) vi.getTag());
					}
				});
				// Get image
				ImageView markerImage = (ImageView) vi.findViewById(R.id.marker);
				// Get marker
				if (locationInfo.getCustomRestaurantMarker() != null) {
					// A per-store marker name takes priority over the channel default; when there
					// is neither, the layout's own image stays.
					markerImage.setImageBitmap(getBitmapFromChannel(locationInfo.getCustomRestaurantMarker()));
				} else if (restaurantMarker != null) {
					// Try to load default file
					markerImage.setImageBitmap(restaurantMarker);
				}
				// Set Name
				TextView nameText = (TextView) vi.findViewById(R.id.locations_list_row_location_name);
				nameText.setText(locationInfo.getName());
				// Set Address
				TextView addressText = (TextView) vi.findViewById(R.id.locations_list_row_location_address);
				addressText.setText(locationInfo.getFullAddress());
				// Check if store is open
				if (!locationInfo.isOpen()) {
                    // Only closed stores change the open indicator; open stores keep the layout
                    // default.
                    ImageView imageView = (ImageView) vi.findViewById(R.id.locations_list_row_img_open);
                    imageView.setImageBitmap(restaurantClosed);
				}
				// Check if store has message
				if (locationInfo.getMessage() != null && locationInfo.getMessage().trim().length() > 0) {
				} else {
                    // The empty if-branch keeps the promotion icon for stores with a non-blank
                    // message; for all others the icon is cleared. markerImage is reused here and
                    // no longer points at the marker.
                    markerImage = (ImageView) vi.findViewById(R.id.locations_list_row_img_promotion);
                    markerImage.setImageBitmap(null);
                }
				// Add view to the list
				parentList.addView(vi);
			}
		} else {
			// Show no locations found
			TextView txtNoFound = new TextView(this);

			txtNoFound.setGravity(Gravity.CENTER);
			// The padding is set in pixels, while the text size is 22 dip.
			txtNoFound.setPadding(4, 4, 4, 4);
			txtNoFound.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			txtNoFound.setTextColor(Color.parseColor("#EF0000"));
			txtNoFound.setText(getResources().getString(R.string.LocationsListActivity_populateList_txtNoFound_text));

			parentList.addView(txtNoFound);
		}

	}

	/**
	 * The chosen store is handed over through the shared app data, which LocationDetailsActivity
	 * reads in onCreate, so it must be set before startActivity.
	 */
	private void onListClick(StoreLocationVo selectedLocation) {
		Intent myIntent = new Intent(this, LocationDetailsActivity.class);
		getAppSharedData().setSelectedStore(selectedLocation);
		startActivity(myIntent);
	}
}
