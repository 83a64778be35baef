/*
 * Drives the game activity through its lifecycle with Robolectric. It checks the content layout,
 * that notifications are cleared on resume, that an "openurl" extra launches a browser, and the
 * two-step back behaviour.
 */
package com.galridex.earthdefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.galridex.gameengine.CommonFunction;
import com.galridex.gameengine.GameTestCase;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AppActivityTest extends GameTestCase {

    @Test
    public void launchPutsGameViewAndBannerContainerOnScreenAndClearsNotificationsOnResume() {
        // Stopping after start leaves resume for later, so a notification can be posted first and
        // its removal tied to resume.
        controller = Robolectric.buildActivity(AppActivity.class).create().start();
        activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The game view must be child 0 and the banner container child 1, so banners draw over the
        // game.
        assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
        assertSame(CommonFunction.getInstance().getBannerContainer(), content.getChildAt(1));

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        manager.notify(7, new Notification.Builder(activity).setSmallIcon(R.mipmap.ic_notification_small).build());
        controller.postCreate(null).resume().visible();
        assertEquals(0, shadowOf(manager).size());

        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void openUrlExtraAtLaunchAndOnNewIntentOpensBrowser() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("openurl", "https://example.com/news");
        // setup() runs create through resume, so the extra is read at launch; newIntent then
        // covers an activity that is already running.
        controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        assertBrowserOpened("https://example.com/news");

        controller.newIntent(new Intent().putExtra("openurl", "https://example.com/event"));
        assertBrowserOpened("https://example.com/event");
    }

    @Test
    public void launchWithoutOpenUrlStartsNothing() {
        launch();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Each call consumes the next started activity, so calls must follow the order in which
     * intents were started.
     */
    private void assertBrowserOpened(String url) {
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Uri.parse(url), started.getData());
    }

    @Test
    public void backFocusesGameViewFirstThenLeaves() {
        launch();
        Cocos2dxGLSurfaceView gameView = Cocos2dxGLSurfaceView.getInstance();
        View ad = new View(activity);
        ad.setFocusable(true);
        CommonFunction.getInstance().getBannerContainer().addView(ad);
        // A focusable view in the banner layer takes focus from the game view, which is the state
        // the first back press undoes.
        ad.requestFocus();
        assertFalse(gameView.hasFocus());

        activity.onBackPressed();
        assertTrue(gameView.hasFocus());
        assertFalse(activity.isFinishing());

        // Back finishes the activity only once focus is already on the game view.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
