/*
 * Checks the locations list, a store's details screen, the map and the location dialog against the
 * three stores in the test server's data. Each test runs the first start, opens the list and waits
 * for its rows. It then follows each click with next, which starts the activity the previous one
 * asked for. After each step the test reads the selected store from the app's shared data and the
 * favourite from DBManager.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.ui.maps.LocationMarkerOverlay;
import com.lannezo.mobidines.components.ui.dialogs.LocationDetailsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The locations list, a location's details and the map. */
public class LocationsTest extends AppHost {

	/**
	 * The list fills in only after the server answers, so this waits for the three rows of the
	 * three stores in the data.
	 */
	static LocationsListActivity locationsList() {
		firstStart();
		LocationsListActivity list = start(LocationsListActivity.class);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.locations_list_location_list);
		waitFor("the location rows", () -> rows.getChildCount() == 3);
		return list;
	}

	static View row(LocationsListActivity list, int index) {
		return ((LinearLayout) list.findViewById(R.id.locations_list_location_list)).getChildAt(index);
	}

	/**
	 * An image counts as shown only if a drawable is set and, for a bitmap drawable, that drawable
	 * holds a bitmap; an empty BitmapDrawable counts as not shown.
	 */
	static boolean shows(View row, int imageId) {
		Drawable image = ((ImageView) row.findViewById(imageId)).getDrawable();
		return image != null && (!(image instanceof BitmapDrawable) || ((BitmapDrawable) image).getBitmap() != null);
	}

	@Test
	public void theListMarksOpenAndPromotionAndOpensDetails() {
		LocationsListActivity list = locationsList();

		// Rows keep the server data's order: 0 is Downtown, 1 is Uptown and 2 is Harbor.
		assertEquals("Amato Harbor", ((TextView) row(list, 2).findViewById(R.id.locations_list_row_location_name)).getText());
		assertFalse(shows(row(list, 0), R.id.locations_list_row_img_open));
		assertTrue(shows(row(list, 2), R.id.locations_list_row_img_open));
		assertTrue(shows(row(list, 0), R.id.locations_list_row_img_promotion));
		assertFalse(shows(row(list, 1), R.id.locations_list_row_img_promotion));
		assertTrue(shows(row(list, 0), R.id.marker));

		// Clicking a row starts the details screen and also stores that row's store as the
		// selected one, here Uptown with id 102.
		row(list, 1).performClick();
		next(list, LocationDetailsActivity.class);
		assertEquals("102", BaseActivity.getAppSharedData().getSelectedStore().getId());
		click(list, R.id.locations_list_showmap_button);
		next(list, MapLocationViewerActivity.class);
	}

	@Test
	public void aStoreThatIsNotTheUsersOwnStaysInTheList() throws Exception {
		String data = serverData();
		try {
			// String.replace adds the not-my-store mark after every delivery charge of 3.00, yet
			// the list must still show Downtown first.
			SERVER.useData(data.replace("<DvryExtraCharge>3.00</DvryExtraCharge>", "<DvryExtraCharge>3.00</DvryExtraCharge><IsMyStore>false</IsMyStore>"));
			LocationsListActivity list = locationsList();
			assertEquals("Amato Downtown", ((TextView) row(list, 0).findViewById(R.id.locations_list_row_location_name)).getText());
		} finally {
			SERVER.useData(data);
		}
	}

	@Test
	public void theMapLeavesOutAStoreWithoutCoordinatesAndKeepsItsMarkersWhenRecreated() throws Exception {
		String data = serverData();
		try {
			// Emptying Harbor's latitude leaves it without coordinates, so the map draws two
			// overlays; recreating the activity must neither add them again nor drop them.
			SERVER.useData(data.replace("<Latitude>39.7600</Latitude>", "<Latitude></Latitude>"));
			LocationsListActivity list = locationsList();
			click(list, R.id.locations_list_showmap_button);
			ActivityController<MapLocationViewerActivity> map = Robolectric.buildActivity(MapLocationViewerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
			assertEquals(2, ((MapView) map.get().findViewById(R.id.map_location_viewer_map)).getOverlays().size());

			// turning the phone draws the map again with the same markers
			map.recreate();
			assertEquals(2, ((MapView) map.get().findViewById(R.id.map_location_viewer_map)).getOverlays().size());
		} finally {
			SERVER.useData(data);
		}
	}

	@Test
	public void detailsShowTheStoreKeepTheFavouriteAndLeadOn() {
		LocationsListActivity list = locationsList();
		row(list, 0).performClick();
		LocationDetailsActivity details = next(list, LocationDetailsActivity.class);

		assertEquals("Amato Downtown", text(details, R.id.location_details_activity_location_name));
		assertEquals("100 Main St, Springfield, IL 62701", text(details, R.id.location_details_activity_location_address));
		assertEquals("217-555-0101", text(details, R.id.location_details_activity_phone_text));
		assertEquals("Mon-Sun 11:00-23:00", text(details, R.id.location_details_activity_location_open_hours));
		assertEquals("Two pizzas for one on Tuesdays", text(details, R.id.location_details_activity_promotion_text));
		// Downtown (101) is already the favourite here, and the favourites panel's text says so.
		assertEquals("101", DBManager.getInstance().getFavoriteLocation(details).getId());
		assertEquals(details.getString(R.string.LocationDetailsActivity_onCreate_favoriteLocationText_text), text(details, R.id.location_details_activity_favorites_text));

		click(details, R.id.location_details_activity_phone_item);
		// The phone item starts a call intent whose tel: URI is built from the shown number.
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:217-555-0101", call.getDataString());
		click(details, R.id.location_details_activity_location_address);
		MapLocationViewerActivity map = next(details, MapLocationViewerActivity.class);
		// Opened from the details, the map shows only this store: one overlay and no list footer.
		assertEquals(1, ((MapView) map.findViewById(R.id.map_location_viewer_map)).getOverlays().size());
		assertEquals(View.GONE, map.findViewById(R.id.tp_map_footer).getVisibility());
		click(details, R.id.location_details_activity_browse_menu);
		next(details, CategoriesActivity.class);

		// another store: no phone, no promotion, and "set favourite" makes it the favourite
		row(list, 1).performClick();
		LocationDetailsActivity uptown = next(list, LocationDetailsActivity.class);
		// Uptown has no phone in the data, so the label keeps its default string. With no
		// promotion, the promotions panel is absent from the layout rather than hidden, hence the
		// null. Tapping the favourites panel then moves the favourite from 101 to 102.
		assertEquals(uptown.getString(R.string.LocationDetailsActivity_onCreate_phoneNumber_text), text(uptown, R.id.location_details_activity_phone_text));
		assertNull(uptown.findViewById(R.id.location_details_activity_promotions_panel));
		assertEquals("101", DBManager.getInstance().getFavoriteLocation(uptown).getId());
		click(uptown, R.id.location_details_activity_favorites_panel);
		assertEquals("102", DBManager.getInstance().getFavoriteLocation(uptown).getId());
	}

	@Test
	public void theMapHasAMarkerPerStoreAndATapLeadsToItsDetails() {
		LocationsListActivity list = locationsList();
		click(list, R.id.locations_list_showmap_button);
		MapLocationViewerActivity map = next(list, MapLocationViewerActivity.class);
		MapView mapView = (MapView) map.findViewById(R.id.map_location_viewer_map);

		// open, closed with promotion, open with promotion: one overlay each, one marker each
		assertEquals(3, mapView.getOverlays().size());
		for (Overlay overlay : mapView.getOverlays())
			assertEquals(1, ((LocationMarkerOverlay) overlay).size());

		// GeoPoint takes microdegrees: 39.7600 and -89.6100 times 1E6 give 39760000 and -89610000,
		// Harbor's position in the data.
		GeoPoint harbor = new GeoPoint((int) (39.7600 * 1E6), (int) (-89.6100 * 1E6));
		boolean tapped = false;
		// Each overlay holds one marker, so the results of the taps are OR'ed and at least one
		// overlay must claim the point.
		for (Overlay overlay : mapView.getOverlays())
			tapped |= ((LocationMarkerOverlay) overlay).onTap(harbor, mapView);
		assertTrue(tapped);
		// The balloon appears only after the looper runs. Its select button starts the details
		// screen and makes Harbor (103) the selected store.
		idle();
		assertEquals("Amato Harbor", ((TextView) mapView.findViewById(R.id.map_balloon_location_name)).getText());
		mapView.findViewById(R.id.map_balloon_select_button).performClick();
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(LocationDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("103", BaseActivity.getAppSharedData().getSelectedStore().getId());

		click(map, R.id.map_location_viewer_showlist_button);
		// The list button only finishes the map, which returns to the list beneath it.
		assertTrue(map.isFinishing());

		// the location dialog shows the selected store on its own map
		LocationDetailsDialog dialog = start(LocationDetailsDialog.class);
		// The dialog shows the selected store, which is still Harbor from the balloon.
		assertEquals("Amato Harbor", text(dialog, R.id.location_details_dialog_location_name));
		assertEquals("217-555-0103", text(dialog, R.id.location_details_dialog_location_phone_text));
		assertEquals(1, ((MapView) dialog.findViewById(R.id.location_details_dialog_mapviewer)).getOverlays().size());
	}
}
