/*
 * Keeps one shared instance that the activity drives in a fixed order. initInstance comes first,
 * since it stores the activity and builds the banner layer that every later step uses; the
 * lifecycle methods follow. Lifecycle calls fan out to the ad managers, and activity results go to
 * the purchase helper. The static notification methods set alarms on that instance and keep a
 * tag-and-id list in default shared preferences. onCreate reads that list back, so the
 * notification methods need both initInstance and onCreate to have run.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galridex.earthdefender.GameShare;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub between the activity and the game's native code. It owns the banner container over the
 * game view, starts the managers and hands the activity's lifecycle on to them. The game hears
 * back through the native callbacks at the end.
 */
public class CommonFunction {
    private static CommonFunction instance;

    // Scheduled local notifications as (tag, id), stored under "NotifList" as "tag,id:" entries
    public List<Pair<String, String>> _notifList;

    /**
     * Read by onCreate, by the preference writes and by the alarm calls, so none of them works
     * before initInstance.
     */
    private Activity activity;
    private RelativeLayout bannerContainer;
    private InGamePurchase inGamePurchase;

    private CommonFunction() {
    }

    public static synchronized CommonFunction getInstance()
    {
        if (instance == null)
            instance = new CommonFunction();

        return instance;
    }

    public void initInstance(Activity activity) {
        this.activity = activity;

        bannerContainer = new RelativeLayout(activity);
        // addContentView adds beside the existing content instead of replacing it, so this layer
        // sits over the game view as the content's second child; MATCH_PARENT lets banners be
        // placed anywhere on screen.
        activity.addContentView(bannerContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        GameShare.getInstance().init(activity);
        AdsManager.getInstance().init(activity);
        AdGenerationBannerManager.getInstance().init(activity, bannerContainer);
        PublisherBannerManager.getInstance().init(activity, bannerContainer);

        inGamePurchase = new InGamePurchase();
    }

    public RelativeLayout getBannerContainer() {
        return bannerContainer;
    }

    public void onCreate(Bundle savedInstanceState) {
        _notifList = new ArrayList<>();

        String strNotifList = PreferenceManager.getDefaultSharedPreferences(activity).getString("NotifList", "");
        // Example: "daily,3:weekly,4:" gives "daily,3" and "weekly,4", because split drops the
        // trailing empty piece. A missing list gives one empty piece, which fails the length
        // check. A tag holding ',' or ':' would not split back into two fields.
        for (String strNotifData : strNotifList.split(":")) {
            String[] pair = strNotifData.split(",");
            if (pair.length == 2)
                _notifList.add(new Pair<>(pair[0], pair[1]));
        }
    }

    public void onStart() {
        AdsManager.getInstance().onStart();
    }

    /**
     * Only AdsManager hears start and stop; AdsManager2 and the AdGeneration manager get resume,
     * pause and destroy, and PublisherBannerManager gets none of these calls.
     */
    public void onResume() {
        AdsManager.getInstance().onResume();
        AdsManager2.getInstance().onResume();
        AdGenerationBannerManager.getInstance().onResume();
    }

    public void onPause() {
        AdsManager.getInstance().onPause();
        AdsManager2.getInstance().onPause();
        AdGenerationBannerManager.getInstance().onPause();
    }

    public void onStop() {
        AdsManager.getInstance().onStop();
    }

    public void onDestroy() {
        AdsManager.getInstance().onDestroy();
        AdsManager2.getInstance().onDestroy();
        AdGenerationBannerManager.getInstance().onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        inGamePurchase.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // Posts a local notification through NotificationCenter after delay seconds
    public static void scheduleLocalNotification(int id, String tag, String message, int delay) {
        CommonFunction self = getInstance();
        Log.d("CommonFunction", "scheduleLocalNotification id[" + id + "] tag[" + tag + "] delay[" + delay + "]");

        AlarmManager alarmManager = (AlarmManager) self.activity.getSystemService(Context.ALARM_SERVICE);
        // delay is in seconds; the 1000L factor keeps the product a long, so 3,000,000 s becomes
        // 3,000,000,000 ms instead of overflowing int. RTC_WAKEUP wakes the device when the alarm
        // is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L,
                self.notificationIntent(id, tag, message));

        // Scheduling a tag twice adds two entries, and each cancel removes only the first match.
        self._notifList.add(new Pair<>(tag, String.valueOf(id)));
        self.storeNotifList();
    }

    public static void cancelLocalNotification(String tag) {
        CommonFunction self = getInstance();

        for (Pair<String, String> pair : self._notifList) {
            if (pair.first.equals(tag)) {
                AlarmManager alarmManager = (AlarmManager) self.activity.getSystemService(Context.ALARM_SERVICE);
                // The empty message does no harm: PendingIntent matching ignores extras and
                // compares the request code and the intent's target, both rebuilt from the stored
                // entry.
                alarmManager.cancel(self.notificationIntent(Integer.parseInt(pair.second), tag, ""));

                // Removing during the for-each holds only because the loop breaks at once; a
                // further iteration would throw ConcurrentModificationException.
                self._notifList.remove(pair);
                self.storeNotifList();
                break;
            }
        }
    }

    // The alarm's broadcast; the request code is the notification's id
    private PendingIntent notificationIntent(int id, String tag, String message) {
        Intent intent = new Intent(activity, NotificationCenter.class);
        intent.putExtra("NotifID", String.valueOf(id));
        intent.putExtra("NotifMsg", message);
        intent.putExtra("NotifTag", tag);
        // The id is the request code, so each id has its own PendingIntent; FLAG_UPDATE_CURRENT
        // refreshes its extras when that id is scheduled again.
        return PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Rewrites the whole list each time, so [(daily, 3)] becomes "daily,3:"; apply() writes to
     * disk in the background.
     */
    private void storeNotifList() {
        StringBuilder strNotifList = new StringBuilder();
        for (Pair<String, String> pair : _notifList) {
            strNotifList.append(pair.first);
            strNotifList.append(",");
            strNotifList.append(pair.second);
            strNotifList.append(":");
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("NotifList", strNotifList.toString()).apply();
    }

    // The game's callbacks, implemented by its native code
    public static native void onCommonCallback(String type, String value);

    public static native void onAdsVideoReady();

    public static native void onAdsVideoStarted();

    public static native void onAdsVideoReward();

    public static native void onAdsVideoFailed();

    public static native void onAdsVideoClosed();

    public static native void onAdsInterstitialReady();

    public static native void onAdsInterstitialStarted();

    public static native void onAdsInterstitialReward();

    public static native void onAdsInterstitialClosed();

    public static native void onAdsInterstitialFailed();
}
