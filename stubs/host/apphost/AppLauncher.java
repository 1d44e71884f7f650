// The host's part of a start (the phone's, played by Robolectric): run by ./run.sh, not a test.
// It starts the stand-in Pogo server, gives the app a data folder as a device does, starts
// MainActivity as the launcher would and each activity the app asks for in turn, runs the
// main looper until the app is idle, then prints the texts on the screen it reached, writes
// that screen to target/screen.png and stops the server.
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannezo.mobidines.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pogoserver.PogoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		PogoServer server = new PogoServer(new File("stubs/server/amato.xml"), new File("target/pogo/tls.p12"), "pogostub".toCharArray(), 0, 0);
		try {
			server.publishSettings();
			new File(System.getenv("ANDROID_DATA"), "data/com.lannezo.mobidines.amato").mkdirs();

			Activity screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
			settle();
			for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
				Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(started, next).setup().get();
				settle();
			}

			View root = screen.getWindow().getDecorView();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			printTexts(root);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing())
				System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getMessage());

			Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			try (OutputStream out = new FileOutputStream("target/screen.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/screen.png");
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper until nothing is left to do for a while (the app's threads may post more). */
	private static void settle() throws InterruptedException {
		for (int quiet = 0; quiet < 10;) {
			if (shadowOf(Looper.getMainLooper()).isIdle())
				quiet++;
			else
				quiet = 0;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
