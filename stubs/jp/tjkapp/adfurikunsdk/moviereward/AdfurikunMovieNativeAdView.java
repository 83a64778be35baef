// Stand-in for the Adfurikun SDK's native video view, a network that fills: a view of the given
// size whose load reports on the main looper. A test may make the next load fail.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdfurikunMovieNativeAdView extends FrameLayout {
    public enum LayoutPattern {
        LAYOUT_PATTERN_1
    }

    private static AdfurikunMovieError.MovieErrorType nextError;

    private String appId;
    private AdfurikunMovieNativeAdViewListener listener;

    public AdfurikunMovieNativeAdView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public static void failNextLoad(AdfurikunMovieError.MovieErrorType errorType) {
        nextError = errorType;
    }

    /**
     * Ignores the activity and layout pattern; keeps only the appId and listener for load().
     */
    public void init(Activity activity, String appId, LayoutPattern pattern, AdfurikunMovieNativeAdViewListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    public void load() {
        final AdfurikunMovieError.MovieErrorType error = nextError;
        nextError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                listener.onNativeMovieAdViewLoadFinish(appId);
            } else {
                listener.onNativeMovieAdViewLoadError(new AdfurikunMovieError(error), appId);
            }
        });
    }

    /**
     * Plays nothing here, unlike the library's view, which starts the video.
     */
    public void showVideo() {
    }

    public void hideVideo() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void remove() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
