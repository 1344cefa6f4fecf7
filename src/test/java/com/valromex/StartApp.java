/*
 * One long scripted start-up runs against a local JokeSite server. It points the feed host at that
 * server, fakes a connected Wi-Fi network and lets the splash screen hand over. It then alternates
 * real sleeps with looper idling, so the feed tasks' background threads can finish before the
 * window is drawn into a bitmap.
 */
package com.valromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.valromex.activities.MainActivity;
import com.valromex.activities.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import jokesite.JokeSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the app in Robolectric as a launcher does: SplashActivity, then MainActivity, with the
 * joke site's replacement serving the feeds through the feedHost setting, and saves a screenshot
 * of the main screen as target/main-screen.png. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		JokeSite site = JokeSite.start();
		Application app = RuntimeEnvironment.getApplication();
		// Written before any activity starts, because FeedConfig reads the host when it is
		// constructed.
		app.getSharedPreferences(app.getString(R.string.preferences), 0).edit()
				.putString("feedHost", site.getAddress()).commit();
		// A connected Wi-Fi network is not mobile, so NetworkUtils reports both a connection and a
		// fast one.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 1200 ms covers the splash delay, so the splash has started MainActivity by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// MainActivity is built from the splash's own Intent, so it gets the same extras a real
		// hand-over would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Fifty rounds of 100 ms real sleep plus 100 ms of looper time, about five seconds, give
		// background loads time to post their results to the main thread.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// The NATIVE graphics mode makes this draw produce real pixels.
		decor.draw(new Canvas(bitmap));
		// The target directory must already exist. The stream is closed even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		site.stop();
	}
}
