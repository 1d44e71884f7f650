package com.lannezo.mobidines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pogoserver.PogoServer;

/**
 * Plays the phone's part for the tests: a fresh data folder, the app's shared state
 * cleared, each activity the app starts started in turn, the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	/**
	 * ANDROID_DATA must be set for this path to be absolute. Without it, File(null, child) gives
	 * the relative path "data/com.lannezo.mobidines.amato".
	 */
	static final File DEVICE_DATA = new File(System.getenv("ANDROID_DATA"), "data/com.lannezo.mobidines.amato");

	/** The stand-in Pogo server from stubs/, one a test class; the settings point the app at it. */
	static final PogoServer SERVER;

	static {
		try {
			SERVER = new PogoServer(new File("stubs/server/amato.xml"), new File("target/pogo/tls.p12"), "pogostub".toCharArray(), 0, 0);
		} catch (Exception ex) {
			// A failed start of the server fails the loading of every test class built on this
			// host, not just one test.
			throw new ExceptionInInitializerError(ex);
		}
		// Published only after construction succeeds, so the settings always point at a server
		// that exists.
		SERVER.publishSettings();
	}

	@Before
	public void freshDevice() throws Exception {
		// Wiped and recreated before each test so nothing stored by an earlier test leaks in.
		deleteAll(DEVICE_DATA);
		DEVICE_DATA.mkdirs();
		// Cleared after the files, so the next read of the shared data starts from the empty
		// folder.
		freshState();
	}

	/** The app's shared state as a new process has it; what is stored stays. */
	static void freshState() throws Exception {
		// Looked up by name: renaming BaseActivity.appSharedData breaks every test here at setup.
		Field shared = BaseActivity.class.getDeclaredField("appSharedData");
		shared.setAccessible(true);
		// Static field, so the target object is null.
		shared.set(null, null);
	}

	static void deleteAll(File file) {
		// listFiles gives null for a plain file or a missing path, so a missing folder is no
		// error.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteAll(child);
		// Children go first because File.delete fails on a non-empty directory. Its result is
		// ignored.
		file.delete();
	}

	/** Starts an activity as the launcher or the system would, and runs it until idle. */
	static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, like a real launch.
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		idle();
		return activity;
	}

	static <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent());
	}

	/** Starts the activity that the given one asked for last, checking it is of the expected class. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity consumes the intent, so each started activity can be taken only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
		return start(expected, intent);
	}

	/** Hands the result of a finished activity back to the one that started it for a result. */
	static void returnResult(Activity child, Activity parent) {
		// The child's own start intent stands for the request the parent made.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Waits for the given activity to ask for the next one, then starts it. */
	static <T extends Activity> T waitForNext(Activity from, Class<T> expected) {
		// Only peeks, leaving the intent for next() to consume.
		waitFor(expected.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, expected);
	}

	/** The first start: terms accepted, user activated, channel downloaded, main screen shown. */
	static MainActivityNew firstStart() {
		// Each step must finish before the next: the terms result is what makes MainActivity move
		// on to the main screen.
		MainActivity main = start(MainActivity.class);
		TermsConditionsActivity terms = next(main, TermsConditionsActivity.class);
		click(terms, R.id.TermsCond_Accept_Buttom);
		returnResult(terms, main);
		return waitForNext(main, MainActivityNew.class);
	}

	static void click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		idle();
	}

	static void type(Activity activity, int viewId, String value) {
		((TextView) activity.findViewById(viewId)).setText(value);
	}

	/** The stand-in server's data file, as shipped. */
	static String serverData() throws Exception {
		// Read from disk each time, so restoring with it undoes any earlier useData.
		return new String(Files.readAllBytes(Paths.get("stubs/server/amato.xml")), StandardCharsets.UTF_8);
	}

	static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, the app's threads answering meanwhile. */
	static void waitFor(String what, BooleanSupplier condition) {
		// A 20 s deadline, polled every 20 ms. The looper is idled before each check, so a
		// condition already true returns without sleeping.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			// The timeout message names the last dialog's text, which is usually the app's own
			// error.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; last dialog: " + (ShadowDialog.getLatestDialog() instanceof AlertDialog
						? shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage() : ShadowDialog.getLatestDialog()));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for an alert whose message holds the text, and returns it. */
	static AlertDialog alertSaying(String text) {
		// isShowing excludes alerts already dismissed in earlier steps. The text only has to be
		// contained, not equal.
		waitFor("an alert saying " + text, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains(text));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
