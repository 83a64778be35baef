// Stand-in for the Adfurikun SDK's data on the ad network that plays a movie ad.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData extends MovieData {
    public MovieRewardData(String adnetworkKey, String adnetworkName) {
        super(adnetworkKey, adnetworkName);
    }
}
