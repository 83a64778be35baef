/*
 * Exercises the game's local and push notifications under Robolectric. Scheduling through
 * CommonFunction sets an AlarmManager alarm and records the pending entry in the in-memory
 * _notifList and in the NotifList preference. The helpers fire an alarm by handing its saved
 * intent straight to a new NotificationCenter, then read what the shadow NotificationManager
 * posted. Push messages go to FirebaseNotificationCenter, which the last test sets up as a service
 * without launching the activity.
 */
package com.galridex.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galridex.earthdefender.AppActivity;
import com.galridex.earthdefender.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

public class NotificationsTest extends GameTestCase {

    private List<ScheduledAlarm> alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private String tagOf(ScheduledAlarm alarm) {
        // The tag travels as the "NotifTag" extra of the intent saved in the alarm's
        // PendingIntent, so it can be read without firing anything.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("NotifTag");
    }

    private void fire(ScheduledAlarm alarm) {
        // Calls the receiver directly with the intent the alarm would deliver, so no clock has to
        // advance. The alarm itself stays scheduled in the shadow.
        new NotificationCenter().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
    }

    private List<Notification> posted() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void scheduledNotificationIsPostedAndLeavesTheStoredList() {
        launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        CommonFunction.scheduleLocalNotification(1, "daily", "Come back!", 60);
        CommonFunction.scheduleLocalNotification(2, "weekly", "A week has passed", 600);
        assertEquals(2, alarms().size());
        // Entries are appended in scheduling order as "tag,id:", so two calls give
        // "daily,1:weekly,2:".
        assertEquals("daily,1:weekly,2:", prefs.getString("NotifList", null));

        ScheduledAlarm daily = alarms().get(0);
        assertEquals("daily", tagOf(daily));
        fire(daily);
        Notification notification = posted().get(0);
        assertEquals(1, posted().size());
        assertEquals("Defender", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_notification_small, notification.getSmallIcon().getResId());
        assertEquals(activity.getColor(R.color.cyberorange), notification.color);
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("weekly,2:", prefs.getString("NotifList", null));

        CommonFunction.cancelLocalNotification("weekly");
        // One alarm is left because firing kept daily's alarm in place and cancelling removed only
        // weekly's.
        assertEquals(1, alarms().size());
        assertEquals("daily", tagOf(alarms().get(0)));
        // With both entries gone, the preference holds an empty string rather than null, and the
        // in-memory list is empty too.
        assertEquals("", prefs.getString("NotifList", null));
        assertTrue(CommonFunction.getInstance()._notifList.isEmpty());
    }

    @Test
    public void withoutTheGameRunningTheStoredListIsPruned() {
        launch();
        CommonFunction.scheduleLocalNotification(1, "daily", "Come back!", 60);
        CommonFunction.scheduleLocalNotification(2, "weekly", "A week has passed", 600);
        // A null in-memory list is how this test models the game not running, so the receiver must
        // prune the preference itself. Firing weekly (index 1) leaves "daily,1:".
        CommonFunction.getInstance()._notifList = null;

        fire(alarms().get(1));
        assertEquals(1, posted().size());
        assertEquals("daily,1:", PreferenceManager.getDefaultSharedPreferences(activity).getString("NotifList", null));
    }

    @Test
    public void theStoredListIsReadAtLaunch() {
        // The list is written with commit() before launch, so it is stored synchronously by the
        // time startup reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("NotifList", "daily,1:weekly,2:").commit();
        launch();
        CommonFunction.cancelLocalNotification("daily");
        assertEquals("weekly,2:", PreferenceManager.getDefaultSharedPreferences(activity).getString("NotifList", null));
    }

    @Test
    public void broadcastWithoutValidIdPostsNothing() {
        launch();
        // One intent lacks NotifID and the other carries an ID that is not a plain number. Neither
        // may post a notification.
        new NotificationCenter().onReceive(activity, new Intent().putExtra("NotifMsg", "hi").putExtra("NotifTag", "daily"));
        new NotificationCenter().onReceive(activity, new Intent().putExtra("NotifID", "x1").putExtra("NotifTag", "daily"));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void pushNotificationIsPostedAndDataMessageRunsTheJob() {
        FirebaseNotificationCenter service = Robolectric.setupService(FirebaseNotificationCenter.class);
        // A message with a notification payload and empty data is posted with its title and text,
        // and it starts no service.
        service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification("New stage", "Stage 5 is open")));
        Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("New stage", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stage 5 is open", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(shadowOf(service).getNextStartedService());

        // A data-only message (null notification) starts MyJobService. The job is then run by hand
        // and must stop itself after logging under the MyJobService tag.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("stage", "5"), null));
        Intent job = shadowOf(service).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        MyJobService jobService = Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1).get();
        assertTrue(shadowOf(jobService).isStoppedBySelf());
        assertEquals("Performing job [my-job-tag]", ShadowLog.getLogsForTag("MyJobService").get(0).msg);
    }
}
