// Stand-in for the Adfurikun SDK: what both movie ad listeners hear.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface MovieListener {
    void onPrepareSuccess();

    void onStartPlaying(MovieData data);

    void onFinishedPlaying(MovieData data);

    void onFailedPlaying(MovieData data);

    void onAdClose(MovieData data);
}
