/*
 * Robolectric test of the tab strip on the main screen, with the three tab titles, Chistes as the
 * opening page, and the pager's scroll position. It also checks the first menu item's visibility
 * per page and a right swipe back to the previous page. `assertPage` and `touch` work on the
 * `tabs` and `pager` fields, which the test fills after the activity is set up.
 */
package com.valromex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.valromex.R;
import com.viewpagerindicator.CustomPageIndicator;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/** Real draw traversals: ViewPager's smooth scroll advances in computeScroll, called while drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {
	private CustomPageIndicator tabs;
	private ViewPager pager;

	/**
	 * Advances only the main looper, 1 s in 50 ms steps, which is enough for a smooth scroll to
	 * finish; there is no real sleep.
	 */
	private static void idle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private void assertPage(int page) {
		assertEquals(page, pager.getCurrentItem());
		// The scroll offset must equal a whole page width: page 2 of a 480-pixel-wide pager is at
		// 960. This shows the smooth scroll finished, not just that the current item changed.
		assertEquals(page * pager.getWidth(), pager.getScrollX());
		for (int i = 0; i < 3; i++) {
			// Exactly the tab of the shown page is selected, and the other two are not.
			assertEquals(i == page, tabs.getChildAt(i).isSelected());
		}
	}

	private void touch(int action, long time, float x) {
		pager.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 100, 0));
	}

	@Test
	public void tabsSelectPagesScrollListsAndFollowSwipes() {
		ShadowView.setUseRealDrawTraversals(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		tabs = activity.pageIndicator;
		pager = (ViewPager) activity.findViewById(R.id.pager);
		String[] titles = {"Imágenes", "Chistes", "Favoritos"};
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		assertPage(1);

		ListView jokes = activity.adapter.getJokesFragment().listView;
		jokes.setSelection(4);
		idle();
		assertTrue(jokes.getFirstVisiblePosition() > 0);
		// Clicking the tab of the page already shown scrolls its list back to the top.
		tabs.getChildAt(1).performClick();
		idle();
		assertEquals(0, jokes.getFirstVisiblePosition());

		tabs.getChildAt(0).performClick();
		idle();
		assertPage(0);
		// The first menu item shows on the images page and is hidden on the favourites page.
		assertTrue(activity.menu.getItem(0).isVisible());
		tabs.getChildAt(2).performClick();
		idle();
		assertPage(2);
		assertEquals(false, activity.menu.getItem(0).isVisible());

		long t = SystemClock.uptimeMillis();
		// The finger moves 200 px to the right within 60 ms, a fast fling that takes the pager
		// from page 2 back to page 1.
		touch(MotionEvent.ACTION_DOWN, t, 50);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, t + i * 10, 50 + i * 40);
		}
		touch(MotionEvent.ACTION_UP, t + 60, 250);
		idle();
		assertPage(1);
	}

	@After
	public void drawNoMore() {
		// The flag is static, so it is reset for the tests that run after this one.
		ShadowView.setUseRealDrawTraversals(false);
	}
}
