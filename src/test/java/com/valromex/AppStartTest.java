/*
 * Robolectric tests of start-up timing, the back key and the tracking flag in MainActivity. They
 * drive the main looper's virtual clock with idle instead of waiting in real time. They check when
 * the splash screen hands over, the double-press exit window, and whether the statsAd preference
 * decides if trackingStarted gets set.
 */
package com.valromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.valromex.activities.MainActivity;
import com.valromex.activities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Advances the main looper's clock by ms and runs whatever falls due in that time.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Sends a full press, down then up, as a real key would.
	 */
	private static void back(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void splashOpensMainActivityAfterItsDelay() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing has started at 1000 ms, but MainActivity has by 1200 ms, so the splash delay
		// lies between those two times.
		idle(1000);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		idle(200);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backOnceToastsAndTwiceWithinTwoSecondsLeaves() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		back(activity);
		// The first press only shows the toast and keeps the activity open.
		assertEquals(activity.getString(R.string.back_button_pressed), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// 2100 ms is past the two-second window, so the next press counts as a first press again.
		idle(2100);
		back(activity);
		assertFalse(activity.isFinishing());
		// A press 500 ms later is inside the window, so it finishes the activity.
		idle(500);
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void trackingStartsOnlyWhenStatsAdIsAboveZero() {
		// The flag is static and outlives any activity, so it is reset before the first launch.
		MainActivity.trackingStarted = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(MainActivity.trackingStarted);
		// Without a statsAd value the first launch leaves the flag false; a value of 1 makes the
		// next launch set it.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.valromex.preferences", 0).edit()
				.putInt("statsAd", 1).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(MainActivity.trackingStarted);
	}
}
