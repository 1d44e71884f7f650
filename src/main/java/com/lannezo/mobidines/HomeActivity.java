/*
 * Home screen that shows the saved favorite location with order and details buttons, and refreshes
 * that location from the server. onCreate wires the buttons, shows a wait screen and posts a
 * formSearch request built for the favorite's id. urlPostRequestCompleted closes the wait screen,
 * parses the reply, saves the updated location to the database and redraws through refreshScreen
 * on the UI thread. onStart also redraws, so the screen matches the database each time it becomes
 * visible. Both buttons read the favorite from DBManager at click time rather than from a field.
 */
package com.lannezo.mobidines;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.util.ArrayList;

import org.kxml2.io.KXmlParser;

public class HomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

		setContentView(R.layout.home_activity);

		// Set background (channel specific)
		LinearLayout layout = (LinearLayout) findViewById(R.id.home_activity_main_layout);
		BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
		layout.setBackgroundDrawable(bd);

		// Set restaurant logo (channel specific)
		ImageView logo = (ImageView) findViewById(R.id.home_activity_restaurant_logo);
		logo.setImageBitmap(getBitmapFromChannel("logo.png"));

		// Order Button listener
		// ---------------------
		ImageButton menuButton = (ImageButton) findViewById(R.id.home_activity_button_order);
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				// The favorite is read afresh on each click; with none saved, the click does
				// nothing.
				StoreLocationVo favLocation = DBManager.getInstance().getFavoriteLocation(
						HomeActivity.this);
				if (favLocation != null) {
					Intent myIntent;
					// Without an ordering link, the favorite becomes the selected store and the
					// category screen opens; with a link, the custom ordering page opens and the
					// selected store is left unchanged.
					if (getAppSharedData().getAppOrderingLink() == null) {
						getAppSharedData().setSelectedStore(favLocation);
						myIntent = new Intent(HomeActivity.this, CategoriesActivity.class);
					} else {
						myIntent = new Intent(HomeActivity.this, CustomOrderingPageActivity.class);
					}
					startActivity(myIntent);
				}
			}
		});

		// Details Button listener
		// ---------------------
		ImageButton detailsButton = (ImageButton) findViewById(R.id.home_activity_button_detail);
		detailsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(android.view.View v) {
				showFavoriteLocationDetails();
			}
		});

		// Create search POGOMessage
		// -------------------------
		StoreLocationVo favLocation = DBManager.getInstance().getFavoriteLocation(this);
		// Stays empty when there is no favorite, in which case the search carries an empty id.
		String favLocationID = "";
		if (favLocation != null) {
			favLocationID = favLocation.getId();
		}

		showWaitScreen();

		PogoMessageParser messageParser = getMessageParser();

		// The header carries the selected channel's user name, password, code and version, and the
		// body asks for the favorite's location. The reply arrives in urlPostRequestCompleted,
		// which closes the wait screen shown above.
		String sendMessage = "<tns:PogoMessage xmlns:tns=\"http://www.vendor.example/ComMessageSchema\" >"
				+ messageParser.buildHeaderMessage(
						"formSearch",
						getAppSharedData().getSelectedChannel().getChannelUserName(),
						getAppSharedData().getSelectedChannel().getChannelPassword(),
						getAppSharedData().getSelectedChannel().getChannelCode(),
						getAppSharedData().getSelectedChannel().getChannelVersion())
				+ "<MessageBody>"
				+ messageParser.buildLocationSearchFormMessage("", "", "", favLocationID, false)
				+ "</MessageBody></tns:PogoMessage>";

		// Request up-to-date favorite location info
		ComManager.getInstance().doAsyncPostURL(sendMessage, this, 5000, null, true, true);
	}

	private void showFavoriteLocationDetails() {
		StoreLocationVo favLocation = DBManager.getInstance().getFavoriteLocation(this);
		if (favLocation != null) {
			getAppSharedData().setSelectedStore(favLocation);
			Intent myIntent = new Intent(this, LocationDetailsActivity.class);
			startActivity(myIntent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		refreshScreen();
	}

	private void refreshScreen() {
		// Set location name & address
		// ---------------------------
		TextView locationName = (TextView) findViewById(R.id.home_activity_location_name);
		TextView locationAddress = (TextView) findViewById(R.id.home_activity_location_address);
		TextView locationPromotion = (TextView) findViewById(R.id.home_activity_promotion_text);
		LinearLayout panelButtons = (LinearLayout) findViewById(R.id.home_activity_buttons_panel);
		LinearLayout panelPromotions = (LinearLayout) findViewById(R.id.home_activity_promotion_panel);
		// Hidden first so that a promotion from an earlier favorite does not stay visible when the
		// current one has no message.
		panelPromotions.setVisibility(View.INVISIBLE);
		final StoreLocationVo favLocation = DBManager.getInstance().getFavoriteLocation(this);
		LinearLayout locationPanel = (LinearLayout) findViewById(R.id.location_details_activity_info);
		// With no favorite, placeholder texts replace the name and address, the buttons are
		// hidden, and tapping the location panel switches the main menu's tab host to tab index 1.
		if (favLocation == null) {
			locationName.setText(getResources().getString(R.string.HomeActivity_onStart_locationName_text));
			locationAddress.setText(getResources().getString(R.string.HomeActivity_onStart_locationAddress_text));
			panelButtons.setVisibility(View.INVISIBLE);
			locationPanel.setOnClickListener(new View.OnClickListener() {
				public void onClick(android.view.View v) {
					MainMenuActivity.tabHost.setCurrentTab(1);
				}
			});
		} else {
			locationName.setText(favLocation.getName());
			locationAddress.setText(favLocation.getFullAddress());
			panelButtons.setVisibility(View.VISIBLE);
			locationPanel.setOnClickListener(new View.OnClickListener() {
				public void onClick(android.view.View v) {
					showFavoriteLocationDetails();
				}
			});
			// A message made only of spaces counts as none.
			if (favLocation.getMessage() != null && favLocation.getMessage().trim().length() > 0) {
				panelPromotions.setVisibility(View.VISIBLE);
				locationPromotion.setText(favLocation.getMessage());
			}
		}
	}

	public boolean urlPostRequestCompleted(String data, int callId, Object context) {
		// The wait screen is closed on this path too, when the base class rejects the reply.
		if (!super.urlPostRequestCompleted(data, callId, context)) {
			closeWaitScreen();
			return false;
		}

		closeWaitScreen();

		PogoMessageParser messageParser = getMessageParser();
		KXmlParser parser;
		try {
			// The status is read first, then the store list is read from the same parser; a
			// failure in either shows its message and returns false.
			parser = messageParser.createParser(data);
			messageParser.parseReturnMessageStatus(parser);
		} catch (Exception e) {
			showAlert(e.getMessage());
			return false;
		}

		ArrayList<StoreLocationVo> storeList;
		try {
			storeList = messageParser.parseStoreLocationsMessage(parser);
		} catch (Exception e) {
			showAlert(e.getMessage());
			return false;
		}
		
		// With several stores and a saved favorite, only the store whose id equals the favorite's
		// is saved (the last match if ids repeat); if none matches, nothing is saved, but the
		// screen is still redrawn. A lone store is saved even if its id differs, so it replaces
		// the favorite. A null or empty list changes nothing.
		if ((storeList != null) && (storeList.size() > 1)) {
			// Retrieve current favorite location
			// ----------------------------------
			final StoreLocationVo favLocation = DBManager.getInstance().getFavoriteLocation(this);
			if (favLocation != null) {
				StoreLocationVo favoriteStoreVo = null;
				for (StoreLocationVo store : storeList) {
					if (store.getId().equals(favLocation.getId())) {
						favoriteStoreVo = store;
					}
				}

				// Update favorite location info
				// -----------------------------
				if (favoriteStoreVo != null)
					DBManager.getInstance().saveFavoriteLocation(favoriteStoreVo, this);

				// Update screen with new data
				// ---------------------------
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The redraw goes through runOnUiThread, so the views are touched on the
						// UI thread whichever thread delivers this callback.
						refreshScreen();
					}
				});
			}
		} else if ((storeList != null) && (storeList.size() == 1)) {
			DBManager.getInstance().saveFavoriteLocation(storeList.get(0), this);

			// Update screen with new data
			// ---------------------------
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshScreen();
				}
			});
		}

		// Returns true once the reply has been parsed, whether or not anything was saved.
		return true;
	}

}
