/*
 * Robolectric tests of what the user can do with a feed row: tap it to open the post page, share
 * it, and mark it as a favourite. Before each test, `startApp` starts a local JokeSite and writes
 * its address into the app's `feedHost` preference. It then turns the simulated network on and
 * builds MainActivity, waiting until the first joke row and the first image row's picture are laid
 * out. The static `site` and `main` are shared by every helper, so `startApp` or `openMain` must
 * have run before `row`, `picture`, `icon` or `saveFirstRows` are used. `tearDown` stops the site
 * after each test.
 */
package com.valromex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valromex.R;
import com.valromex.cache.ElementStore;
import com.valromex.model.ImagePost;
import com.valromex.model.Post;
import com.valromex.model.TextPost;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import jokesite.JokeSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListActionsTest {
	/**
	 * Set again by `startApp` for each test; the helpers reach the site and the main screen
	 * through these two statics rather than through parameters.
	 */
	static JokeSite site;
	static MainActivity main;

	/** Runs the app until done holds (at most 10 s), then a few frames more. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// Each pass sleeps 100 ms of real time, so background threads can progress, and then
		// advances the main looper 100 ms. `more` drops only on passes where `done` holds, so the
		// loop ends after the third such pass: if `done` first holds on pass 5, it ends after pass
		// 7. After 100 passes it returns without failing, and the caller's assertions report the
		// miss.
		for (int i = 0, more = 3; i < 100 && more > 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			more -= done.getAsBoolean() ? 1 : 0;
		}
	}

	/**
	 * On installs a connected Wi-Fi network as the active one; off sets no active network at all,
	 * which the app takes as being offline.
	 */
	static void network(boolean on) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts MainActivity against the joke site's replacement and waits for both feeds. */
	static void startApp() throws Exception {
		// Robolectric's native runtime caches its JNI classes on first use through one shared JNIEnv, which two
		// threads getting there together (saved pictures decoding) corrupt: have this thread get there first.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		site = JokeSite.start();
		Application app = RuntimeEnvironment.getApplication();
		// `commit` writes the preference synchronously, so the address is in place before
		// `openMain` builds the activity that reads it.
		app.getSharedPreferences("com.valromex.preferences", 0).edit().putString("feedHost", site.getAddress()).commit();
		network(true);
		openMain();
	}

	static void openMain() throws InterruptedException {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The image row waits for its decoded picture, not just the row, so the image assertions
		// do not race the picture download.
		until(() -> row(main.adapter.getJokesFragment().listView, 0) != null
				&& picture(row(main.adapter.getImagesFragment().listView, 0)) != null);
	}

	static View row(ListView list, int position) {
		// `getChildAt` counts only the laid-out children, so the adapter position is shifted by
		// the first visible one: position 4 with first visible 2 is child 2. A row that is not
		// laid out gives null, which `until` keeps polling on.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static Bitmap picture(View row) {
		// Yields null until the row exists, so it can be used inside a wait condition.
		return row == null ? null : ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_photo)).getDrawable()).getBitmap();
	}

	@Before
	public void setUp() throws Exception {
		startApp();
	}

	@After
	public void tearDown() {
		site.stop();
	}

	@Test
	public void rowsShowThePostsAndATapOpensThePageWithoutLogo() throws Exception {
		ListView jokes = main.adapter.getJokesFragment().listView;
		View joke = row(jokes, 0);
		assertEquals("Jaimito en la pizarra", ((TextView) joke.findViewById(R.id.item_title)).getText().toString());
		assertEquals("-Jaimito, sal a la pizarra. -¿Y a dónde se va a ir, profe?",
				((TextView) joke.findViewById(R.id.item_text)).getText().toString());
		View image = row(main.adapter.getImagesFragment().listView, 0);
		assertEquals("El gato en la caja", ((TextView) image.findViewById(R.id.item_title)).getText().toString());
		assertEquals(160, picture(image).getWidth());

		joke.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(site.getAddress() + "/post/pizarra", open.getStringExtra("url"));
		// With a live network, the page is opened with an empty `paramUrl` and the flags for a
		// saved page and for no internet both false.
		assertEquals("", open.getStringExtra("paramUrl"));
		assertFalse(open.getBooleanExtra("saved", true));
		assertFalse(open.getBooleanExtra("noInet", true));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		ShadowWebView shadow = shadowOf(web.webView);
		assertEquals(site.getAddress() + "/post/pizarra", shadow.getLastLoadedUrl());
		// ShadowWebView does not call the client itself, so the test reports the page as finished.
		// The app then loads a script that hides the `logochistes` element, which becomes the last
		// loaded URL.
		shadow.getWebViewClient().onPageFinished(web.webView, shadow.getLastLoadedUrl());
		assertTrue(shadow.getLastLoadedUrl().contains("getElementById('logochistes').style.display='none'"));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		// A second page activity checks that the home (up) item also finishes it, just as the back
		// key did.
		web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		assertTrue(shadowOf(web).clickMenuItem(android.R.id.home));
		assertTrue(web.isFinishing());

		// Offline, the same tap sets `noInet`. The page then loads no URL and instead shows local
		// HTML with the no-connection message.
		network(false);
		joke.performClick();
		open = shadowOf(main).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("noInet", false));
		web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		assertNull(shadowOf(web.webView).getLastLoadedUrl());
		assertTrue(shadowOf(web.webView).getLastLoadDataWithBaseURL().data.contains("No dispones de conexión"));
	}

	@Test
	public void shareSendsTheTextWithItsCompartirLineThroughAChooser() {
		row(main.adapter.getJokesFragment().listView, 0).findViewById(R.id.item_share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// Sharing goes through a chooser that wraps the SEND intent. A joke sends its text; an
		// image sends its title and post link; both are followed by the feed's `compartir` line.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("-Jaimito, sal a la pizarra. -¿Y a dónde se va a ir, profe?\nMás chistes en " + site.getAddress(),
				send.getStringExtra(Intent.EXTRA_TEXT));
		row(main.adapter.getImagesFragment().listView, 0).findViewById(R.id.item_share).performClick();
		send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("El gato en la caja\n" + site.getAddress() + "/post/gato-caja\nMás chistes en " + site.getAddress(),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Taps the favourite icon of the first joke and the first image and waits for the saves. */
	static void saveFirstRows() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		row(main.adapter.getJokesFragment().listView, 0).findViewById(R.id.item_favourite).performClick();
		row(main.adapter.getImagesFragment().listView, 0).findViewById(R.id.item_favourite).performClick();
		// Both saves run in the background; the test continues once the store holds the two posts.
		until(() -> new ElementStore(main).getAll().size() == 2);
	}

	static int icon(ListView list, int position) {
		// Reads which drawable resource the favourite icon was created from, which tells the saved
		// icon apart from the plain one.
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.item_favourite)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void favouriteStoresThePostWithItsPageAndPictureAndShowsItSaved() throws Exception {
		assertEquals(R.drawable.ic_favourite, icon(main.adapter.getJokesFragment().listView, 0));
		saveFirstRows();
		assertEquals(R.drawable.ic_favourite_saved, icon(main.adapter.getJokesFragment().listView, 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		List<Post> saved = new ElementStore(main).getAll();
		assertEquals(2, saved.size());
		// The store is expected to list the image before the joke, although the joke was tapped
		// first.
		ImagePost image = (ImagePost) saved.get(0);
		TextPost joke = (TextPost) saved.get(1);
		assertEquals(site.getAddress() + "/post/gato-caja", image.getId());
		assertEquals(site.getAddress() + "/post/pizarra", joke.getId());
		// The stored page has the logo hidden inline, so it shows without the script that is run
		// on live pages.
		assertTrue(joke.getSavedHtml().contains("id=\"logochistes\"style=\"display:none;\""));
		assertTrue(image.getSavedHtml().contains("id=\"logochistes\"style=\"display:none;\""));
		assertTrue(image.getUrl().startsWith("file:///"));
		byte[] png = Files.readAllBytes(Paths.get(image.getUrl().substring(8)));
		// A PNG file begins with one byte and then the ASCII letters PNG, so bytes 1 to 3 show
		// that the picture was written as PNG.
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));

		// A fresh main screen marks the stored posts saved (LoadSavedIdsTask, markSaved).
		openMain();
		// The saved ids load in the background after the new screen is built, so the icon is
		// polled for.
		until(() -> icon(main.adapter.getJokesFragment().listView, 0) == R.drawable.ic_favourite_saved);
		assertEquals(R.drawable.ic_favourite_saved, icon(main.adapter.getJokesFragment().listView, 0));
		assertEquals(R.drawable.ic_favourite_saved, icon(main.adapter.getImagesFragment().listView, 0));
		// The second image was never saved, so it keeps the plain icon.
		assertEquals(R.drawable.ic_favourite, icon(main.adapter.getImagesFragment().listView, 1));
	}
}
