// Stand-in for the Adfurikun SDK's rewarded video listener.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieRewardListener extends MovieListener {
}
