/*
 * Calls the shared managers and helpers directly instead of going through screens. It covers
 * ComManager against the stub server, DBManager's channels and disk-space check, Utils parsing,
 * escaping and rounding, NumberPickerDialog, and GPSManager with a simulated fix. The first two
 * tests start with firstStart so a channel and user preferences exist; the others don't need it.
 * Static state that a test changes, the server's data and DBManager.minimumDiskSpace, is set back
 * before the test ends.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.net.GPSManager;
import com.lannezo.mobidines.components.ui.dialogs.NumberPickerDialog;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The calls other code can make. */
public class PublicCallsTest extends AppHost {

	@Test
	public void comManagerPostsDownloadsAndKeepsTheServerDate() throws Exception {
		firstStart();
		PogoMessageParser parser = BaseActivity.getMessageParser();
		// The request is a header plus a location search body inside a PogoMessage element, and
		// exactly one location is expected when the answer is parsed back.
		String answer = ComManager.getInstance().doPostURL("<tns:PogoMessage>" + parser.buildHeaderMessage("formSearch", "", "", "amato", "3")
				+ "<MessageBody>" + parser.buildLocationSearchFormMessage("", "", "", "102", false) + "</MessageBody></tns:PogoMessage>", false);
		assertEquals(1, parser.parseStoreLocationsMessage(parser.createParser(answer)).size());

		// a long answer outside ASCII: characters that straddle the reads arrive whole
		String promotion = "Δύο πίτσες στην τιμή της μιας, κάθε Τρίτη.".repeat(60);
		// The original data is kept so the finally block can restore it even when the assert
		// fails; otherwise later tests would see the altered promotion.
		String data = serverData();
		SERVER.useData(data.replace("Two pizzas for one on Tuesdays", promotion));
		try {
			assertTrue(ComManager.getInstance().doPostURL("<tns:PogoMessage>" + parser.buildHeaderMessage("formSearch", "", "", "amato", "3")
					+ "<MessageBody>" + parser.buildLocationSearchFormMessage("", "", "", "101", false) + "</MessageBody></tns:PogoMessage>", false).contains(promotion));
		} finally {
			SERVER.useData(data);
		}

		// downloadFile is handed the {POGOSERVER} placeholder rather than an address. The byte
		// count must equal the size of the file in the stub's media folder.
		ByteArrayOutputStream file = ComManager.getInstance().downloadFile("http://{POGOSERVER}/media/logo.png");
		assertEquals(Files.size(java.nio.file.Paths.get("stubs/server/media/logo.png")), file.size());
		// getImageURL takes a plain address and returns a decoded bitmap; the width check proves
		// real image data arrived.
		Bitmap image = ComManager.getInstance().getImageURL("http://127.0.0.1:" + SERVER.httpPort() + "/media/banner1.png");
		assertEquals(160, image.getWidth());

		// Only the day is compared, so the server and device clocks may differ within the same
		// date.
		SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
		assertEquals(day.format(new Date()), day.format(ComManager.getInstance().getServerDate()));
	}

	@Test
	public void dbManagerListsAndDeletesChannelsAndPreferences() {
		firstStart();
		// After firstStart exactly one channel is installed.
		assertEquals(1, DBManager.getInstance().getAllInstalledChannels().size());
		// the device's disks: 1000 free blocks of 4 KiB
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		assertTrue(DBManager.getInstance().hasMininumDiskSpace());
		// The static limit is set to 250000 right after the check so later tests run with it.
		DBManager.minimumDiskSpace = 5000000;
		assertFalse(DBManager.getInstance().hasMininumDiskSpace());
		DBManager.minimumDiskSpace = 250000;

		// Removing the only channel empties the installed list, and deleting preferences makes
		// getUserPreferences return null.
		DBManager.getInstance().deleteChannel("amato");
		assertNull(DBManager.getInstance().getChannel("amato"));
		assertEquals(0, DBManager.getInstance().getAllInstalledChannels().size());
		DBManager.getInstance().deleteUserPreferences();
		assertNull(DBManager.getInstance().getUserPreferences());
	}

	@Test
	public void utilsParseLocationsEncodeXmlAndRound() {
		// Every JSON field is a string: isOpen "0" becomes false and AllowDvry "2" becomes the int
		// 2.
		ArrayList<StoreLocationVo> locations = Utils.parseLocationsJson("{\"status\":\"OK\",\"data\":[{\"id\":\"7\",\"name\":\"Pier\",\"address\":\"1 Pier Rd\",\"latitude\":\"1.5\","
				+ "\"longitude\":\"2.5\",\"isOpen\":\"0\",\"taxRate\":\"7\",\"AllowDvry\":\"2\",\"PhoneNumber\":\"555\"}]}");
		assertEquals(1, locations.size());
		assertEquals("Pier", locations.get(0).getName());
		assertFalse(locations.get(0).isOpen());
		assertEquals(2, locations.get(0).getAllowDvry());
		// A status other than OK gives an empty list, not null.
		assertEquals(0, Utils.parseLocationsJson("{\"status\":\"ERROR\",\"data\":[]}").size());

		// All five XML special characters are escaped, with &apos; used for the single quote.
		assertEquals("a&lt;b&gt; &amp; &quot;c&quot; &apos;d&apos;", Utils.encodeXmlString("a<b> & \"c\" 'd'"));
		// 1.005 becomes 1.01, so a half at the third decimal rounds up; null passes through as
		// null.
		assertEquals(new BigDecimal("1.01"), Utils.round(new BigDecimal("1.005")));
		assertNull(Utils.round(null));
	}

	@Test
	public void numberPickerDialogPicksANumberInItsRange() {
		// A started screen serves as the dialog's window context; no first start is needed here.
		TermsConditionsActivity screen = start(TermsConditionsActivity.class);
		int[] picked = { 0 };
		// The test relies on the last three arguments being start 9 and range 1 to 10, so one
		// increment from 9 picks 10.
		NumberPickerDialog dialog = new NumberPickerDialog(screen, number -> picked[0] = number, 9, 1, 10);
		dialog.show();
		dialog.findViewById(R.id.increment).performClick();
		dialog.findViewById(R.id.number_picker_dialog_set_button).performClick();
		assertEquals(10, picked[0]);

		// Incrementing at the top of the range wraps around to the lowest value, 1.
		dialog = new NumberPickerDialog(screen, number -> picked[0] = number, 10, 1, 10);
		dialog.show();
		dialog.findViewById(R.id.increment).performClick();
		dialog.findViewById(R.id.number_picker_dialog_set_button).performClick();
		assertEquals(1, picked[0]);
	}

	@Test
	public void gpsManagerFollowsLocationUpdates() {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled first, and initialize then reports success.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(GPSManager.getInstance().initialize(context));
		GPSManager.getInstance().startListeningForUpdates();
		// No fix has arrived yet, so the current location isn't valid.
		assertFalse(GPSManager.getInstance().isCurrentLocationValid());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.8);
		fix.setLongitude(-89.6);
		shadowOf(locationManager).simulateLocation(fix);
		// idle lets pending work run so the listener has seen the simulated fix before the
		// latitude is read.
		idle();
		assertEquals(39.8, GPSManager.getInstance().getCurrentLocation().getLatitude(), 0.0001);
		// GPSManager is a singleton, so listening is stopped before later tests use it.
		GPSManager.getInstance().stopListeningForUpdates();
	}
}
