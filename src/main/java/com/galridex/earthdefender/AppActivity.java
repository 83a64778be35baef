/*
 * Hosts the game's Cocos2d-x activity and forwards each lifecycle callback to SDKBox and to the
 * CommonFunction singleton. That singleton gets this activity through initInstance in onCreate,
 * before any later callback is forwarded to it. The extras of the launch intent, and of intents
 * that arrive later, are checked for an "openurl" key, whose value is then opened in a browser.
 * Resuming clears all of the app's notifications, and destroying the activity ends the whole
 * process.
 */
package com.galridex.earthdefender;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.galridex.gameengine.CommonFunction;
import com.igaworks.IgawCommon;
import com.sdkbox.plugin.SDKBox;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.util.Set;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate runs, lets classes from secondary dex files
        // load once the lifecycle methods below start calling into the SDKs.
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SDKBox.init(this);

        // initInstance receives this activity before onCreate is forwarded, so the singleton
        // already has its activity when its own onCreate runs.
        CommonFunction.getInstance().initInstance(this);

        CommonFunction.getInstance().onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Log.d("AppActivity", "DBUG onCreate key[" + key + "] value[" + bundle.get(key) + "]");
            }
        }

        openUrl(bundle);

        IgawCommon.autoSessionTracking(getApplication());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent sent to the running instance with CLEAR_TOP and SINGLE_TOP, as
        // NotificationCenter sends it, arrives here rather than in onCreate. Its extras therefore
        // get the same "openurl" check.
        openUrl(intent.getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKBox.onStart();
        CommonFunction.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKBox.onResume();
        CommonFunction.getInstance().onResume();

        NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Every notification this app has posted is removed each time the game comes to the
        // foreground.
        notifManager.cancelAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKBox.onPause();
        CommonFunction.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKBox.onStop();
        CommonFunction.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonFunction.getInstance().onDestroy();
        // Killing the process after the forwards means that static state, such as the singletons,
        // does not carry over into the next launch.
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onBackPressed() {
        // SDKBox sees the back press first. When SDKBox does not consume it, a first press only
        // moves focus back to the GL view, and only a press made while that view already has focus
        // reaches the default handling.
        if(!SDKBox.onBackPressed()) {
            if (!Cocos2dxGLSurfaceView.getInstance().hasFocus()) {
                Cocos2dxGLSurfaceView.getInstance().requestFocus();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SDKBox gets the result first; it is passed on only if SDKBox did not handle it
        if(!SDKBox.onActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
            CommonFunction.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CommonFunction.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonFunction.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openUrl(Bundle bundle) {
        // Because the key is known to exist, the default address is used only when its value is
        // null or not a string.
        if (bundle != null && bundle.containsKey("openurl")) {
            String url = bundle.getString("openurl",
                    "http://www.studio.example/");
            Intent intentURL = new Intent(Intent.ACTION_VIEW);
            intentURL.addCategory(Intent.CATEGORY_BROWSABLE);
            intentURL.setData(Uri.parse(url));
            intentURL.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            startActivity(intentURL);
        }
    }
}
