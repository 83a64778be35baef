// Stand-in for the Adfurikun SDK's interstitial listener.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieInterListener extends MovieListener {
}
