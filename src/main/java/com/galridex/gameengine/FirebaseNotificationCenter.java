/*
 * Receives Firebase Cloud Messaging messages while the static enabled flag is true and handles
 * each payload part on its own. A data payload schedules a MyJobService job through
 * FirebaseJobDispatcher. A notification payload is shown as a system notification that opens
 * AppActivity when tapped. A single message that carries both parts triggers both actions.
 */
package com.galridex.gameengine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.galridex.earthdefender.AppActivity;
import com.galridex.earthdefender.R;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseNotificationCenter extends FirebaseMessagingService {

    /**
     * Package-visible and shared by every instance. When it is false, each message is dropped
     * after one log line.
     */
    static boolean enabled = true;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(!enabled) {
            Log.d("FirebaseNotification", "onMessageReceived return [OFF / no permission]");
            return;
        }

        Log.d("FirebaseNotification", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseNotification", "Message data payload: " + remoteMessage.getData());

            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseNotification", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            showNotification(remoteMessage.getNotification());
        }
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        // Only the service class and a tag are set, so the trigger and constraints stay at the
        // builder's defaults.
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build());
    }

    private void showNotification(final RemoteMessage.Notification notification) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be used only once.
        // CLEAR_TOP brings an existing AppActivity to the front by finishing the activities above
        // it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setColor(ContextCompat.getColor(this, R.color.cyberorange))
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Because the ID is fixed at 0, each new notification replaces the one shown before it
        // instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
