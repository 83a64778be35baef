// Stand-in for the Adfurikun SDK's native video listener.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieNativeAdViewListener {
    void onNativeMovieAdViewLoadFinish(String appId);

    void onNativeMovieAdViewLoadError(AdfurikunMovieError error, String appId);
}
