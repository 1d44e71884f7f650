/*
 * Checks how the app reacts to what the server's answers carry: a mandatory or an optional app
 * update, a user message, a newer media file and a newer channel version. Each test swaps the
 * server's data for a copy of serverData() with a few strings replaced, so the app's next request
 * sees the change. Alerts are found by their message text. shown() counts them over the whole
 * test, which proves that a notice appears only once.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** App updates and push messages the server sends. */
public class ServerDrivenTest extends AppHost {

	@After
	public void originalData() throws Exception {
		// Puts the unchanged data back after every test, passed or failed, so that data replaced
		// by one test never reaches the next.
		SERVER.useData(serverData());
	}

	@Test
	public void aMandatoryUpdateOpensTheDownloadLink() throws Exception {
		firstStart();
		// The replace must match the attribute pair exactly as serverData() writes it. Otherwise
		// the data stays as it was and no update alert appears.
		SERVER.useData(serverData().replace("appVersion=\"1.0.0\" updateMandatory=\"0\"", "appVersion=\"1.1.0\" updateMandatory=\"1\""));
		LocationsListActivity list = start(LocationsListActivity.class);

		AlertDialog update = alertSaying(list.getString(R.string.BaseActivity_appUpdateRequest_alert1_message));
		// the update takes the place of the answer: no locations are listed behind it
		Thread.sleep(300);
		idle();
		assertEquals(0, ((LinearLayout) list.findViewById(R.id.locations_list_location_list)).getChildCount());
		// Accepting the update is expected to bring a second alert with the update's description.
		// It must be dismissed before the download intent is started.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		alertSaying("Faster menus.").dismiss();
		idle();
		// The download is handed to another app as an ACTION_VIEW intent on the update link.
		// getNextStartedActivity returns the earliest start not yet read, so this must be the
		// first one the list screen made.
		Intent download = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/mobidines/amato.apk", download.getDataString());
		next(list, MainMenuActivity.class);
	}

	/** How many alerts saying that text have been shown. */
	static long shown(String text) {
		// Looks at every dialog shown during the test, not only the open one, so a dismissed alert
		// still counts. String.valueOf turns a null message into "null" instead of throwing. The
		// match is by substring, so longer messages that contain the text count too.
		return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)).count();
	}

	@Test
	public void anOptionalUpdateLeftForLaterIsNotAskedAgain() throws Exception {
		firstStart();
		// Only the version rises here. updateMandatory keeps the "0" it has in serverData(), so
		// the app asks (alert2) instead of forcing the update.
		SERVER.useData(serverData().replace("appVersion=\"1.0.0\"", "appVersion=\"1.1.0\""));
		LocationsListActivity list = start(LocationsListActivity.class);
		String question = list.getString(R.string.BaseActivity_appUpdateRequest_alert2_message);
		// The negative button leaves the update for later. The second start of the screen must
		// then list its locations without asking again.
		alertSaying(question).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();

		LocationsListActivity again = start(LocationsListActivity.class);
		LinearLayout rows = (LinearLayout) again.findViewById(R.id.locations_list_location_list);
		// The server still offers the newer version. Waiting for the three rows makes sure the
		// second screen's answer was handled before counting, and a count of 1 means only the
		// first screen asked.
		waitFor("the locations", () -> rows.getChildCount() == 3);
		assertEquals(1, shown(question));
	}

	@Test
	public void aUserMessageIsShownOnce() throws Exception {
		firstStart();
		// The message is placed first inside the amato channel element, so later answers about
		// that channel can carry it.
		SERVER.useData(serverData().replace("<Channel code=\"amato\">", "<Channel code=\"amato\"><UserMessage mandatory=\"0\">Closed on Monday</UserMessage>"));
		LocationsListActivity list = start(LocationsListActivity.class);
		alertSaying("Closed on Monday").dismiss();

		// the same answer handed to the screen again: the message is not shown twice
		PogoMessageParser parser = BaseActivity.getMessageParser();
		// Sends the same kind of request the screen sends, a formSearch for amato, and hands the
		// raw answer back to the screen as a second delivery. The count below must stay at 1, so
		// the message has to be remembered as already shown.
		String answer = ComManager.getInstance().doPostURL("<tns:PogoMessage>" + parser.buildHeaderMessage("formSearch", "", "", "amato", "3")
				+ "<MessageBody>" + parser.buildLocationSearchFormMessage("", "", "", "", false) + "</MessageBody></tns:PogoMessage>", false);
		list.pushMessageReceived(answer, 0, null);
		idle();
		assertEquals(1, shown("Closed on Monday"));
	}

	@Test
	public void aMediaFileOfTheFirstOfAMonthIsNewerThanOneOfTheDayBefore() throws Exception {
		String logo = "<Name>logo.png</Name><TimeStamp>20261201120000</TimeStamp>";
		// The data is replaced before firstStart, so the first download already gets the logo
		// stamped on the last day of a month.
		SERVER.useData(serverData().replace(logo, "<Name>logo.png</Name><TimeStamp>20270131120000</TimeStamp>"));
		firstStart();
		File stored = new File(BaseActivity.getAppSharedData().getUserPreferences().getChannelStorageFolder(), "amato/logo.bin");
		// delete() returns true only when the file existed, so this also checks that the first
		// download stored the logo as logo.bin.
		assertTrue(stored.delete());

		// Raising ChannelVersion from 3 to 4 gives the app a reason to fetch the channel again.
		// The stamp moves one day forward, across the month boundary, so a comparison on the day
		// alone would see 01 before 31 and skip the download.
		SERVER.useData(serverData().replace("<ChannelVersion>3</ChannelVersion>", "<ChannelVersion>4</ChannelVersion>")
				.replace(logo, "<Name>logo.png</Name><TimeStamp>20270201120000</TimeStamp>"));
		start(LocationsListActivity.class);
		waitFor("the newer logo downloaded", stored::isFile);
	}

	@Test
	public void aNewerChannelIsDownloadedAgain() throws Exception {
		firstStart();
		// Both the version and the name change. The name check then proves the channel was parsed
		// again, not only that its version number was updated.
		SERVER.useData(serverData().replace("<ChannelVersion>3</ChannelVersion>", "<ChannelVersion>4</ChannelVersion>").replace("<ChannelName>Amato Pizzeria</ChannelName>", "<ChannelName>Amato Pizzeria and Bar</ChannelName>"));
		start(LocationsListActivity.class);

		// The download finishes after start returns, hence the wait. Afterwards both the in-memory
		// channel and the copy DBManager stored must show the new data.
		waitFor("the channel downloaded again", () -> BaseActivity.getAppSharedData().getSelectedChannel().getChannelVersion().equals("4"));
		assertEquals("Amato Pizzeria and Bar", BaseActivity.getAppSharedData().getSelectedChannel().getChannelName());
		assertEquals("4", DBManager.getInstance().getChannel("amato").getChannelVersion());
	}
}
