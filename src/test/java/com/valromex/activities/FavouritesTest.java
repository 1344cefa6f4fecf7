/*
 * Robolectric tests of the favourites tab that reuse ListActionsTest's started app, server, row
 * helper and wait helper. Each test saves posts from the jokes and images lists, then moves the
 * pager to its third page. It checks what FavouritesAdapter shows there: the order of the saved
 * posts, their stored pictures, opening a stored page without a network, and removing a favourite.
 */
package com.valromex.activities;

import static com.valromex.activities.ListActionsTest.main;
import static com.valromex.activities.ListActionsTest.row;
import static com.valromex.activities.ListActionsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valromex.R;
import com.valromex.cache.ElementStore;

import com.valromex.model.Post;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest {
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Starts the app on the JokeSite server; after this, ListActionsTest.main refers to the
		// started activity.
		ListActionsTest.startApp();
		list = main.adapter.getFavouritesFragment().listView;
	}

	@After
	public void tearDown() {
		// Each test starts its own server, so each one is stopped.
		ListActionsTest.site.stop();
	}

	private void showFavourites(int count) throws Exception {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Waits until an adapter is attached and holds exactly count rows, since the favourites
		// are loaded by a task.
		until(() -> list.getAdapter() != null && list.getCount() == count);
	}

	private String title(int position) {
		return ((TextView) row(list, position).findViewById(R.id.item_title)).getText().toString();
	}

	@Test
	public void favouritesListsTheSavedPostsNewestFirstOrTheEmptyText() throws Exception {
		// Nothing is saved yet, so the empty text shows and the list is hidden.
		showFavourites(0);
		View empty = main.adapter.getFavouritesFragment().getView().findViewById(R.id.textlistvacia);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		ListActionsTest.saveFirstRows();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		showFavourites(2);
		// Waits for the picture, decoded from its stored file, before checking its size.
		until(() -> ListActionsTest.picture(row(list, 0)) != null);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(2, list.getCount());
		assertEquals("El gato en la caja", title(0));
		// The picture decoded from the stored file must be 160 pixels wide.
		assertEquals(160, ListActionsTest.picture(row(list, 0)).getWidth());
		assertEquals("Jaimito en la pizarra", title(1));
	}

	@Test
	public void aFavouriteOpensItsStoredPageOffline() throws Exception {
		ListActionsTest.saveFirstRows();
		showFavourites(2);
		// The network is turned off before the tap, so the stored page has to open without it.
		ListActionsTest.network(false);
		row(list, 1).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("saved", false));
		// noInet stays false for saved rows whatever the network state, because ItemAdapter.open
		// sets it only for unsaved rows.
		assertFalse(open.getBooleanExtra("noInet", true));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		ShadowWebView shadow = shadowOf(web.webView);
		// A stored page is loaded as data with a base URL, not by address, so no URL was loaded.
		assertNull(shadow.getLastLoadedUrl());
		String html = shadow.getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1>Jaimito en la pizarra</h1>"));
		// The stored HTML hides the site's logo element.
		assertTrue(html.contains("id=\"logochistes\"style=\"display:none;\""));
	}

	@Test
	public void removingAFavouriteDropsItsRowAndOnlyItsPicture() throws Exception {
		ListActionsTest.saveFirstRows();
		// "Sin wifi en el pueblo", on the image feed's second page, has the same picture as the first image.
		ListView images = main.adapter.getImagesFragment().listView;
		// The selection is set again each round, because the row may not exist until the next page
		// has loaded.
		until(() -> {
			images.setSelection(3);
			return ListActionsTest.picture(row(images, 3)) != null;
		});
		// Saves the post along with its loaded picture, since ItemAdapter.favourite passes the
		// bitmap to SaveImageTask.
		row(images, 3).findViewById(R.id.item_favourite).performClick();
		// Saving runs in a task, so the test waits until the store holds three posts.
		until(() -> new ElementStore(main).getAll().size() == 3);
		showFavourites(3);
		List<Post> saved = new ElementStore(main).getAll();
		File picture = new File(saved.get(1).getUrl().substring(8));
		assertTrue(picture.exists());
		// On a favourites row, the favourite icon removes the post.
		row(list, 1).findViewById(R.id.item_favourite).performClick();
		until(() -> list.getCount() == 2);
		assertEquals("Sin wifi en el pueblo", title(0));
		assertEquals("Jaimito en la pizarra", title(1));
		// The removed post's picture file is gone, while the post sharing the same picture still
		// shows it in the row below.
		assertFalse(picture.exists());
		until(() -> ListActionsTest.picture(row(list, 0)) != null);
		assertEquals(160, ListActionsTest.picture(row(list, 0)).getWidth());
		// The store agrees with the list.
		assertEquals(2, new ElementStore(main).getAll().size());
	}
}
