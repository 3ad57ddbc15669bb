/*
 * Walks the app through a first start as a new user would and reports the screen it lands on, as a
 * run to watch rather than a check. Robolectric launches no activity that another one starts, so
 * the screen Splash asks for is built here from its recorded intent before it is printed and
 * drawn.
 */
package com.calvivio.hospital;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start (README: mvn -B test -Dtest=StartApp), not one of the tests: starts the replacement
 * server, points the app at it, launches Splash as a new user would (accepts the disclaimer),
 * plays the host's part, then prints the texts of the screen it reaches and saves a picture of it
 * as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Replacement hospital server at " + server.url());
		// setup() takes Splash through create, start and resume, and the cast below assumes the
		// disclaimer is then the latest dialog shown.
		Robolectric.buildActivity(Splash.class).setup();
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runStartedServices();
		Intent[] next = new Intent[1];
		// The one-element array carries the intent out of the lambda, which may only capture
		// effectively final locals; a false from waitFor means no started screen was seen.
		if (!waitFor(() -> (next[0] = nextStarted()) != null)) {
			throw new AssertionError("Splash opened no screen");
		}
		Activity screen = Robolectric.buildActivity(
				Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0])
				.setup().get();
		System.out.println("Reached " + screen.getClass().getSimpleName() + ":");
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
		View root = screen.getWindow().getDecorView();
		// The decor view has a size only because setup() laid it out; a zero width or height would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect, and the target folder must
			// already exist or the stream fails to open.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}
}
