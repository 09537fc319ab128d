package welnelio.lae.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import welnelio.lae.CuponActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	
	private static final String TAG = "MyFirebaseMsgService";

	/**
	 * WorkManager creates this worker by reflection from its class name, so it must stay a public
	 * static class with exactly this (Context, WorkerParameters) constructor.
	 */
	public static class MyWorker extends Worker {
        public MyWorker(Context appContext, WorkerParameters params) {
            super(appContext, params);
        }

        @Override
        public ListenableWorker.Result doWork() {
            // Indicate whether the work finished successfully with the Result
            return ListenableWorker.Result.success();
        }
    }

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "Message data payload: " + remoteMessage.getData());

			// Only a message with a non-empty data map enqueues work; a notification-only message
			// is just logged.
			scheduleJob();
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

		// Also if you intend on generating your own notifications as a result of a received FCM
		// message, here is where that should be initiated. See sendNotification method below.
	}

	/**
	 * Called if InstanceID token is updated. This may occur if the security of
	 * the previous token had been compromised. Note that this is called when the InstanceID token
	 * is initially generated so this is where you would retrieve the token.
	 */
	@Override
	public void onNewToken(String token) {
		// Only the event is logged, never the token value.
		Log.d(TAG, "Refreshed #token");

		// If you want to send messages to this application instance or
		// manage this apps subscriptions on the server side, send the
		// Instance ID token to your app server.
		sendRegistrationToServer(token);
	}

	/**
	 * Schedule a job using WorkManager.
	 */
	private void scheduleJob() {
        OneTimeWorkRequest myWork =
                new OneTimeWorkRequest.Builder(MyWorker.class)
                        .build();

        // The request is handed to WorkManager, which runs MyWorker on its own thread after this
        // callback has returned.
        WorkManager.getInstance(this).beginWith(myWork).enqueue();
	}

	/**
	 * Handle time allotted to BroadcastReceivers.
	 */
	private void handleNow() {
		Log.d(TAG, "Short lived task is done.");
	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param messageBody FCM message body received.
	 */
	private void sendNotification(String messageBody) {
		Intent intent = new Intent(this, CuponActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and the same intent, repeated calls resolve to one PendingIntent.
		// FLAG_IMMUTABLE declares that its intent cannot be altered by the app that fires it.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_IMMUTABLE);

		String channelId = "fcm_default_channel";
		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, channelId)
						.setContentTitle("FCM Message")
						.setContentText(messageBody)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Since android Oreo notification channel is needed.
		NotificationChannel channel = new NotificationChannel(channelId,
				"Channel human readable title",
				NotificationManager.IMPORTANCE_DEFAULT);
		// Creating a channel whose ID already exists does nothing, so repeating this on every
		// notification is harmless.
		notificationManager.createNotificationChannel(channel);

		// A fixed ID of 0 makes each new notification replace the previous one instead of
		// stacking.
		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}

	/**
	 * Persist token to third-party servers.
	 *
	 * Modify this method to associate the user's FCM InstanceID token with any server-side account
	 * maintained by your application.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(final String token) {
		// Add custom implementation, as needed.
	}

}
