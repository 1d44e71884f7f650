/*
 * Drives the app into server and network failures and checks the alert each one raises. The tests
 * that change the server's data put the shipped copy back in a finally block, because SERVER is
 * shared through AppHost and later tests expect the original stores.
 */
package com.lannezo.mobidines;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.net.ComManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/** What the server or the network refuses reaches the person as an alert. */
public class ErrorsTest extends AppHost {

	@Test
	public void serverErrorsBecomeAlertsWithTheServersText() throws Exception {
		firstStart();
		String data = serverData();
		try {
			// Renaming the channel makes the server answer with its own error text for code amato,
			// and the alert must carry that text.
			SERVER.useData(data.replace("<Channel code=\"amato\">", "<Channel code=\"closed\">"));
			start(LocationsListActivity.class);
			alertSaying("Unknown channel: amato").dismiss();

			// a search that finds no store has its own words
			SERVER.useData(data.replaceAll("(?s)<Stores>.*</Stores>", "<Stores></Stores>"));
			LocationsListActivity list = start(LocationsListActivity.class);
			alertSaying(list.getString(R.string.LocationsListActivity_urlPostRequestCompleted_warn2));
		} finally {
			SERVER.useData(data);
		}
	}

	@Test
	public void aChannelAnswerThatCannotBeReadEndsTheFirstStartWithAnAlert() throws Exception {
		String data = serverData();
		try {
			// A count that is not a number makes the channel answer unreadable during the first
			// start. The read error alert comes first, and dismissing it leads to the
			// download-finished alert.
			SERVER.useData(data.replace("<LocationCount>3</LocationCount>", "<LocationCount>three</LocationCount>"));
			MainActivity main = start(MainActivity.class);
			TermsConditionsActivity terms = next(main, TermsConditionsActivity.class);
			click(terms, R.id.TermsCond_Accept_Buttom);
			returnResult(terms, main);
			alertSaying(main.getString(R.string.AddChannelDialog_urlPostRequestCompleted_error1)).dismiss();
			idle();
			alertSaying(main.getString(R.string.MainActivity_downloadFinished_alert1_message));
		} finally {
			SERVER.useData(data);
		}
	}

	@Test
	public void aRequestTimeOutAndARefusedConnectionBecomeAlerts() throws Exception {
		firstStart();
		ActivationActivity screen = start(ActivationActivity.class);
		// The body is only a header built by the app's own parser; these two requests test the
		// connection, not the message.
		String message = "<tns:PogoMessage>" + BaseActivity.getMessageParser().buildHeaderMessage("activateUser", "", "", "", "") + "</tns:PogoMessage>";

		// a server that takes the connection and never answers; the app's timeout made short
		Field timeout = ComManager.class.getDeclaredField("TIMEOUT");
		timeout.setAccessible(true);
		// Shrinks ComManager's timeout to 500 so the silent socket below ends in a timeout well
		// within waitFor's 20-second limit.
		timeout.setInt(ComManager.getInstance(), 500);
		// With a backlog of 1 on loopback, the system accepts the connection, but nothing reads it
		// or answers.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ComManager.getInstance().doAsyncPostURL("http://127.0.0.1:" + silent.getLocalPort() + "/HandHeldMessageDispatcher", message, screen, 1, null, true, false);
			alertSaying(screen.getString(R.string.BaseActivity_requestTimeOut_alert1)).dismiss();
		}

		int closedPort;
		// Opening and closing a socket on port 0 yields a free port that nothing listens on, so
		// the next post is refused.
		try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = gone.getLocalPort();
		}
		ComManager.getInstance().doAsyncPostURL("http://127.0.0.1:" + closedPort + "/HandHeldMessageDispatcher", message, screen, 2, null, true, false);
		alertSaying("Connection refused");
	}
}
