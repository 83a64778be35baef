// Stand-in for the Adfurikun SDK's load error.
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieError {
    public enum MovieErrorType {
        API_REQUEST_FAILURE,
        NO_AD
    }

    public final MovieErrorType errorType;

    AdfurikunMovieError(MovieErrorType errorType) {
        this.errorType = errorType;
    }
}
