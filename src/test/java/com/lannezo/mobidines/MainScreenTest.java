/*
 * Checks MainActivityNew, the screen reached after the first start: its location rows, trending
 * banners and header buttons. It also checks that the progress dialog closes when a search fails
 * and that the rows are ordered by distance when there is a location fix. Rows and banners fill in
 * asynchronously, so each check waits on the looper through waitFor before reading views.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen. */
public class MainScreenTest extends AppHost {

	static LinearLayout locations(MainActivityNew home) {
		LinearLayout list = (LinearLayout) home.findViewById(R.id.locations_list);
		// Three rows, one for each store in the test data.
		waitFor("the locations", () -> list.getChildCount() == 3);
		return list;
	}

	static String row(LinearLayout list, int index, int viewId) {
		return ((TextView) list.getChildAt(index).findViewById(viewId)).getText().toString();
	}

	@Test
	public void showsTheChannelItsLocationsTrendingBannersAndButtons() {
		MainActivityNew home = firstStart();
		LinearLayout list = locations(home);

		assertEquals("Amato Pizzeria", text(home, R.id.tv_trending_location_name));
		assertEquals("Amato Downtown", row(list, 0, R.id.tv_location_name));
		assertEquals("100 Main St", row(list, 0, R.id.tv_location_street));
		// With no location fix the distance is empty, which leaves two spaces between the comma
		// and mi.
		assertEquals(" Springfield, IL 62701,  mi", row(list, 0, R.id.tv_location_address));
		assertEquals("Two pizzas for one on Tuesdays", row(list, 0, R.id.tv_locationPromo));
		// Uptown has no promotion, so its promo section is gone.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ll_promoSection).getVisibility());
		ViewPager banners = (ViewPager) home.findViewById(R.id.vp_trendingPager);
		waitFor("the trending banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);

		click(home, R.id.iv_about);
		next(home, AboutActivity.class);
		click(home, R.id.iv_profile);
		next(home, ProfileActivity.class);
	}

	static long timers() {
		// java.util.Timer names its threads Timer-0, Timer-1 and so on, so this counts the Timer
		// threads running in the process.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
	}

	@Test
	public void theBannersTurnOnOneTimerAfterTheScreenComesBack() {
		ViewPager first = (ViewPager) firstStart().findViewById(R.id.vp_trendingPager);
		waitFor("the first screen's banners", () -> first.getAdapter() != null);
		// A second MainActivityNew is built through a controller so that pause and resume can be
		// driven directly.
		ActivityController<MainActivityNew> home = Robolectric.buildActivity(MainActivityNew.class).setup();
		ViewPager banners = (ViewPager) home.get().findViewById(R.id.vp_trendingPager);
		waitFor("the trending banners", () -> banners.getAdapter() != null);
		// The number of Timer threads once this screen's banners are up; the later count is
		// compared with it.
		long running = timers();

		Object shown = banners.getAdapter();
		// Pausing and resuming loads the banners again with a new adapter. The thread count must
		// then come back to running, so the resume leaves no extra timer behind.
		home.pause().resume();
		waitFor("the banners loaded again", () -> banners.getAdapter() != shown);
		waitFor("one timer for the banners", () -> timers() == running);
	}

	static boolean waiting() {
		// True while any shown ProgressDialog, the app's wait screen, is still showing.
		return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
	}

	@Test
	public void theWaitScreenClosesWhenNoStoreIsFoundOrTheRequestFails() throws Exception {
		String data = serverData();
		String searchUrl = System.getProperty("pogo.search.url");
		try {
			SERVER.useData(data.replaceAll("(?s)<Stores>.*</Stores>", "<Stores></Stores>"));
			MainActivityNew home = firstStart();
			alertSaying(home.getString(R.string.LocationsListActivity_urlPostRequestCompleted_warn2));
			// An empty store list still closes the wait screen after the no-store alert.
			waitFor("the wait screen closed", () -> !waiting());

			// The search URL points at a port that was just closed, so the search request fails
			// and the screen must close its wait dialog again.
			try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				System.setProperty("pogo.search.url", "https://127.0.0.1:" + gone.getLocalPort() + "/MessageServer/HandHeldMessageDispatcher");
			}
			start(MainActivityNew.class);
			waitFor("the wait screen closed", () -> !waiting());
		} finally {
			// Puts the search URL back so that later tests use the test server.
			System.setProperty("pogo.search.url", searchUrl);
			SERVER.useData(data);
		}
	}

	@Test
	public void withALocationFixTheLocationsAreSortedByDistance() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The fix at 39.7610, -89.6110 is near Harbor at 39.7600, -89.6100. 0.001 degrees of
		// latitude is about 111 m, and 0.001 degrees of longitude is about 85 m at this latitude.
		// That is roughly 140 m or 0.09 mi, shown rounded as 0.1 mi.
		fix.setLatitude(39.7610);
		fix.setLongitude(-89.6110);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		LinearLayout list = locations(firstStart());

		// Nearest first: Harbor, then Downtown, then Uptown.
		assertEquals("Amato Harbor", row(list, 0, R.id.tv_location_name));
		assertEquals(" Springfield, IL 62703, 0.1 mi", row(list, 0, R.id.tv_location_address));
		assertEquals("Amato Downtown", row(list, 1, R.id.tv_location_name));
		assertEquals("Amato Uptown", row(list, 2, R.id.tv_location_name));
	}
}
