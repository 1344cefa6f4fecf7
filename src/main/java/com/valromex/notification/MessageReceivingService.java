/*
 * Messages arrive through onStartCommand and end up in the shared preferences. onCreate first
 * opens those preferences into the static prefs field. onStartCommand splits the message into
 * lines and hands them to storeMessage, which writes every line, the line count and, when
 * MainActivity.inBackground is set, the raised missed count in a single commit. Lines from an
 * earlier, longer message are not removed, so only the stored count tells which lines belong to
 * the latest message.
 */
package com.valromex.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.valromex.R;
import com.valromex.activities.MainActivity;

/**
 * Receives the push platform's messages, handed on as an Intent's extras: "message" (its lines
 * separated by newlines) and "type" ("0" jokes, "1" images). It stores the lines in the app's
 * preferences and, while MainActivity is in the background, counts the message as missed and
 * posts the notification that opens MainActivity on the new content.
 */
public class MessageReceivingService extends Service {
	public static final String MISSED_KEY = "numOfMissedMessages";
	/**
	 * Static and set only in onCreate, so it stays null until the service has been created once.
	 */
	public static SharedPreferences prefs;

	@Override
	public void onCreate(){
		super.onCreate();
		prefs = getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// A null Intent, or one without a "message" extra, stores nothing.
		String message = (intent != null) ? intent.getStringExtra("message") : null;
		if(message != null){
			// Any type other than exactly "1", a missing one included, is treated as jokes (0).
			storeMessage(message.split("\n"), "1".equals(intent.getStringExtra("type")) ? 1 : 0);
		}
		// With START_NOT_STICKY the system does not restart the service with a null Intent after
		// killing it.
		return START_NOT_STICKY;
	}

	private void storeMessage(String[] lines, int type){
		SharedPreferences.Editor editor = prefs.edit();
		for(int lineNum = 0; lineNum < lines.length; lineNum++){
			editor.putString("MessageLine" + lineNum, lines[lineNum]);
		}
		// The count is stored under a resource string key, while the lines use the fixed
		// "MessageLine" prefix: a two-line message writes MessageLine0, MessageLine1 and a count
		// of 2.
		editor.putInt(getString(R.string.lines_of_message_count), lines.length);
		if(MainActivity.inBackground){
			// The count is read from prefs before the commit, so the edit holds the old value plus
			// one: 3 missed becomes 4.
			editor.putInt(MISSED_KEY, prefs.getInt(MISSED_KEY, 0) + 1);
			// The first line becomes the notification's text.
			postNotification(lines[0], type);
		}
		editor.commit();
	}

	private void postNotification(String text, int type){
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.valromex.isNotif", 1);
		intent.putExtra("com.valromex.typeNotif", type);
		intent.putExtra("com.valromex.timeNotif", (int) (System.currentTimeMillis() / 1000));
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap always opens with the latest message's type and time.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.new_jokes))
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// Channels exist from API 26 on. Creating a channel with an id that already exists does
		// not add a second one.
		if(Build.VERSION.SDK_INT >= 26){
			manager.createNotificationChannel(new NotificationChannel("chistes", getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("chistes");
		}
		// The id is fixed, so each new message replaces the previous notification instead of
		// adding another.
		manager.notify(R.string.notification_number, builder.build());
	}

	@Override
	public IBinder onBind(Intent intent){
		// The service is only started, never bound.
		return null;
	}
}
