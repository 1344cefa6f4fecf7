/*
 * Robolectric tests of how MainActivity fills the jokes and images lists. The rows come from the
 * local JokeSite server through the feedHost preference, from the text and image caches when that
 * server is down or the network is missing, and page by page as a list is scrolled. start builds
 * the activity with the chosen server and network state. waitFor alternates real sleeps with
 * looper time so background loads can report back, and the ids helpers compare lists by post id.
 * The static site and host are shared by the helpers, and site is cleared after each test.
 */
package com.valromex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.valromex.R;
import com.valromex.adapters.ItemAdapter;
import com.valromex.cache.ImageCache;
import com.valromex.cache.TextCache;
import com.valromex.model.ImagePost;
import com.valromex.model.Post;
import com.valromex.model.TextPost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import jokesite.JokeSite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	/**
	 * Null once the server has been stopped, so stopSite skips it.
	 */
	static JokeSite site;
	static String host;

	/** Starts MainActivity on the joke site's replacement, left stopped (a closed port) unless up. */
	static MainActivity start(boolean up, boolean wifi) throws Exception {
		// host is kept after the stop, so feeds are still requested from that address and fail to
		// connect.
		site = JokeSite.start();
		host = site.getAddress();
		if (!up) {
			site.stop();
			site = null;
		}
		Application app = RuntimeEnvironment.getApplication();
		// Written before the activity is built, so its feed addresses use this host.
		app.getSharedPreferences(app.getString(R.string.preferences), 0).edit().putString("feedHost", host).commit();
		// Without Wi-Fi, the network state is whatever the test or Robolectric set before.
		if (wifi) {
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
		// setup runs the lifecycle through resume, which starts the first feed loads.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stopSite() {
		if (site != null) {
			site.stop();
		}
		site = null;
	}

	/**
	 * Stops early once done holds, otherwise after tries rounds. It never fails on its own, so the
	 * assertions after it decide the result. Each round sleeps 50 ms of real time for background
	 * threads and runs 100 ms of looper time for their results.
	 */
	static void waitFor(int tries, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static List<String> ids(List<Post> posts) {
		List<String> ids = new ArrayList<>();
		for (Post post : posts) {
			ids.add(post.getId());
		}
		return ids;
	}

	static List<String> ids(ListView list) {
		List<Post> posts = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			posts.add((Post) list.getItemAtPosition(i));
		}
		return ids(posts);
	}

	/**
	 * Builds the ids the server gives its posts, host plus "/post/" plus the slug, as in
	 * host/post/pan.
	 */
	static List<String> posts(String... slugs) {
		List<String> ids = new ArrayList<>();
		for (String slug : slugs) {
			ids.add(host + "/post/" + slug);
		}
		return ids;
	}

	/**
	 * Returns the message of the newest alert dialog, which the tests compare with a
	 * connection-dialog string.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void feedsFillTheListsAndReplaceTheCaches() throws Exception {
		MainActivity main = start(true, true);
		ListView jokes = main.adapter.getJokesFragment().listView, images = main.adapter.getImagesFragment().listView;
		// Waits until both lists have rows and the latest dialog has closed.
		waitFor(100, () -> jokes.getCount() > 0 && images.getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		// The last dialog shown carried the jokes loading message.
		assertEquals(main.getString(R.string.pd_get_jokes), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals(posts("pizarra", "pan", "pescado"), ids(jokes).subList(0, 3));
		assertEquals(posts("gato-caja", "lunes", "dieta"), ids(images).subList(0, 3));
		// Sets compare each cache with the first page's three posts, regardless of order.
		assertEquals(new HashSet<>(ids(jokes).subList(0, 3)), new HashSet<>(ids(new TextCache(main).getTexts())));
		assertEquals(new HashSet<>(ids(images).subList(0, 3)), new HashSet<>(ids(new ImageCache(main).getImages())));
		// An image post added by hand checks that the cache keeps its local file address.
		ImagePost post = new ImagePost();
		post.setId("http://a.es/view/9");
		post.setImagePath("http://a.es/9.jpg");
		post.setUrl("file:///9.png");
		new ImageCache(main).addImage(post);
		// The added post comes back first, with its file address intact.
		assertEquals("file:///9.png", new ImageCache(main).getImages().get(0).getUrl());
		ImageView photo = (ImageView) images.getChildAt(0).findViewById(R.id.item_photo);
		// The first row's picture loads in the background, and the wait ends once it is drawn.
		waitFor(100, () -> photo.getDrawable() != null);
		assertTrue(photo.getDrawable() != null);
	}

	@Test
	public void theListsEndLoadsTheNextPageOnce() throws Exception {
		MainActivity main = start(true, true);
		ListView jokes = main.adapter.getJokesFragment().listView, images = main.adapter.getImagesFragment().listView;
		// Six jokes and four images means each list already holds its first two pages: 3+3 jokes
		// and 3+1 images.
		waitFor(100, () -> jokes.getCount() == 6 && images.getCount() == 4);
		assertEquals(posts("medico", "perro", "reloj"), ids(jokes).subList(3, 6));
		assertEquals(posts("wifi"), ids(images).subList(3, 4));
		jokes.setSelection(5);
		// One round with a condition that never holds just lets the selection settle.
		waitFor(1, () -> false);
		((ItemAdapter) jokes.getAdapter()).loadNextPage(main);
		// The condition holds only if more than one page arrives. Otherwise the wait runs its full
		// 60 rounds, and the exact seven ids below show a single new post, espejo, added once.
		waitFor(60, () -> jokes.getCount() > 7);
		assertEquals(posts("pizarra", "pan", "pescado", "medico", "perro", "reloj", "espejo"), ids(jokes));
		// The latest alert being a progress dialog shows that the page load opened one.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void reloadItemReloadsTheCurrentTabsFeed() throws Exception {
		MainActivity main = start(true, true);
		waitFor(100, () -> main.adapter.getImagesFragment().listView.getCount() == 4);
		// Emptying both caches makes the reload's effect visible, since only a reloaded feed
		// refills its cache.
		new TextCache(main).clearCache();
		new ImageCache(main).clearCache();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
		// Lets the page change settle before the menu item is used.
		waitFor(5, () -> false);
		// The recargar item reloads the feed of the tab now shown, the images at page 0.
		main.onOptionsItemSelected(main.menu.findItem(R.id.recargar));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(100, () -> !progress.isShowing());
		assertEquals(posts("gato-caja", "lunes", "dieta"), ids(main.adapter.getImagesFragment().listView).subList(0, 3));
		assertEquals(3, new ImageCache(main).getImages().size());
		// The jokes cache stays empty, so only the current tab's feed was reloaded.
		assertEquals(0, new TextCache(main).getTexts().size());
	}

	@Test
	public void offlineShowsTheDialogOverTheCachedLists() throws Exception {
		// With no active network, NetworkUtils.isConnected returns false.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity main = start(false, false);
		// The dialog is already showing once setup returns.
		assertEquals(main.getString(R.string.no_internet), alert());
		ListView jokes = main.adapter.getJokesFragment().listView, images = main.adapter.getImagesFragment().listView;
		// The lists fill from the caches alone, since no feed can be fetched.
		waitFor(100, () -> jokes.getCount() == 6 && images.getCount() == 5);
		assertEquals(ids(new TextCache(main).getTexts()), ids(jokes));
		assertEquals(5, images.getCount());
	}

	@Test
	public void aFailedFeedFallsBackToTheCacheAndAFailedPageOnOneJokeWarns() throws Exception {
		// Cuts the jokes cache down to its first post before the activity starts.
		TextCache cache = new TextCache(RuntimeEnvironment.getApplication());
		TextPost joke = (TextPost) cache.getTexts().get(0);
		cache.clearCache();
		cache.addText(joke);
		// The server is down but Wi-Fi is up, so a fetch is tried and fails.
		MainActivity main = start(false, true);
		ListView jokes = main.adapter.getJokesFragment().listView, images = main.adapter.getImagesFragment().listView;
		// Waits until the progress dialog has been replaced by the warning.
		waitFor(100, () -> jokes.getCount() == 1 && images.getCount() == 5
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// A failed fetch shows the problem_internet message, not the no_internet one used when
		// offline.
		assertEquals(main.getString(R.string.problem_internet), alert());
		assertEquals(joke.getId(), ids(jokes).get(0));
		assertEquals(5, images.getCount());
		// The failed feed leaves the image cache as it was.
		assertEquals(5, new ImageCache(main).getImages().size());
	}
}
