// Stand-in for the Adfurikun SDK's interstitial (see MovieAd).
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

public class AdfurikunMovieInter extends MovieAd {
    /**
     * Ignores both arguments; each play reports fixed network data.
     */
    public AdfurikunMovieInter(String appId, Activity activity) {
    }

    public void setAdfurikunMovieInterListener(AdfurikunMovieInterListener listener) {
        this.listener = listener;
    }

    @Override
    MovieData playData() {
        return new MovieInterData("0", "stand-in");
    }
}
