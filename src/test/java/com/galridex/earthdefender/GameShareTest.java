/*
 * Checks the share helper through Robolectric: the chooser sheet with text, link and optional
 * image, sharing aimed at one installed app or its store page, and the file provider's query
 * columns. Each share outcome the game is told about shows up in ShadowCommonFunction.heard, so
 * the tests count and order those entries.
 */
package com.galridex.earthdefender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.galridex.gameengine.FileProvider;
import com.galridex.gameengine.GameTestCase;
import com.galridex.gameengine.ShadowCommonFunction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

public class GameShareTest extends GameTestCase {
    /**
     * The expected stream URI is built with this authority, so the helper must share under the
     * same one.
     */
    private static final String AUTHORITY = "com.galridex.earthdefender.GameShare";

    private File sharedImage() throws Exception {
        File image = new File(activity.getFilesDir(), "score.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Five bytes, so the size column read back later is 5.
            out.write(new byte[] {1, 2, 3, 4, 5});
        }
        return image;
    }

    @Test
    public void showSheetSharesSubjectTextLinkAndOptionalImageThenReports() throws Exception {
        launch();
        File image = sharedImage();
        GameShare.getInstance().setInfo("My score", "I scored 100", "https://example.com/game", image.getPath());
        GameShare.getInstance().showSheet();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Text and link are joined with one space, while the subject goes in its own extra.
        assertEquals("I scored 100 https://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        assertEquals(FileProvider.getUriForFile(activity, AUTHORITY, image), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A sheet that opened reports "GameShare,1".
        assertEquals(Collections.singletonList("GameShare,1"), ShadowCommonFunction.heard);

        // An empty image path counts as no image: the type is plain text and there is no stream
        // extra.
        GameShare.getInstance().setInfo("My score", "I scored 100", "https://example.com/game", "");
        GameShare.getInstance().showSheet();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void nothingIsSharedBeforeInit() {
        // There is no launch, so the helper was never given an activity: neither share call may
        // start anything or report back.
        GameShare.getInstance().setInfo("s", "t", "l", "");
        GameShare.getInstance().showSheet();
        GameShare.getInstance().showTwitter();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(ShadowCommonFunction.heard.isEmpty());
    }

    /**
     * Registers an activity under packageName that accepts ACTION_SEND of text/plain, so the
     * package manager resolves shares to it as an installed app.
     */
    private void install(String packageName) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void shareToOneAppAimsAtItOrOpensItsStorePage() throws Exception {
        launch();
        install("com.twitter.android");
        install("com.google.android.gm");
        GameShare.getInstance().setInfo("My score", "I scored 100", "https://example.com/game", "");

        GameShare.getInstance().showTwitter();
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        // An installed app is targeted by explicit component, with no chooser.
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.ShareActivity"), twitter.getComponent());
        assertEquals("I scored 100 https://example.com/game", twitter.getStringExtra(Intent.EXTRA_TEXT));

        // showLine's app is not installed, so a market view of its store page starts and
        // "GameShare,0" is reported after the earlier "GameShare,1".
        GameShare.getInstance().showLine();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=jp.naver.line.android"), store.getData());
        assertEquals(Arrays.asList("GameShare,1", "GameShare,0"), ShadowCommonFunction.heard);

        GameShare.getInstance().showMail("friend@example.com");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertArrayEquals(new String[] {"friend@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail share picks the installed mail package and reports nothing, leaving two
        // entries.
        assertEquals(2, ShadowCommonFunction.heard.size());
    }

    @Test
    public void sharedFileQueryAddsDataColumn() throws Exception {
        launch();
        File image = sharedImage();
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, image);
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            // Besides the two standard openable columns the provider adds a "_data" column, which
            // is left null.
            assertArrayEquals(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "_data"}, cursor.getColumnNames());
            assertTrue(cursor.moveToFirst());
            assertEquals("score.png", cursor.getString(0));
            assertEquals(5, cursor.getLong(1));
            assertTrue(cursor.isNull(2));
        }
    }
}
