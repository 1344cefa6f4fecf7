/*
 * Checks the pull-to-refresh on the jokes list: a downward drag with the list at its top shows the
 * header, reloads one page of jokes into the text cache and hides the header again, without a new
 * progress dialog. With the list scrolled, the same drag does nothing.
 */
package com.valromex.activities;

import static com.valromex.activities.FeedsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valromex.R;
import com.valromex.cache.TextCache;
import com.valromex.fragments.JokesFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	@After
	public void stopSite() {
		new FeedsTest().stopSite();
	}

	private static void drag(View view) {
		long t = SystemClock.uptimeMillis();
		// A 280-pixel downward pull from near the top, well past the layout's 64 dp threshold at
		// the default density.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void dragDownAtTheTopReloadsTheJokesSilently() throws Exception {
		MainActivity main = FeedsTest.start(true, true);
		JokesFragment fragment = main.adapter.getJokesFragment();
		waitFor(100, () -> fragment.listView.getCount() == 6);
		Dialog progress = ShadowDialog.getLatestDialog();
		View header = fragment.pullToRefreshLayout.findViewById(R.id.ptr_text);
		TextCache cache = new TextCache(main);
		// The cache is emptied first, so its size afterwards counts only what the refresh stored:
		// one page of three jokes.
		cache.clearCache();
		drag(fragment.pullToRefreshLayout);
		assertTrue(header.isShown());
		waitFor(100, () -> !header.isShown());
		assertFalse(header.isShown());
		assertEquals(3, cache.getTexts().size());
		// The latest dialog is still the one from startup, so the refresh opened no progress
		// dialog of its own.
		assertSame(progress, ShadowDialog.getLatestDialog());

		waitFor(100, () -> fragment.listView.getCount() == 6);
		// Scrolling to row 2 leaves the list away from its top, so the drag must be ignored and
		// nothing cached.
		fragment.listView.setSelection(2);
		waitFor(1, () -> false);
		cache.clearCache();
		drag(fragment.pullToRefreshLayout);
		assertFalse(header.isShown());
		waitFor(20, () -> false);
		assertEquals(0, cache.getTexts().size());
	}
}
