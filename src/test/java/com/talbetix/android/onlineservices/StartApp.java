package com.talbetix.android.onlineservices;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: does the host's part and no more. Starts the stand-in service, runs the launcher
 * activity as Android would, writes what the screen shows to target/screen.png and prints its texts.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Screens.launch();
		// Gives the launch's background tasks time on their real threads before the looper is
		// idled again.
		Thread.sleep(1000);
		Screens.idle();
		View screen = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view has not been given a size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// The dialog is drawn onto the same canvas, over the screen, at the origin.
			dialog.getWindow().getDecorView().draw(canvas);
			System.out.println("Dialog: " + Screens.dialogTexts());
		}
		// The path is relative to the working directory, and the target directory must already
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " " + Screens.texts(screen));
	}
}
