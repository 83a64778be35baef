/*
 * Posts a local notification when its broadcast arrives, taking the ID, message and tag from the
 * intent's "NotifID", "NotifMsg" and "NotifTag" string extras. It then removes the entry for that
 * tag from the list of pending notifications. When CommonFunction's _notifList is loaded, that
 * list is edited directly; when it is null, the copy stored in default shared preferences is
 * parsed instead. Either way the result is written back to preferences as "tag,value:" entries.
 * Tapping the notification opens AppActivity with a "NotificationCenter" extra.
 */
package com.galridex.gameengine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;

import com.galridex.earthdefender.AppActivity;
import com.sdkbox.plugin.review.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenter extends BroadcastReceiver {
    /**
     * Static, so it holds the last received ID across receiver instances within the process.
     */
    static int notifId;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String strNotifId = intent.getStringExtra("NotifID");

        try {
            // A missing extra is null, which also fails parsing with NumberFormatException, so the
            // broadcast is ignored without posting anything.
            notifId = Integer.valueOf(strNotifId);
        } catch (NumberFormatException e) {
            Log.e("NotificationCenter", "Intent do not have valid NotifID, return.");
            return;
        }

        Log.d("NotificationCenter", "NotifID " + notifId);

        String notifMsg = intent.getStringExtra("NotifMsg");
        Log.d("NotificationCenter", "NotifMsg " + notifMsg);

        String notifTag = intent.getStringExtra("NotifTag");
        Log.d("NotificationCenter", "NotifTag " + notifTag);

        Log.d("NotificationCenter", "Received. Ready to notify.");

        Intent intentMainActivity  = new Intent(context, AppActivity.class);
        intentMainActivity.putExtra("NotificationCenter", true);
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the notification ID as the request code keeps one pending intent per ID.
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same ID, so its extras
        // are fresh.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifId, intentMainActivity, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification  = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        com.galridex.earthdefender.R.mipmap.ic_launcher))
                .setSmallIcon(com.galridex.earthdefender.R.mipmap.ic_notification_small)
                .setColor(ContextCompat.getColor(context, com.galridex.earthdefender.R.color.cyberorange))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notifMsg)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .build();

        // Posting with an ID that is already shown replaces that notification rather than adding a
        // second one.
        notificationManager.notify(notifId, notification);

        // Drop the delivered notification from the stored list ("tag,value:" entries)
        if(CommonFunction.getInstance()._notifList != null)
        {
            for (Pair<String, String> pair : CommonFunction.getInstance()._notifList) {
                // Only the first entry whose tag matches is removed. The loop breaks at once
                // because continuing to iterate after a remove would throw
                // ConcurrentModificationException.
                if(pair.first.equals(notifTag)) {
                    CommonFunction.getInstance()._notifList.remove(pair);
                    break;
                }
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            StringBuilder strNotifList = new StringBuilder();
            for (Pair<String, String> pair : CommonFunction.getInstance()._notifList) {
                strNotifList.append(pair.first);
                strNotifList.append(",");
                strNotifList.append(pair.second);
                strNotifList.append(":");
            }
            // The whole remaining list is rewritten, so entries (a,1) and (b,2) are stored as
            // "a,1:b,2:".
            prefs.edit().putString("NotifList", strNotifList.toString()).apply();
        }
        else
        {
            List<Pair<String, String>> notifList = new ArrayList<>();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String strNotifList = prefs.getString("NotifList", "");
            if(!strNotifList.isEmpty()) {
                // split drops the trailing empty string, so "a,1:b,2:" yields "a,1" and "b,2", and
                // each of these is split at its comma into tag and value. Removing tag "a"
                // afterwards stores "b,2:".
                String[] strNotifListDatas = strNotifList.split(":");
                for(String strNotifListData : strNotifListDatas)
                {
                    String[] strNotifData = strNotifListData.split(",");
                    Pair<String, String> pair = new Pair<>(strNotifData[0], strNotifData[1]);
                    notifList.add(pair);
                }
            }

            for (Pair<String, String> pair : notifList) {
                if(pair.first.equals(notifTag)) {
                    notifList.remove(pair);
                    break;
                }
            }

            StringBuilder strNotifListNew = new StringBuilder();
            for (Pair<String, String> pair : notifList) {
                strNotifListNew.append(pair.first);
                strNotifListNew.append(",");
                strNotifListNew.append(pair.second);
                strNotifListNew.append(":");
            }
            prefs.edit().putString("NotifList", strNotifListNew.toString()).apply();
        }
    }

}
