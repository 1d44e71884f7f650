/*
 * Checks the two ways the app gets its channel. On the first start it activates the default user,
 * downloads the amato channel and writes its files and preferences. On a later start it must
 * rebuild the same state from those files alone. The second test proves this by giving the server
 * an empty PogoData before restarting from fresh state, and it restores the data in a finally
 * block.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;

import java.io.File;

import org.junit.Test;

/** The first start and a later one. */
public class StartTest extends AppHost {

	@Test
	public void firstStartActivatesDownloadsAndStoresTheChannel() {
		MainActivityNew home = firstStart();

		assertEquals(MainActivity.DEFAULT_USER_EMAIL, SERVER.activatedEmail(MainActivity.DEFAULT_USER_PHONE));
		assertTrue(new File(DBManager.pogoDinesFolder, "preferences.xml").isFile());
		File channel = new File(BaseActivity.getAppSharedData().getUserPreferences().getChannelStorageFolder(), "amato");
		// Each file name is also the assertion message, so a failure names the missing file. Media
		// files are stored as .bin.
		for (String stored : new String[] { "channelInfo.xml", "Categories.xml", "MenuCust.xml", "PaymentMethods.xml", "logo.bin", "title_background.bin" })
			assertTrue(stored, new File(channel, stored).isFile());
		assertEquals("amato", BaseActivity.getAppSharedData().getUserPreferences().getSelectedChannel());
		assertEquals(2, BaseActivity.getAppSharedData().getPaymentMethods().size());
		assertEquals("Amato Pizzeria", text(home, R.id.tv_trending_location_name));
	}

	@Test
	public void laterStartReadsTheStoredChannelWithoutADownload() throws Exception {
		// The ampersand is escaped in the data. The last assertion expects it decoded after
		// storing and reading back.
		SERVER.useData(serverData().replace("<Description>Credit card</Description>", "<Description>Credit &amp; debit card</Description>"));
		firstStart();
		// the server no longer knows the channel: only what is stored can bring it back
		SERVER.useData("<PogoData appVersion=\"1.0.0\"/>");
		try {
			freshState();
			MainActivityNew home = waitForNext(start(MainActivity.class), MainActivityNew.class);

			assertEquals("Amato Pizzeria", text(home, R.id.tv_trending_location_name));
			assertEquals(2, BaseActivity.getAppSharedData().getChannelCategories().size());
			assertEquals(2, BaseActivity.getAppSharedData().getMenuCustomization().getCustomizationSizeGroup().get(1).getSizeChoices().size());
			assertEquals("Credit & debit card", BaseActivity.getAppSharedData().getPaymentMethods().get(1).getDescription());
		} finally {
			SERVER.useData(serverData());
		}
	}
}
