/*
 * Drives the app's start inside a Robolectric host. The tests reuse launch to start the activity
 * against their own server. Run as a test of its own, it prints the update dialog's message and
 * buttons, optionally presses one, and writes the rendered window to a PNG file.
 */
package it.melmevan.android.archeospot;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, with Robolectric as the host: ArcheospotApp from the manifest, Archeospot run to
 * resumed, the main looper idled past the first update check (1 s), a screenshot saved.
 * mvn test -Dtest=ArcheospotStart [-Dserver=DATABASE_URL] [-Danswer=BUTTON_TEXT]
 * server goes into the database_url setting before launch; answer presses that button of the
 * update dialog, if one shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArcheospotStart {

	/** ArcheospotApp and Archeospot run to resumed, with database_url set first unless empty. */
	static Archeospot launch(String server) {
		// the host runs background tasks in line, so each idle of the main looper settles them
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// An empty value leaves the stored setting untouched. commit writes synchronously, so the
		// activity created just below already reads the new URL.
		if (!server.isEmpty()) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("database_url", server).commit();
		}
		// setup drives the activity through create, start, post-create, resume and visible before
		// it is returned.
		return Robolectric.buildActivity(Archeospot.class).setup().get();
	}

	@Test
	public void start() throws Exception {
		Archeospot activity = launch(System.getProperty("server", ""));
		// Idling for 2 s runs every main-looper task posted up to two seconds ahead. This includes
		// the delayed update check and its in-line background work, so any dialog exists before it
		// is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog can be one already dismissed, so only a dialog still showing is
		// reported.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				System.out.println("  button: " + button.getText());
				// Without -Danswer the property is null and equals is false for every button, so
				// nothing is pressed.
				if (button.getText().toString().equals(System.getProperty("answer"))) {
					button.performClick();
					// Runs what the click posted to the main looper, such as a download started by
					// the answer.
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
		}

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, which is the module directory
		// under Maven.
		File shot = new File("target/archeospot.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + shot);
	}
}
