// Stand-in for the Adfurikun SDK's rewarded video (see MovieAd).
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

public class AdfurikunMovieReward extends MovieAd {
    public AdfurikunMovieReward(String appId, Activity activity) {
    }

    public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
        this.listener = listener;
    }

    @Override
    MovieData playData() {
        return new MovieRewardData("0", "stand-in");
    }
}
