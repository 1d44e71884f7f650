/*
 * Checks which tab the main menu opens on, and what the home tab shows with and without a
 * favourite store. It also checks where home's info, order and details buttons lead.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lannezo.mobidines.amato.R;


import org.junit.Test;

/** The main menu's tabs and the home tab. */
public class MainMenuTest extends AppHost {

	@Test
	public void withNoFavouriteItOpensOnLocationsAndHomeLeadsThere() {
		firstStart();
		start(MainMenuActivity.class);
		// With no favourite, the menu opens on tab2, and home shows its placeholder name with the
		// buttons panel hidden.
		assertEquals("tab2", MainMenuActivity.tabHost.getCurrentTabTag());

		HomeActivity home = start(HomeActivity.class);
		assertEquals(home.getString(R.string.HomeActivity_onStart_locationName_text), text(home, R.id.home_activity_location_name));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.home_activity_buttons_panel).getVisibility());
		MainMenuActivity.tabHost.setCurrentTab(0);
		// The info button changes the menu's static tab host, so the result is read from
		// MainMenuActivity and not from home.
		click(home, R.id.location_details_activity_info);
		assertEquals(1, MainMenuActivity.tabHost.getCurrentTab());
	}

	@Test
	public void homeShowsTheFavouriteRefreshedFromTheServer() throws Exception {
		LocationsListActivity list = LocationsTest.locationsList();
		LocationsTest.row(list, 0).performClick();
		// Opening Downtown's details makes it the favourite, so the menu now opens on tab1.
		next(list, LocationDetailsActivity.class);
		start(MainMenuActivity.class);
		assertEquals("tab1", MainMenuActivity.tabHost.getCurrentTabTag());

		String data = serverData();
		// The changed promotion can reach home only through a new request, which shows that home
		// refreshes the favourite from the server.
		SERVER.useData(data.replace("Two pizzas for one on Tuesdays", "Three for two all week"));
		try {
			HomeActivity home = start(HomeActivity.class);
			waitFor("the favourite refreshed", () -> text(home, R.id.home_activity_promotion_text).equals("Three for two all week"));
			assertEquals("Amato Downtown", text(home, R.id.home_activity_location_name));
			assertEquals("100 Main St, Springfield, IL 62701", text(home, R.id.home_activity_location_address));
			assertEquals(View.VISIBLE, home.findViewById(R.id.home_activity_promotion_panel).getVisibility());

			click(home, R.id.home_activity_button_order);
			next(home, CategoriesActivity.class);
			assertEquals("101", BaseActivity.getAppSharedData().getSelectedStore().getId());
			click(home, R.id.home_activity_button_detail);
			next(home, LocationDetailsActivity.class);
		} finally {
			SERVER.useData(data);
		}
	}
}
