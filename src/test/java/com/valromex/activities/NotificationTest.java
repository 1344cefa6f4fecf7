/*
 * Robolectric tests for push messages and for the notification intents they lead to. The first
 * test feeds a message to MessageReceivingService while the app counts as in the background, and
 * checks the missed count, the notification and the intent it opens. It then starts MainActivity,
 * which logs the message, resets the counters and removes the notification. The second test
 * restarts an existing MainActivity with notification extras and checks which tab it shows and
 * which feeds it reloads from a local JokeSite.
 */
package com.valromex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.valromex.R;
import com.valromex.model.Post;
import com.valromex.notification.MessageReceivingService;

import java.time.Duration;

import jokesite.JokeSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A fixed wait of about 3 s of real time and 4 s of main-looper time, with no condition, long
	 * enough here for feed loads against the local site.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			Thread.sleep(75);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Builds the three extras that MainActivity reads from a notification's intent: whether it is
	 * a notification, its type and its time.
	 */
	private static Intent notif(int isNotif, int type, int time) {
		return new Intent().putExtra("com.valromex.isNotif", isNotif).putExtra("com.valromex.typeNotif", type)
				.putExtra("com.valromex.timeNotif", time);
	}

	private static boolean fromSite(ListView list) {
		// False while the list's first post came from somewhere other than the local site, which
		// is how the first load differs from a reload.
		return ((Post) list.getItemAtPosition(0)).getId().startsWith("http://127.0.0.1");
	}

	@Test
	public void messageInBackgroundNotifiesAndResumeLogsAndClearsIt() {
		// With the app marked as in the background, a push is counted as missed and raises a
		// notification.
		MainActivity.inBackground = true;
		MessageReceivingService service = Robolectric.buildService(MessageReceivingService.class).create().get();
		Intent push = new Intent().putExtra("message", "Chiste nuevo\nVen a verlo").putExtra("type", "1");
		service.onStartCommand(push, 0, 1);
		SharedPreferences prefs = MessageReceivingService.prefs;
		assertEquals(1, prefs.getInt(MessageReceivingService.MISSED_KEY, 0));
		ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
		Notification notification = manager.getNotification(R.string.notification_number);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("com.valromex.isNotif", 0));
		assertEquals(1, open.getIntExtra("com.valromex.typeNotif", 0));
		assertTrue(open.getIntExtra("com.valromex.timeNotif", 0) > 0);

		// Starting the main screen logs the message lines followed by a blank line, zeroes the
		// missed and line counters, and cancels the notification.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Chiste nuevo\nVen a verlo\n\n", ShadowLog.getLogsForTag("displaying message").get(0).msg);
		assertEquals(0, prefs.getInt(MessageReceivingService.MISSED_KEY, 1));
		assertEquals(0, prefs.getInt(app.getString(R.string.lines_of_message_count), 1));
		assertNull(manager.getNotification(R.string.notification_number));

		// Once the main screen has run, the same push is neither counted nor notified.
		service.onStartCommand(push, 0, 2);
		assertEquals(0, prefs.getInt(MessageReceivingService.MISSED_KEY, 1));
		assertEquals(0, manager.size());
	}

	@Test
	public void notificationStartReloadsItsFeedAndShowsItsTab() throws Exception {
		JokeSite site = JokeSite.start();
		app.getSharedPreferences("com.valromex.preferences", 0).edit().putString("feedHost", site.getAddress()).commit();
		// No network is set yet, so the first load gives lists that are not from the site, as the
		// next assertion requires.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		MainActivity activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		ListView images = activity.adapter.getImagesFragment().listView;
		ListView jokes = activity.adapter.getJokesFragment().listView;
		assertTrue(!fromSite(images) && !fromSite(jokes));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// Columns are isNotif, typeNotif, timeNotif and the tab expected afterwards. Jokes are
		// expected from the site from the first case whose time is not 5 onward. Images are
		// reloaded in every case, including the first.
		int[][] cases = {{1, 1, 5, 0}, {1, 0, 5, 0}, {1, 0, 6, 1}, {2, 1, 0, 0}};
		for (int[] c : cases) {
			controller.pause().stop();
			// Stopping and then restarting with a new intent follows the path of a notification
			// tapped while the activity still exists.
			controller.restart().newIntent(notif(c[0], c[1], c[2])).resume();
			idle();
			assertEquals(c[3], pager.getCurrentItem());
			assertEquals(c[2] != 5, fromSite(jokes));
			assertTrue(fromSite(images));
			assertTrue(!activity.progressDialog.isShowing());
		}
		// A plain pause and resume, with no notification intent, keeps the same progress dialog
		// instance.
		ProgressDialog dialog = activity.progressDialog;
		controller.pause().resume();
		idle();
		assertSame(dialog, activity.progressDialog);
		site.stop();
	}
}
