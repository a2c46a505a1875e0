/*
 * Starts the stub server, launches the app's first screen through AppHost, prints that screen's
 * class and the texts AppHost.texts finds under its window, and saves a PNG of the window.
 */
package com.calneria.tcpay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.tcpay.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: the server stand-in, then the launcher activity; prints its texts, writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		Activity home = AppHost.launch();
		View root = home.getWindow().getDecorView();
		System.out.println("Screen: " + home.getClass().getName());
		for (String text : AppHost.texts(root)) {
			System.out.println("  " + text);
		}
		// The bitmap takes the decor view's laid-out size, and native graphics mode lets root.draw
		// paint real pixels into it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		// The tcpay.screenshot system property chooses the output path, with target/start.png as
		// the fallback; PNG is lossless and ignores the quality argument of 100.
		FileOutputStream out = new FileOutputStream(System.getProperty("tcpay.screenshot", "target/start.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		server.stop();
	}
}
