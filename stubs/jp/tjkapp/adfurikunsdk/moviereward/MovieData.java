// Stand-in for the Adfurikun SDK's data on the ad network that plays a movie.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieData {
    public final String adnetworkKey;
    public final String adnetworkName;

    public MovieData(String adnetworkKey, String adnetworkName) {
        this.adnetworkKey = adnetworkKey;
        this.adnetworkName = adnetworkName;
    }
}
