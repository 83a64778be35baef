/*
 * Builds share intents for the game from a singleton that holds the activity plus a subject, text,
 * link and optional image path, which setInfo fills and the show methods read. init must run
 * first, and until it does every public method logs and returns. showSheet opens the system
 * chooser, while each other show method passes package names to shareToApps, which targets the
 * first installed match or else opens a store page. Results go back through
 * CommonFunction.onCommonCallback as "1" when a share starts and "0" when no app matched.
 */
package com.galridex.earthdefender;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.galridex.gameengine.CommonFunction;
import com.galridex.gameengine.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GameShare {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still get one
     * shared instance.
     */
    private static GameShare instance;
    
    private Activity activity;
    private boolean inited;
    private String subject;
    private String text;
    private String link;
    private String imagePath;
    /**
     * Non-empty only while showMail runs. shareToApps uses it as the recipient and also to
     * suppress both callbacks.
     */
    private String email;

    private GameShare() {
        inited = false;
    }

    public static synchronized GameShare getInstance()
    {
        if (instance == null)
            instance = new GameShare();

        return instance;
    }

    public void init(final Activity activity) {
        this.activity = activity;

        // Using empty strings instead of null means the text concatenation and the email.equals
        // checks never see null before setInfo runs.
        subject = "";
        text = "";
        link = "";
        imagePath = "";
        email = "";

        inited = true;
    }
    
    public void setInfo(final String subject, final String text, final String link, final String imagePath) {
        if (!inited) {
            Log.d("GameShare", "setInfo return [NotInited]");
            return;
        }

        this.subject = subject;
        this.text = text;
        this.link = link;
        this.imagePath = imagePath;
        this.email = "";
    }

    public void showSheet() {
        if (!inited) {
            Log.d("GameShare", "showSheet return [NotInited]");
            return;
        }

        String shareType = "text/plain";
        File file = null;

        if (imagePath != null && !imagePath.trim().equals("") && ! imagePath.isEmpty()) {
            shareType = "image/*";
            // The path is first treated as an asset name and copied into internal storage. If that
            // copy fails, the path is used as a file path exactly as given.
            file = copyAssetToFile(imagePath);
            if (file == null) {
                file = new File(imagePath);
            }
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(shareType);
        // This flag lets the receiving app read the content URI that is attached below.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Text and link are joined with one space, so "abc" and "def" become "abc def".
        sendIntent.putExtra(Intent.EXTRA_TEXT, text + " " + link);
        
        if (file != null) {
            Log.d("GameShare", "shareImage " + file.toString());
            // The authority string has to match the one this provider is registered under,
            // otherwise getUriForFile throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(this.activity,"com.galridex.earthdefender.GameShare", file);
            if (photoURI != null)
                sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        }
        
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
        activity.startActivity(Intent.createChooser(sendIntent, this.subject));

        // "1" is reported as soon as the chooser is shown, whatever the user picks afterwards.
        CommonFunction.onCommonCallback("GameShare", "1");
    }

    public void showFacebook() {
        if (!inited) {
            Log.d("GameShare", "showFacebook return [NotInited]");
            return;
        }

        shareToApps(new String[] {"com.facebook.katana"});
    }

    public void showLine() {
        if (!inited) {
            Log.d("GameShare", "showLine return [NotInited]");
            return;
        }

        shareToApps(new String[] {"jp.naver.line.android"});
    }

    public void showMail(final String mail) {
        if (!inited) {
            Log.d("GameShare", "showMail return [NotInited]");
            return;
        }

        // The recipient is set only for this one call. During it, shareToApps fills EXTRA_EMAIL
        // and skips both callbacks, and the field is cleared again afterwards.
        email = mail;
        shareToApps(new String[] {"android.gm"});
        email = "";
    }

    public void showTwitter() {
        if (!inited) {
            Log.d("GameShare", "showTwitter return [NotInited]");
            return;
        }

        shareToApps(new String[] {"com.twitter.android", "com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android"});
    }

    public void showInstagram() {
        if (!inited) {
            Log.d("GameShare", "showInstagram return [NotInited]");
            return;
        }

        shareToApps(new String[] {"com.instagram.android"});
    }

    public void showWeibo() {
        if (!inited) {
            Log.d("GameShare", "showWeibo return [NotInited]");
            return;
        }

        shareToApps(new String[] {"com.sina.weibo"});
    }

    private void shareToApps(final String[] apps) {
        try {
            String shareType = "text/plain";
            File file = null;

            if (imagePath != null && !imagePath.trim().equals("") && ! imagePath.isEmpty()) {
                shareType = "image/*";
                file = copyAssetToFile(imagePath);
                if (file == null) {
                    file = new File(imagePath);
                }
            }

            Intent intent = findShareIntent(apps, shareType);
            if (intent == null) {
                // A mail share reports nothing here, while any other share reports "0" before the
                // store page for apps[0], the first listed package, is opened.
                if(email.equals(""))
                    CommonFunction.onCommonCallback("GameShare", "0");

                // No matching app installed: open its store page instead
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + apps[0]));
                this.activity.startActivity(intent);
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, text + " " + link);

                if (file != null) {
                    Log.d("GameShare", "shareImage " + file.toString());
                    Uri photoURI = FileProvider.getUriForFile(this.activity,"com.galridex.earthdefender.GameShare", file);
                    if (photoURI != null)
                        intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                }

                intent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
                // For shares other than mail, the recipient array holds a single empty string.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
                this.activity.startActivity(intent);

                if(email.equals(""))
                    CommonFunction.onCommonCallback("GameShare", "1");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Copies an asset into the app's files directory; returns null if it cannot be copied
    private File copyAssetToFile(final String fileName) {
        // The asset name becomes the file name under getFilesDir, so each copy overwrites the
        // earlier copy of the same name.
        File outputFile = new File(activity.getFilesDir(), fileName);

        try (InputStream inputStream = activity.getAssets().open(fileName)) {
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            try {
                byte[] buf = new byte[1024];
                int len;
                // The input is copied in chunks of up to 1024 bytes, and the loop ends when read
                // returns -1 at end of stream.
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            // A missing asset or a failed write returns null, which both callers treat as a cue to
            // use the name directly as a file path.
            return null;
        }

        return outputFile;
    }

    private Intent findShareIntent(final String[] apps, final String type) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);

        // With flags 0, this lists every activity that accepts ACTION_SEND for the given MIME
        // type.
        List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                for (int i=0; i<apps.length; ++i) {
                    // Matching is by substring, so a requested name also matches any longer
                    // package name that contains it. The first resolved activity, in resolver
                    // order, that matches any listed name is the one used.
                    if (info.activityInfo.packageName.contains(apps[i])) {
                        share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        return share;
                    }
                }
            }
        }

        return null;
    }
}
