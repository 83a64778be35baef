// Stand-in for the Adfurikun SDK's movie ads, a network that fills: once started and resumed an
// ad prepares and says so on the main looper; a play runs through start, finish and close, and
// the ad prepares again. A destroyed ad reports nothing more. A test may make the next play fail.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Handler;
import android.os.Looper;

abstract class MovieAd {
    private static boolean failNextPlay;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private boolean prepared;
    MovieListener listener;

    public static void failNextPlay() {
        failNextPlay = true;
    }

    abstract MovieData playData();

    public void onStart() {
        started = true;
    }

    public void onResume() {
        if (started && !prepared) {
            prepare();
        }
    }

    public void onPause() {
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        prepared = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void play() {
        MovieData data = playData();
        if (failNextPlay) {
            failNextPlay = false;
            listener.onFailedPlaying(data);
            return;
        }
        prepared = false;
        listener.onStartPlaying(data);
        listener.onFinishedPlaying(data);
        listener.onAdClose(data);
        prepare();
    }

    private void prepare() {
        handler.post(() -> {
            prepared = true;
            listener.onPrepareSuccess();
        });
    }
}
