/*
 * Drives the profile, activation and about screens through Robolectric, starting each test with
 * firstStart. It checks which screen or intent each profile row starts, and that the activation
 * form turns away a blank name, phone or email before it posts and stores the user. It also checks
 * which page the about screen loads. The stub SERVER and the DBManager singleton keep their state
 * across the steps of one test. The rotation check reads SessionEvents' static listener list by
 * reflection, so it depends on that field's name.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.db.DBManager;
import com.lannezo.mobidines.facebook.SessionEvents;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The profile with the personal info, and the about page. */
public class ProfileTest extends AppHost {

	@Test
	public void profileRowsLeadToPersonalInfoTellAFriendAndSupport() throws Exception {
		firstStart();
		ProfileActivity profile = start(ProfileActivity.class);
		ListView rows = (ListView) profile.findViewById(R.id.profile_ativity_list);
		// Exactly three rows are expected, and the clicks below use positions 0, 1 and 2 in that
		// order.
		assertEquals(3, rows.getAdapter().getCount());

		shadowOf(rows).performItemClick(0);
		next(profile, ActivationActivity.class);
		shadowOf(rows).performItemClick(1);
		// getNextStartedActivity removes the intent from the shadow's queue, so each click's
		// intent is read right after its click and can't be confused with another row's.
		Intent tell = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, tell.getAction());
		assertTrue(tell.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Amato Pizzeria"));
		shadowOf(rows).performItemClick(2);
		Intent support = shadowOf(profile).getNextStartedActivity();
		// Only the first EXTRA_EMAIL entry is checked, so the mail intent may list more
		// recipients.
		assertEquals("support@company.example", support.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Amato Pizzeria support", support.getStringExtra(Intent.EXTRA_SUBJECT));

		// turning the phone leaves the sign-in listeners of the new screen only
		ActivityController<ProfileActivity> turned = Robolectric.buildActivity(ProfileActivity.class).setup();
		// The field is static, so get(null) reads the shared list. The count after a fresh setup
		// is the baseline, and it stays equal only if recreate drops the old instance's listeners.
		Field authListeners = SessionEvents.class.getDeclaredField("mAuthListeners");
		authListeners.setAccessible(true);
		int registered = ((List<?>) authListeners.get(null)).size();
		turned.recreate();
		assertEquals(registered, ((List<?>) authListeners.get(null)).size());
	}

	@Test
	public void personalInfoIsCheckedSentAndSaved() {
		firstStart();
		ActivationActivity activation = start(ActivationActivity.class);
		// Right after firstStart the phone field is prefilled with the default phone.
		assertEquals(MainActivity.DEFAULT_USER_PHONE, text(activation, R.id.Activation_Activity_PhoneEdit));

		// A single space must count as a blank name. Each invalid field shows its own alert in the
		// order name, phone, email, and each alert is dismissed before the next try.
		type(activation, R.id.Activation_Activity_NameEdit, " ");
		click(activation, R.id.Activation_Activity_Continue_Buttom);
		alertSaying(activation.getString(R.string.ActivationActivity_onCreate_alert1)).dismiss();
		type(activation, R.id.Activation_Activity_NameEdit, "Ann");
		type(activation, R.id.Activation_Activity_PhoneEdit, "");
		click(activation, R.id.Activation_Activity_Continue_Buttom);
		alertSaying(activation.getString(R.string.ActivationActivity_onCreate_alert2)).dismiss();
		type(activation, R.id.Activation_Activity_PhoneEdit, "2175550199");
		type(activation, R.id.Activation_Activity_EmailEdit, "");
		click(activation, R.id.Activation_Activity_Continue_Buttom);
		alertSaying(activation.getString(R.string.ActivationActivity_onCreate_alert3)).dismiss();

		type(activation, R.id.Activation_Activity_EmailEdit, "ann@mail.example");
		click(activation, R.id.Activation_Activity_Continue_Buttom);
		// Only after the valid submit is the screen polled until finishing; then both the stub
		// server's record for that phone and the stored preferences must hold the entered values.
		waitFor("the activation to close", activation::isFinishing);
		assertEquals("ann@mail.example", SERVER.activatedEmail("2175550199"));
		assertEquals("Ann", DBManager.getInstance().getUserPreferences().getName());
		assertEquals("2175550199", DBManager.getInstance().getUserPreferences().getPhoneNumber());

		// A second activation screen is filled from the saved preferences.
		ActivationActivity again = start(ActivationActivity.class);
		assertEquals("Ann", text(again, R.id.Activation_Activity_NameEdit));
		click(again, R.id.Activation_Activity_Back_Buttom);
		assertTrue(again.isFinishing());
	}

	/**
	 * Takes the WebView as the first child of the content root, so the about screen has to set the
	 * WebView directly as its content view.
	 */
	static String page(AboutActivity about) {
		WebView web = (WebView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void aboutShowsTheChannelsPageOrTheGivenOne() {
		firstStart();
		// Without extras the page comes from the stub server's HTTP port; a URL extra replaces it
		// unchanged.
		assertEquals("http://127.0.0.1:" + SERVER.httpPort() + "/about/amato.html", page(start(AboutActivity.class)));
		assertEquals("http://twitter.example/amato", page(start(AboutActivity.class, new Intent().putExtra("URL", "http://twitter.example/amato"))));
	}
}
